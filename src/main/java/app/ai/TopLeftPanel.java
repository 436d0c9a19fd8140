/*
 * Lays out the upper left seat, centring its icon, smaller square, label and expanded area on one
 * sixth of the screen width, with sizes taken from the current Gdx.graphics dimensions.
 * layout(false), run once from the constructor after the AiPlayer constructor, registers each
 * rectangle through inherited setup methods with atlas textures and creates the contract area.
 * layout(true), called from onResize, only passes new rectangles to the matching set...Bounds
 * methods, and the base class resize follows. getBaseRotation reports 235.
 */
package app.ai;

import app.cards.Bounds;
import app.panels.PlayerArea;

import com.badlogic.gdx.Gdx;
import com.dalrenex.facex.game.GameController;

/**
 * AI玩家（左侧）。
 */
public class TopLeftPanel extends AiPlayer {

    public TopLeftPanel(int playerId, int phase, GameController game) {
        super(playerId, phase, game);
        layout(false);
    }

    /**
     * resize false builds each element the first time. resize true only replaces the bounds
     * on resize and skips creating the contract area.
     */
    private void layout(boolean resize) {
        // Icon square of H/6 centred on W/6: W=1200, H=600 gives a 100 square at x 150, y 600 - 6
        // - 100 = 494.
        float handHeight = Gdx.graphics.getHeight() / 6.0f;

        float handXPos = (Gdx.graphics.getWidth() / 6.0f) - (handHeight / 2.0f);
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

        float deckXPos = (Gdx.graphics.getWidth() / 6.0f) - (deckHeight / 2.0f);
        // H/8 square sharing the icon's centre: H=600 gives 75 high at y 506.5, inset 12.5 top and
        // bottom.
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

        // W/5 label centred on W/6 and placed directly below the smaller square: W=1200 gives x
        // 200 - 120 = 80.
        float textXPos = (Gdx.graphics.getWidth() / 6.0f) - (texWidth / 2.0f);
        float textYPos = deckYPos - texHeight;

        if (resize) {
            setLastBounds(new Bounds(textXPos, textYPos, 0,
                    0, texWidth, texHeight, 1, 1, 0));
        } else {
            Bounds dest = new Bounds(textXPos, textYPos,
                    0, 0, texWidth, texHeight, 1, 1, 0);
            setDestination(this.game.getScreen().getAtlases().getLabel(), dest);
        }

        // Created on the first run only; resizing keeps the existing contract area.
        if (!resize) {
            this.contract = PlayerArea.createArea(this.phase, this.game, this);
        }

        // Size comes from the inherited getMarginY and getXWidth.
        float imgHeight = getMarginY();
        float imgWidth = getXWidth();

        // Counter sits right of the icon: W=1200, H=600 gives 150 + 100 + 12 + 6 = 268.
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

        // Area hangs down from the middle of cornerBounds, centred on W/6: W=1200 gives width 375
        // and x 200 - 187.5 = 12.5.
        float cornerYPos = this.cornerBounds.y +
                (this.cornerBounds.height / 2.0f);

        float x = (Gdx.graphics.getWidth() / 6.0f) -
                (handWidth / 2.0f);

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
        return 235;
    }
}
