/*
 * Builds two bitmap fonts from one TrueType file at construction, sized by the current screen
 * height, and exposes them until dispose releases them.
 */
package game.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class FontHolder {

    private BitmapFont smallFont;
    private BitmapFont largeFont;

    public FontHolder() {
        loadFonts();
    }

    private void loadFonts() {

        // The generator is needed only while the fonts are generated; it is disposed once both
        // exist, and the generated fonts stay usable.
        com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator generator = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator(Gdx.files.internal("data/fonts/font.ttf"));
        com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter parameter = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter();
        // Sizes follow screen height, so on a 720-pixel screen smallFont gets 720 / 28 = 25 and
        // largeFont gets 720 / 22 = 32.
        parameter.size = Gdx.graphics.getHeight() / 28;
        smallFont = generator.generateFont(parameter);
        // The same parameter object is reused, so only its size differs between the two fonts.
        parameter.size = Gdx.graphics.getHeight() / 22;
        largeFont = generator.generateFont(parameter);
        generator.dispose();

    }

    public void dispose() {
        try {
            largeFont.dispose();
            smallFont.dispose();
        } catch (Exception e) {
            // failures while disposing are ignored.
        }
    }

    public BitmapFont getSmallFont() {
        return smallFont;
    }

    public BitmapFont getLargeFont() {
        return largeFont;
    }

    public void reset() {
    }

}
