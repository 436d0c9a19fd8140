/*
 * Holds the chosen hand sort order and shows an icon for it. Each first-pointer tap moves to the
 * next order, then asks the controller to lay the cards out again. Its place comes from the played
 * and remaining decks, so both must exist before it is built or resized. getSortType gives the
 * current rule.
 */
package com.dalrenex.facex.game;

import app.cards.MatchRule;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SortButton extends com.badlogic.gdx.scenes.scene2d.Actor {

	private final GameController mWorld;
	private final TextureRegion mTextureA;
	private final TextureRegion mTextureC;
	private final TextureRegion mTextureE;

	private TextureRegion mTexture;
	private MatchRule mSortType;

	public SortButton(GameController world) {
		mWorld = world;
		mTextureA = mWorld.getScreen().getAtlases().getSortDown();
		mTextureC = mWorld.getScreen().getAtlases().getSortCancel();
		mTextureE = mWorld.getScreen().getAtlases().getSortEnd();

		// The rule and icon start paired as ASCENDING with mTextureA, and each case of the switch
		// keeps a rule with its own texture.
		mTexture = mTextureA;
		mSortType = MatchRule.ASCENDING;
		setPosParams(this);
		addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (event.getPointer() > 0) return;

				// Cycle to the next sort order and its icon.
				switch (mSortType){
					// The cycle runs ASCENDING, COLOR, EVEN_ODD and back; any other MatchRule
					// value leaves both fields unchanged.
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

				// Runs after the switch so the new layout uses the new rule.
				mWorld.addCardsToStage();
			}
		});

		setVisible(true);
		world.getScreen().getStage().addActor(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor sort) {
		sort.setHeight(com.badlogic.gdx.Gdx.graphics.getHeight() / 8f);
		sort.setWidth(com.badlogic.gdx.Gdx.graphics.getWidth() / 10f);

		sort.setOrigin(0, 0);

		// Sits left of the played deck by a hundredth of the screen width plus height/75. It is
		// centred vertically on a point height/10 above the remaining deck's bottom.
		sort.setPosition(mWorld.getPlayedDeck().getX() - com.badlogic.gdx.Gdx.graphics.getWidth() / 100f - getWidth() - com.badlogic.gdx.Gdx.graphics.getHeight() / 75f,
				mWorld.getRemainingDeck().getY() + com.badlogic.gdx.Gdx.graphics.getHeight() / 10f - getHeight() / 2f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		batch.draw(mTexture,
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
