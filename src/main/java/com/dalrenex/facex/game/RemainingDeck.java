/*
 * Holds the draw pile. It builds every card, shuffles them and draws the pile as a small stack of
 * card backs near the right edge. Taps go to the controller. drawCard pops from the end of the
 * list and, once the pile is empty, takes the played cards back and reshuffles. A separate
 * highlight actor frames the stack and can pulse. onResize lays out the pile, then each held card,
 * then the highlight.
 */
package com.dalrenex.facex.game;

import app.cards.Bounds;
import app.cards.CardRank;
import app.cards.PlayerColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RemainingDeck extends com.badlogic.gdx.scenes.scene2d.Actor {

	private final GameController mWorld;
	private final TextureRegion mTexture;

	private ArrayList<CardActor> mCards;
	private HighlightActor mHighlightActor;

	public RemainingDeck(GameController world) {
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getBack();
		// Cards must exist before shuffleDeck. setPosParams must run before initHighlight, since
		// the highlight reads this actor's position and size.
		initCards();
		shuffleDeck();
		setPosParams(this);

		addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Taps from a second or later finger are ignored.
				if (event.getPointer() > 0) return;
				mWorld.remainingDeckClicked();
			}
		});

		initHighlight();
		setVisible(true);
		world.getScreen().getStage().addActor(this);
	}

	private void initCards() {
		// 108 is only the starting capacity; the real count follows from the PlayerColor and
		// CardRank values.
		mCards = new ArrayList<>(108);

		for(PlayerColor color: PlayerColor.values()) {
			for (CardRank rank: CardRank.values()){
				mCards.add(new CardActor(color, rank, mWorld));
				// Add each non skip card twice.
				if (rank != CardRank.SKIP) mCards.add(new CardActor(color, rank, mWorld));
			}
		}
	}

	private void initHighlight() {
		float strokeWidth = com.badlogic.gdx.Gdx.graphics.getHeight() / 75f;
		// The frame reaches left by width/10, exactly the two width/20 shifts of the stacked backs
		// in draw. Its height needs no extra, because each raised back shrinks by as much as it
		// moves up, so every top stays at getY() plus height.
		float highLightX = getX() - getWidth() / 10f - strokeWidth;
		float highLightY = getY() - strokeWidth;
		float highLightWidth = getWidth() + getWidth() / 10f + 2*strokeWidth;
		float highLightHeight = getHeight() + 2*strokeWidth;

		// Created on the first call and updated in place after that, so a resize keeps the same
		// highlight actor.
		if (mHighlightActor == null) mHighlightActor = new HighlightActor(mWorld, new Bounds(highLightX,
				highLightY, 0, 0,
				highLightWidth, highLightHeight, 1, 1, 0), strokeWidth);
		else {
			mHighlightActor.update(highLightX, highLightY, highLightWidth, highLightHeight, strokeWidth);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		float offsetX = getWidth() / 20f;
		float offsetY = getHeight() / 20f;

		batch.draw(mTexture,
				getX(),
				getY(),
				0,
				0,
				getWidth(),
				getHeight(),
				1,
				1,
				0);

		// Each extra back moves left by width/20 and up by height/20 and shrinks by the same
		// amounts, painted over the one before. With width 100, the second back starts 5 units
		// left and the third 10.
		batch.draw(mTexture,
				getX() - offsetX,
				getY() + offsetY,
				0,
				0,
				getWidth() - offsetX,
				getHeight() - offsetY,
				1,
				1,
				0);

		batch.draw(mTexture,
				getX() - offsetX*2,
				getY() + offsetY*2,
				0,
				0,
				getWidth() - offsetX*2,
				getHeight() - offsetY*2,
				1,
				1,
				0);
	}

	public CardActor drawCard() {
		if (mCards.size() == 0) {
			// Take the cards back from the played deck and shuffle them.
			mCards = mWorld.getPlayedDeck().reset();
			shuffleDeck();
		}

		// reset must return at least one card, since remove reads index size - 1.
		return mCards.remove(mCards.size() - 1);
	}

	public void highlight(boolean enable) {
		// clearActions drops any earlier endless fade. Each fade lasts 0.5 seconds, so one pulse
		// takes a second.
		mHighlightActor.clearActions();
		mHighlightActor.setVisible(enable);
		if (enable) {
			mHighlightActor.toFront();
			mHighlightActor.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.5F), Actions.fadeIn(0.5F))));
		}
	}

	public void onResize() {
		setPosParams(this);
		for (CardActor card: mCards) card.onResize();
		initHighlight();
	}

	public CardActor peekCard() {
		// Unlike drawCard, this never refills; on an empty list it throws.
		return mCards.get(mCards.size() - 1);
	}

	public void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor deck) {
		deck.setHeight(com.badlogic.gdx.Gdx.graphics.getHeight() / 5f);
		deck.setWidth(com.badlogic.gdx.Gdx.graphics.getWidth() / 12f);

		deck.setOrigin(0, 0);

		deck.setScale(1, 1);

		// x uses this actor's width, which matches the deck when it is passed this, as every call
		// here does. On a 1200 by 600 screen the pile is 100 by 120 at x 1076 and y 140.
		deck.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() - getWidth() - com.badlogic.gdx.Gdx.graphics.getWidth()/50f, com.badlogic.gdx.Gdx.graphics.getHeight() / 5f + com.badlogic.gdx.Gdx.graphics.getHeight() / 30f);
	}

	public void shuffleDeck() {
		if (mWorld.isOnline()) {
			// Online games shuffle with the game's seed.
			Collections.shuffle(mCards, new Random(mWorld.getSeed()));
		} else Collections.shuffle(mCards);
	}
}
