/*
 * Pile that played cards land on, drawn as a deck image to the left of the remaining deck. Played
 * cards and skip cards are kept in two lists. drawCard and peekCard work on the last element of
 * the played list, and reset empties both lists except that top card, handing the rest back for
 * the remaining deck. A HighlightActor framing the pile pulses to show where the human seat can
 * act. onResize recomputes the position, the card layouts and the frame, in that order.
 */
package com.dalrenex.facex.game;

import app.cards.Bounds;
import app.cards.CardRank;
import app.cards.GameEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

public class DrawPile extends Actor {

    /**
     * Initial list capacity only; the lists grow past it if more cards arrive.
     */
    private final int mCardCount = 108;
    private final GameController mWorld;
    private final TextureRegion mTexture;
    private ArrayList<CardActor> mCards;
    /**
     * Skip cards are kept apart from mCards so they never become the top card seen by peekCard,
     * yet still return to the deck on reset.
     */
    private ArrayList<CardActor> mSkipCards;
    private HighlightActor mHighlightActor;

    public DrawPile(GameController world) {
        mWorld = world;
        this.mTexture = world.getScreen().getAtlases().getDeckTexture();
        mCards = new ArrayList<CardActor>(mCardCount);
        mSkipCards = new ArrayList<CardActor>();
        // Needs mWorld set and the remaining deck already built, since the position is taken from
        // it.
        setPosParams(DrawPile.this);
        initHighlight();
        setVisible(true);

        world.getScreen().getStage().addActor(this);
    }

    private void initHighlight() {
        float left = getX();
        float bottom = getY();
        // Example on a 750-pixel-tall screen: the border is 10, so a 100x150 pile gets a 120x170
        // frame starting 10 pixels left of and below it.
        float borderWidth = Gdx.graphics.getHeight() / 75f;
        left -= borderWidth;
        bottom -= borderWidth;
        float width = getWidth();
        float height = getHeight();
        width += borderWidth * 2;
        height += borderWidth * 2;

        // The frame is created once; later calls from onResize only move and resize it.
        if (mHighlightActor == null) {
            mHighlightActor = new HighlightActor(mWorld, new Bounds(left, bottom, 0, 0, width, height, 1, 1, 0), borderWidth);
        } else {
            mHighlightActor.update(left, bottom, width, height, borderWidth);
        }
    }

    public void addCard(CardActor cardActor) {
        mCards.add(cardActor);
        cardActor.setState(GameEvent.PLAYED_DECK, true);
    }

    public void addSkipCard(CardActor cardActor) {
        mSkipCards.add(cardActor);
        cardActor.setState(GameEvent.PLAYED_DECK, true);
    }

    public boolean checkBounds(float x, float y) {
        // Only the human seat, player index 1, can hit the pile; any other current player always
        // gets false.
        if (mWorld.getCurrentPlayer().getPlayerIndex() > 1)
            return false;

        float left = getX();
        float right = left + getWidth();
        float top = getY();
        float bottom = top + getHeight();
        // Strict comparisons, so a touch exactly on an edge misses. x and y must be in the same
        // stage coordinates as getX and getY.
        return x > left && x < right && y > top && y < bottom;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    /**
     * Removes and returns the top card. It expects a non-empty pile, since on an empty one the
     * remove call throws IndexOutOfBoundsException. When a card remains, the new top is added back
     * to the stage so it shows underneath, and the drawn card is raised above it.
     */
    public CardActor drawCard() {
        int location = mCards.size();
        CardActor cardActor = mCards.remove(
                location - 1);
        if (location > 1) {
            mWorld.getScreen().getStage().addActor(mCards.get(location - 2));
            cardActor.toFront();
        }
        return cardActor;
    }

    public int getCardsSize() {
        return mCards.size();
    }

    /**
     * Takes the card under the top off the stage but leaves it in the list; drawCard puts it back
     * on stage when it becomes the top.
     */
    public void hideOldCard() {
        int location = mCards.size();
        if (location > 1)
            mCards.get(location - 2).remove();
    }

    public void highlight(boolean visible) {
        // Clearing first keeps repeated calls from stacking several forever actions on the frame.
        mHighlightActor.clearActions();
        mHighlightActor.setVisible(visible);
        if (visible) {
            mHighlightActor.toFront();
            mHighlightActor.addAction(Actions.forever(
                    Actions.sequence(Actions.fadeOut(0.5f),
                            Actions.fadeIn(0.5f))));
        }
    }

    public void maybeHighlight(boolean visible) {
        mHighlightActor.clearActions();
        // The frame pulses only when the pile is non-empty and its top card is not a skip.
        // Otherwise, or when visible is false, it is hidden.
        if (visible && mCards.size() > 0
                && peekCard().getType() != CardRank.SKIP) {
            mHighlightActor.setVisible(true);
            mHighlightActor.toFront();
            mHighlightActor.addAction(Actions.forever(
                    Actions.sequence(Actions.fadeOut(0.5f),
                            Actions.fadeIn(0.5f))));
        } else
            mHighlightActor.setVisible(false);
    }

    public void maybeHighlightForThrow() {
        // Returns without touching the frame for any seat index above 1.
        if (mWorld.getCurrentPlayer().getPlayerIndex() > 1)
            return;
        highlight(true);
    }

    public void onResize() {
        setPosParams(this);
        for (CardActor cardActor : mCards) {
            cardActor.onResize();
        }
        // Runs last because the frame is built from the position that setPosParams just set.
        initHighlight();
    }

    public CardActor peekCard() {
        if (mCards.size() > 0)
            return mCards.get(mCards.size() - 1);
        return null;
    }

    /**
     * Returns null on an empty pile. Otherwise only the top card stays; every other card, skip
     * cards included, comes off the stage, is set to REMAINING_DECK and is returned. Example: 5
     * played and 2 skip cards leave 1 in the pile and return a list of 6. The returned list is the
     * old mCards instance.
     */
    public ArrayList<CardActor> reset() {
        if (mCards.size() <= 0)
            return null;

        ArrayList<CardActor> toDrawPile = new ArrayList<CardActor>(mCardCount);
        toDrawPile.add(mCards.remove(mCards.size() - 1));

        for (CardActor cardActor : mCards) {
            cardActor.remove();
            cardActor.setState(GameEvent.REMAINING_DECK,
                    false);
        }
        ArrayList<CardActor> toRemainingDeck = mCards;
        for (CardActor cardActor : mSkipCards) {
            cardActor.remove();
            cardActor.setState(GameEvent.REMAINING_DECK,
                    false);
            toRemainingDeck.add(cardActor);
        }
        mSkipCards = new ArrayList<CardActor>();
        mCards = toDrawPile;

        return toRemainingDeck;
    }

    public void setPosParams(Actor actor) {
        // set image position and size
        actor.setHeight(Gdx.graphics
                .getHeight() / 5f);
        actor.setWidth(Gdx.graphics
                .getWidth() / 12f);
        actor.setOrigin(0, 0);
        actor.setScale(1, 1);
        // Example on a 1200x750 screen: the pile is 100x150 and sits 100+24+20 = 144 pixels left
        // of the remaining deck, at the same height. The 20 equals two highlight border widths.
        actor.setPosition(mWorld.getRemainingDeck().getX() - getWidth() - Gdx.graphics
                        .getWidth() / 50f
                        - 2 * Gdx.graphics.getHeight() / 75f,
                mWorld.getRemainingDeck().getY());
    }
}
