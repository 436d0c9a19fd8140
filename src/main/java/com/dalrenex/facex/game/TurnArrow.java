/*
 * Shows an arrow near the screen centre that points at the current player by turning to that
 * player's base rotation. start snaps it there and shows it. update turns it over 0.4 seconds and
 * only then calls handleTurn through mAction, so the controller's turn logic waits for the
 * animation.
 */
package com.dalrenex.facex.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class TurnArrow extends com.badlogic.gdx.scenes.scene2d.Actor {
	private final com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
		@Override
		public boolean act(float delta) {
			// Snaps to the exact target before running the turn. Returning true ends the action
			// after one call.
			setRotation(mWorld.getCurrentPlayer().getBaseRotation());
			mWorld.handleTurn();
			return true;
		}
	};
	private final GameController mWorld;
	private final TextureRegion mTexture;

	public TurnArrow(GameController world) {
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getTurnArrowTexture();
		setPosParams(this);
		setVisible(false);
		world.getScreen().getStage().addActor(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor arrow) {
		arrow.setHeight(com.badlogic.gdx.Gdx.graphics.getHeight() / 8f);
		arrow.setWidth(com.badlogic.gdx.Gdx.graphics.getWidth() / 20f);

		// The origin is the centre so rotation pivots in place; it is set on this, the same actor
		// passed in.
		setOrigin(getWidth() / 2f, getHeight() / 2f);

		// Centred horizontally, with its centre a sixth of the screen height below the middle.
		arrow.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() / 2f - getWidth() / 2f,
				com.badlogic.gdx.Gdx.graphics.getHeight() / 2f - com.badlogic.gdx.Gdx.graphics.getHeight() / 6f - getHeight() / 2f);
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

	public void onResize(){
		setPosParams(this);
		// The null check covers a resize before any player is current.
		if (mWorld.getCurrentPlayer() != null) setRotation(mWorld.getCurrentPlayer().getBaseRotation());
	}

	public void start(){
		setRotation(mWorld.getCurrentPlayer().getBaseRotation());
		setVisible(true);
	}

	public void update(){
		addAction(Actions.sequence(Actions.rotateTo(mWorld.getCurrentPlayer().getBaseRotation(), 0.4f), mAction));
	}
}
