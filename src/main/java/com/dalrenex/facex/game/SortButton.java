package com.dalrenex.facex.game;

import app.cards.MatchRule;

/**
 * Cycles the hand's sort order through ASCENDING, COLOR and EVEN_ODD, showing the matching icon.
 */
public class SortButton extends com.badlogic.gdx.scenes.scene2d.b_2 {

	private final GameController mWorld;
	private final y1.n_2 mTextureA;
	private final y1.n_2 mTextureC;
	private final y1.n_2 mTextureE;

	private y1.n_2 mTexture;
	private MatchRule mSortType;

	public SortButton(GameController world) {
		mWorld = world;
		mTextureA = mWorld.getScreen().getAtlases().getSortAscendingTexture();
		mTextureC = mWorld.getScreen().getAtlases().getSortColorTexture();
		mTextureE = mWorld.getScreen().getAtlases().getSortEvenOddTexture();

		mTexture = mTextureA;
		mSortType = MatchRule.ASCENDING;
		setPosParams(this);
		addListener(new q2.b_2() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f_2 event, float x, float y) {
				super.clicked(event, x, y);
				if (event.p() > 0) return;

				// Cycle to the next sort order and its icon.
				switch (mSortType){
					case ASCENDING:
						mSortType = MatchRule.COLOR;
						mTexture = mTextureC;
						break;
					case COLOR:
						mSortType = MatchRule.EVEN_ODD;
						mTexture = mTextureE;
						break;
					case EVEN_ODD:
						mSortType = MatchRule.ASCENDING;
						mTexture = mTextureA;
						break;
				}

				// This runs after the switch so the cards are laid out with the new order. A
				// MatchRule outside the three cases leaves the type and icon unchanged.
				mWorld.addCardsToStage();
			}
		});

		setVisible(true);
		world.getScreen().getStage().M(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.b_2 sort) {
		sort.setHeight(com.badlogic.gdx.i_2.b.getHeight() / 8f);
		sort.setWidth(com.badlogic.gdx.i_2.b.getWidth() / 10f);

		sort.setOrigin(0, 0);

		// Must run after both decks are placed. The y centers this button on the remaining deck,
		// whose height is screenHeight/5. On 720 high with height 90: y = deckY + 72 − 45.
		sort.setPosition(mWorld.getPlayedDeck().getX() - com.badlogic.gdx.i_2.b.getWidth() / 100f - getWidth() - com.badlogic.gdx.i_2.b.getHeight() / 75f,
				mWorld.getRemainingDeck().getY() + com.badlogic.gdx.i_2.b.getHeight() / 10f - getHeight() / 2f);
	}

	@Override
	public void draw(y1.a_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		batch.I(mTexture,
				getX(),
				getY(),
				getOriginX(),
				getOriginY(),
				getWidth(),
				getHeight(),
				getScaleX(),
				getScaleY(),
				getRotation());
	}

	public MatchRule getSortType() {
		return mSortType;
	}

	public void onResize(){
		setPosParams(this);
	}
}
