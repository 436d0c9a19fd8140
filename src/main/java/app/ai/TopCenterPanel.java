/*
 * Lays out the top centre seat around the vertical line at half the screen width, with every size
 * taken from the current Gdx.graphics dimensions. The constructor runs layout(false) once after
 * the AiPlayer constructor; it hands each rectangle, with an atlas texture where one applies, to
 * an inherited setup method and creates the contract area. onResize runs layout(true), which
 * passes fresh rectangles to the matching inherited set...Bounds methods before the base class
 * resize. onClick hangs the expanded player area from the middle of cornerBounds, and
 * getBaseRotation reports 180.
 */
package app.ai;

import app.cards.Bounds;
import app.panels.PlayerArea;

import com.badlogic.gdx.Gdx;
import com.dalrenex.facex.game.GameController;

/**
 * AI玩家（对面）
 */
public class TopCenterPanel extends AiPlayer {

    public TopCenterPanel(int playerId, int phase, GameController game) {
        super(playerId, phase, game);
        layout(false);
    }


    /**
     * Opposite seat, centred on half the width. resize true only swaps bounds on resize, while
     * false builds every element once.
     */
    private void layout(boolean resize) {

        // Icon square of H/6 centred on W/2 with an H/100 gap above: H=600 gives a 100 square at y
        // 600 - 6 - 100 = 494.
        float handHeight = Gdx.graphics.getHeight() / 6.0f;

        float handXPos = (Gdx.graphics.getWidth() / 2.0f) - (handHeight / 2.0f);
        float handYPos = (Gdx.graphics.getHeight()
                - (Gdx.graphics.getHeight() / 100.0f))
                - handHeight;

        // The same rectangle goes to setLeftBounds on resize and to setSourceRegion with the frame
        // texture on the first run.
        if (resize) {
            setLeftBounds(new Bounds(handXPos, handYPos, 0, 0,
                    handHeight, handHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(handXPos, handYPos, 0, 0,
                    handHeight, handHeight, 1, 1, 0);

            setSourceRegion(this.game.getScreen().getAtlases().getFrame(), dest);
        }


        float deckHeight = Gdx.graphics.getHeight() / 8.0f;

        float deckXPos = (Gdx.graphics.getWidth() / 2.0f) - (deckHeight / 2.0f);
        // Smaller square centred vertically on the icon: H=600 gives 75 high at y 600 - 6 - 75 -
        // 12.5 = 506.5, inset 12.5 from the icon's top and bottom.
        float deckYPos = ((Gdx.graphics.getHeight()
                - (Gdx.graphics.getHeight() / 100.0f))
                - deckHeight) - ((handHeight - deckHeight) / 2);

        // Resize uses setRightBounds; the first run registers the rectangle through setDropArea.
        if (resize) {
            setRightBounds(new Bounds(deckXPos, deckYPos, 0, 0,
                    deckHeight, deckHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(deckXPos, deckYPos, 0,
                    0, deckHeight, deckHeight, 1, 1, 0);
            setDropArea(dest);
        }

        float texHeight = Gdx.graphics.getHeight() / 16.0f;
        float texWidth = Gdx.graphics.getWidth() / 5.0f;

        float textXPos = (Gdx.graphics.getWidth() / 2.0f) - (texWidth / 2.0f);
        // Label strip sits directly below the smaller square, one fifth of the width wide and
        // centred on W/2.
        float textYPos = deckYPos - texHeight;

        if (resize) {
            setLastBounds(new Bounds(textXPos, textYPos, 0, 0,
                    texWidth, texHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(textXPos, textYPos, 0, 0,
                    texWidth, texHeight, 1, 1, 0);
            setDestination(this.game.getScreen().getAtlases().getLabel(), dest);
        }

        // Only the first run creates the contract area, so resizing keeps the existing one.
        if (!resize) {
            this.contract = PlayerArea.createArea(this.phase, this.game, this);
        }

        // Counter size comes from the inherited getMarginY and getXWidth, which this class does
        // not override.
        float imgHeight = getMarginY();
        float imgWidth = getXWidth();

        // Starts right of the icon after a W/100 plus H/100 gap, then is centred vertically on the
        // icon.
        float imgXPos = handXPos + handHeight +
                (Gdx.graphics.getWidth() / 100.0f) +
                (Gdx.graphics.getHeight() / 100.0f);

        float imgYPos = handYPos +
                ((handHeight - imgHeight) / 2.0f);

        if (resize) {
            setCountBounds(new Bounds(imgXPos, imgYPos, 0f,
                    0f, imgWidth, imgHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(imgXPos, imgYPos, 0f,
                    0f, imgWidth, imgHeight, 1, 1, 0);
            setup(this.game.getScreen().getAtlases().getBack(), dest);
        }
    }

    @Override
    public void onClick(PlayerArea playerArea) {

        // Area is H/2.8 high and W/3.2 wide, centred on W/2, and its top edge lies at the middle
        // of cornerBounds: W=1600, H=560 gives 500 by 200 at x 550.
        float handHeight = Gdx.graphics.getHeight() / 2.8f;
        float handWidth = Gdx.graphics.getWidth() / 3.2f * 1.0f;

        float cornerYPos = this.cornerBounds.y +
                (this.cornerBounds.height / 2.0f);

        float x = (Gdx.graphics.getWidth() / 2.0f) - (handWidth / 2.0f);
        float y = cornerYPos - handHeight;

        playerArea.setPosition(x, y);
        playerArea.setWidth(handWidth);
        playerArea.setHeight(handHeight);
    }

    /**
     * Bounds are replaced before the base class resize runs.
     */
    @Override
    public void onResize() {
        layout(true);
        super.onResize();

    }

    @Override
    public float getBaseRotation() {
        return 180;
    }
}
