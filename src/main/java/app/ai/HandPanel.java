/*
 * Positions the bottom seat's hand, pass button and expanded player area from the current screen
 * size, reading Gdx.graphics on every call instead of caching sizes. The constructor runs
 * layout(false) once after the AiPlayer constructor, which creates the contract area and pass
 * button; onResize reruns layout(true) to update those bounds before the base class resize.
 * arrangeCards sorts the inherited hand list by the game's sort type and spreads the cards over
 * the right half of the screen. The scheduling methods switch the active state, and the draw case
 * also highlights the decks.
 */
package app.ai;

import app.cards.Bounds;
import app.panels.PlayerArea;

import com.badlogic.gdx.Gdx;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.Collections;

/**
 * 当前玩家（手牌区域）
 */
public class HandPanel extends AiPlayer {


    public HandPanel(int playerId, int phase, GameController game) {
        super(playerId, phase, game);
        layout(false);
    }

    /**
     * resize false is the first run: it creates the contract area and a new passButton.
     * resize true is the resize path: it updates the existing passButton through set() and
     * leaves contract untouched.
     */
    private void layout(boolean resize) {
        if (!resize) {
            this.contract = PlayerArea.createArea(this.phase, this.game, this);
        }

        // Pass button is a square one sixth of the screen height, e.g. 100 on a 1000x600 screen.
        float cardHeight = Gdx.graphics.getHeight() / 6.0f;

        float startHandWidth = (Gdx.graphics.getWidth() / 2.0f) - (Gdx.graphics.getWidth() / 20.0f);

        float startPassWidth = (Gdx.graphics.getWidth() / 2.0f) + (Gdx.graphics.getWidth() / 20.0f);
        // Centres the button in a span as wide as startHandWidth that starts at startPassWidth:
        // with W=1000 and cardHeight 100, 550 + (450 - 100) / 2 = 725.
        float xCountPos = startPassWidth + (startHandWidth - cardHeight) / 2;
        float yPos = getYPos();

        // The resize branch calls set on the passButton assigned by the else branch, so
        // layout(true) needs layout(false) to have run first, as the constructor ensures.
        if (resize) {
            this.passButton.set(
                    new Bounds(xCountPos, yPos, 0, 0, cardHeight, cardHeight, 1, 1, 0));
        } else {
            this.passButton =
                    new Bounds(xCountPos, yPos, 0, 0, cardHeight, cardHeight, 1, 1, 0);
        }
    }

    /**
     * Sorts the hand in place, then lays cards left to right from startPassWidth within a span of
     * startHandWidth minus one card width, so the last card's right edge ends at or before the
     * screen edge.
     */
    @Override
    public void arrangeCards() {
        int cardLength = this.hand.size();

        // Returning here keeps hand.get(0) from being read on an empty hand.
        if (cardLength == 0) {
            return;
        }

        // A sort type other than these three leaves the hand in its current order.
        switch (this.game.getSort().getSortType()) {
            case ASCENDING:
                Collections.sort(hand, comparator);
                break;
            case COLOR:
                Collections.sort(hand, reverseComparator);
                break;
            case EVEN_ODD:
                Collections.sort(hand, cardOrder);
                break;
            default:
                break;
        }

        // The first card's width sets the spacing for every card.
        float cardWidth = this.hand.get(0).getWidth();

        float startHandWidth = (Gdx.graphics.getWidth() / 2.0f) -
                (Gdx.graphics.getWidth() / 20.0f);

        float startPassWidth = (Gdx.graphics.getWidth() / 2.0f) +
                (Gdx.graphics.getWidth() / 20.0f);

        float widthHandPass = startHandWidth - cardWidth;

        float cardStartPos = startPassWidth;

        float yPos = getYPos();

        // Step between cards is an even share of the span, capped at one card width: with W=1000
        // and cardWidth 100 the span is 350, so eight cards give min(50, 100) = 50 and three give
        // min(175, 100) = 100. With one card and a positive span, float division by zero gives
        // infinity and cardWidth wins.
        float padding = Math.min(widthHandPass / (cardLength - 1), cardWidth);

        // Leftover span is split evenly on both sides: three cards at 100 leave (350 - 200) / 2 =
        // 75 and sit at 625, 725 and 825; eight cards at 50 leave 0 and start at 550.
        float offsetWidth = (widthHandPass - (padding * (cardLength - 1))) / 2;
        cardStartPos += offsetWidth;

        for (int x = 0; x < cardLength; x++) {
            CardActor card = this.hand.get(x);

            card.setPosition((x * padding) + cardStartPos, yPos);

            // Raising cards in index order leaves later cards above earlier ones where they
            // overlap.
            card.toFront();
        }
    }

    /**
     * Square one tenth of the width wide, centred horizontally near the bottom: W=1000, H=600
     * gives a 100 square at x 450, y 1.5.
     */
    @Override
    public Bounds getCornerBounds() {
        float height = Gdx.graphics.getWidth() / 10.0f;

        float startPos = (Gdx.graphics.getWidth() / 2.0f) - (height / 2.0f);
        float endPos = Gdx.graphics.getHeight() / 400.0f;

        return new Bounds(startPos, endPos, 0, 0, height, height, 1, 1, 0);
    }

    /**
     * Fills the lower left from a small margin to just short of the centre: W=1000, H=600 gives
     * origin (2.5, 1.5), width 500 - 40 - 2.5 = 457.5, height 240.
     */
    @Override
    public void onClick(PlayerArea playerArea) {

        float startPos = Gdx.graphics.getWidth() / 400.0f;

        float handStartPos = Gdx.graphics.getHeight() / 400.0f;

        float width = (Gdx.graphics.getWidth() / 2.0f)
                - (Gdx.graphics.getWidth() / 25.0f) - startPos;

        float height = Gdx.graphics.getHeight() / 2.5f;

        playerArea.setPosition(startPos, handStartPos);
        playerArea.setWidth(width);
        playerArea.setHeight(height);
    }

    @Override
    public void drawHand(Batch batch) {

    }

    /**
     * Calls setActive(true) and highlights the decks, then clears the active field directly rather
     * than through setActive.
     */
    @Override
    public void scheduleDrawCard() {
        setActive(true);

        this.game.highlightDecks(true);

        this.active = false;
    }

    @Override
    public void scheduleThrowCard() {
        setActive(true);
    }

    @Override
    public float getMarginY() {
        return Gdx.graphics.getHeight() / 5.0f;
    }

    /**
     * Right-aligned strip: W=1400 gives 1400 - 100 = 1300.
     */
    @Override
    public float getXPos() {
        return Gdx.graphics.getWidth() - getXWidth();
    }

    @Override
    public float getXWidth() {
        return Gdx.graphics.getWidth() / 14.0f;
    }

    @Override
    public float getYPos() {
        return Gdx.graphics.getHeight() / 200.0f;
    }

    /**
     * Bounds are refreshed before the base class resize runs.
     */
    @Override
    public void onResize() {
        layout(true);
        super.onResize();
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    /**
     * Adds every hand card to the screen's stage again, in hand order.
     */
    @Override
    public void onTurnEnd() {
        for (CardActor card : this.hand) {
            this.game.getScreen().getStage().addActor(card);
        }
    }
}
