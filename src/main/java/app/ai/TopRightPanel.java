/*
 * Lays out the upper right seat around the vertical line at five sixths of the screen width, with
 * sizes read from the current Gdx.graphics dimensions. The constructor runs layout(false) once
 * after the AiPlayer constructor to register each rectangle through inherited setup methods, with
 * atlas textures where used, and to create the contract area. onResize runs layout(true), which
 * swaps in new rectangles through the set...Bounds methods, and the base class resize follows.
 * onClick centres the expanded area on the same line below the middle of cornerBounds, and
 * getBaseRotation reports 125.
 */
package app.ai;

import app.cards.Bounds;
import app.panels.PlayerArea;

import com.badlogic.gdx.Gdx;
import com.dalrenex.facex.game.GameController;

/**
 * AI玩家（右侧）。
 */
public class TopRightPanel extends AiPlayer {


    public TopRightPanel(int playerId, int phase, GameController game) {
        super(playerId, phase, game);
        layout(false);
    }

    /**
     * Mirror of the left panel around five sixths of the width. resize true only replaces
     * bounds on resize, while false sets up the icon, drop area, label, contract area and counter.
     */
    private void layout(boolean resize) {
        // Icon square of H/6 centred on W - W/6: W=1200, H=600 gives a 100 square at x 1000 - 50 =
        // 950, y 494.
        float handHeight = Gdx.graphics.getHeight() / 6.0f;

        float handXPos = (Gdx.graphics.getWidth() -
                (Gdx.graphics.getWidth() / 6.0f)) -
                (handHeight / 2.0f);

        float handYPos = (Gdx.graphics.getHeight()
                - (Gdx.graphics.getHeight() / 100.0f)) -
                handHeight;

        // Resize sends this rectangle to setLeftBounds; the first run gives it to setSourceRegion
        // with the frame texture.
        if (resize) {
            setLeftBounds(new Bounds(handXPos, handYPos, 0, 0,
                    handHeight, handHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(handXPos, handYPos, 0, 0,
                    handHeight, handHeight, 1, 1, 0);

            setSourceRegion(this.game.getScreen().getAtlases().getFrame(), dest);
        }

        float deckHeight = Gdx.graphics.getHeight() / 8.0f;

        float deckXPos = (Gdx.graphics.getWidth() - (Gdx.graphics.getWidth() / 6.0f)) - (deckHeight / 2.0f);
        // H/8 square centred on the icon both ways: H=600 gives 75 high at y 506.5, 12.5 inside
        // the icon's top and bottom.
        float deckYPos = ((Gdx.graphics.getHeight()
                - (Gdx.graphics.getHeight() / 100.0f))
                - deckHeight) - ((handHeight - deckHeight) / 2);

        if (resize) {
            setRightBounds(new Bounds(deckXPos, deckYPos, 0, 0,
                    deckHeight, deckHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(deckXPos, deckYPos, 0, 0,
                    deckHeight, deckHeight, 1, 1, 0);
            setDropArea(dest);
        }

        float texHeight = Gdx.graphics.getHeight() / 16.0f;
        float texWidth = Gdx.graphics.getWidth() / 5.0f;

        // W/5 label centred on the seat line: W=1200 gives 1000 - 120 = 880.
        float textXPos = (Gdx.graphics.getWidth() -
                (Gdx.graphics.getWidth() / 6.0f)) -
                (texWidth / 2.0f);

        float textYPos = deckYPos - texHeight;

        if (resize) {
            setLastBounds(new Bounds(textXPos, textYPos, 0,
                    0, texWidth, texHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(textXPos, textYPos, 0,
                    0, texWidth, texHeight, 1, 1, 0);
            setDestination(this.game.getScreen().getAtlases().getLabel(), dest);
        }

        // Created on the first run only; resizing keeps the existing contract area.
        if (!resize) {
            this.contract = PlayerArea.createArea(this.phase, this.game, this);
        }

        float imgHeight = getMarginY();
        float imgWidth = getXWidth();

        // Counter goes to the icon's right, as on the other top seats: W=1200, H=600 gives 950 +
        // 100 + 12 + 6 = 1068, and with width 1200 / 14 it ends near 1154, inside the screen.
        float imgXPos = handXPos + handHeight +
                (Gdx.graphics.getWidth() / 100.0f) +
                (Gdx.graphics.getHeight() / 100.0f);

        float imgYPos = handYPos +
                ((handHeight - imgHeight) / 2.0f);

        if (resize) {
            setCountBounds(new Bounds(imgXPos, imgYPos, 0.0f,
                    0.0f, imgWidth, imgHeight, 1.0f, 1.0f, 0.0f));
        } else {
            Bounds dest = new Bounds(imgXPos, imgYPos, 0.0f,
                    0.0f, imgWidth, imgHeight, 1.0f, 1.0f, 0.0f);
            setup(this.game.getScreen().getAtlases().getBack(), dest);
        }
    }

    @Override
    public void onClick(PlayerArea playerArea) {

        float handHeight = Gdx.graphics.getHeight() / 2.8f;
        float handWidth = Gdx.graphics.getWidth() / 3.2f * 1.0f;

        float cornerYPos = this.cornerBounds.y +
                (this.cornerBounds.height / 2.0f);

        // Area centred on W - W/6: W=1200 gives width 375 and x 1000 - 187.5 = 812.5.
        float x = (Gdx.graphics.getWidth() - (Gdx.graphics.getWidth()
                / 6.0f)) - (handWidth / 2.0f);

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
        return 125;
    }
}
