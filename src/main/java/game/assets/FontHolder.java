package game.assets;

import com.badlogic.gdx.Gdx;
import graphics.Font;

public class FontHolder {

    private Font smallFont;
    private Font largeFont;

    public FontHolder() {
        loadFonts();
    }

    private void loadFonts() {

        com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator generator = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator(Gdx.files.a("data/fonts/font.ttf"));
        com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter parameter = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter();
        // Sizes follow screen height, so on a 720-pixel screen largeFont gets 720 / 28 = 25 and
        // smallFont gets 720 / 22 = 32.
        parameter.size = Gdx.graphics.getHeight() / 28;
        largeFont = generator.generateFont(parameter);
        parameter.size = Gdx.graphics.getHeight() / 22;
        smallFont = generator.generateFont(parameter);
        // Runs only after both fonts are generated; generating another font after this needs a new
        // generator.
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

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getLargeFont() {
        return largeFont;
    }

    public void reset() {
    }

}
