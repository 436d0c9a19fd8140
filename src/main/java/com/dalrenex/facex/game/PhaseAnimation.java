/*
 * Moves a star sprite in a zigzag across a given rectangle, plays the phase sound, then hands
 * control back to the game. The constructor adds the actor to the stage hidden. show sizes and
 * places it and queues the movement, with the sound in parallel, and then mAction. mAction hides
 * the star and either makes the current player throw or, for a hidden player with no cards, asks
 * the controller to settle the winner.
 */
package com.dalrenex.facex.game;

import app.cards.Bounds;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class PhaseAnimation extends com.badlogic.gdx.scenes.scene2d.Actor {
	/**
	 * Returning true ends this action after its one call, so the turn logic runs once per show.
	 */
	private final com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
		@Override
		public boolean act(float delta) {
			setRotation(0);
			getTarget().setVisible(false);
			if (mWorld.getCurrentPlayer().isHidden()) {
				// A hidden player with cards gets a scheduled throw and one with an empty hand
				// triggers handleWinner; any other player throws at once.
				if (!(mWorld.getCurrentPlayer().getHandCount() == 0)) mWorld.getCurrentPlayer().scheduleThrowCard();
				else mWorld.handleWinner();
			} else mWorld.getCurrentPlayer().throwCard();
			return true;
		}
	};

	Runnable mPlayPhaseDoneSoundRunnable = new Runnable() {
		@Override
		public void run() {
			// Actions.run sits in a parallel block, so this fires on the first frame of the
			// movement, not after it.
			mWorld.getScreen().getSounds().playPhase();
		}
	};

	private final GameController mWorld;
	private final TextureRegion mTexture;

	public PhaseAnimation(GameController world) {
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getStar();
		setVisible(false);
		world.getScreen().getStage().addActor(this);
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

	public void onResize() {

	}

	public void show(Bounds bounds) {
		toFront();
		setVisible(true);
		setPosition(bounds.x, bounds.y);
		setWidth(com.badlogic.gdx.Gdx.graphics.getWidth() / 10f);
		setHeight(com.badlogic.gdx.Gdx.graphics.getHeight() / 6f);
		setOrigin(getWidth() / 2f, getHeight() / 2f);

		// Each x subtracts the star's width, so its right edge lands at a quarter, half, three
		// quarters and the full width of bounds, alternating top and bottom. With bounds x 0,
		// width 800 and a star 100 wide, the x targets are 100, 300, 500 and 700.
		float firstX = bounds.x + bounds.width / 4f - getWidth();
		float firstY = bounds.y + bounds.height - getHeight();
		float secondX = bounds.x + bounds.width / 2f - getWidth();
		float secondY = bounds.y;
		float thirdX = bounds.x + bounds.width * 3f / 4f - getWidth();
		float thirdY = bounds.y + bounds.height - getHeight();
		float fourthX = bounds.x + bounds.width - getWidth();
		float fourthY = bounds.y;

		// rotateTo is absolute, so the first leg turns the star to 360 and the later legs hold it
		// there. mAction then sets it back to 0.
		addAction(Actions.sequence(
				Actions.parallel(
						Actions.sequence(
								Actions.parallel(Actions.moveTo(firstX, firstY, 0.3f), Actions.rotateTo(360, 0.3f)),
								Actions.parallel(Actions.moveTo(secondX, secondY, 0.3f), Actions.rotateTo(360, 0.3f)),
								Actions.parallel(Actions.moveTo(thirdX, thirdY, 0.3f), Actions.rotateTo(360, 0.3f)),
								Actions.parallel(Actions.moveTo(fourthX, fourthY, 0.3f), Actions.rotateTo(360, 0.3f))),
						Actions.run(mPlayPhaseDoneSoundRunnable)),
				mAction));
	}

	@Override
	public void toFront() {
		super.toFront();
	}
}
