package com.dalrenex.facex.game;

import app.cards.Bounds;

public class PhaseAnimation extends com.badlogic.gdx.scenes.scene2d.b_2 {
	/**
	 * Resets the rotation so the next show starts unrotated, then hides. A human with cards left
	 * finishes the turn, a human with none triggers handleWinner, and otherwise the AI plays.
	 */
	private final com.badlogic.gdx.scenes.scene2d.a_2 mAction = new com.badlogic.gdx.scenes.scene2d.a_2() {
		@Override
		public boolean act(float delta) {
			setRotation(0);
			getTarget().setVisible(false);
			if (mWorld.getCurrentPlayer().isHuman()) {
				if (!(mWorld.getCurrentPlayer().getCardCount() == 0)) mWorld.getCurrentPlayer().finishTurn();
				else mWorld.handleWinner();
			} else mWorld.getCurrentPlayer().playAiTurn();
			return true;
		}
	};

	Runnable mPlayPhaseDoneSoundRunnable = new Runnable() {
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playPhaseDoneSound();
		}
	};

	private final GameController mWorld;
	private final y1.n_2 mTexture;

	public PhaseAnimation(GameController world) {
		mWorld = world;
		mTexture = world.getScreen().getAtlases().getPhaseTexture();
		setVisible(false);
		world.getScreen().getStage().M(this);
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

	public void onResize() {

	}

	public void show(Bounds bounds) {
		toFront();
		setVisible(true);
		setPosition(bounds.x, bounds.y);
		setWidth(com.badlogic.gdx.i_2.b.getWidth() / 10f);
		setHeight(com.badlogic.gdx.i_2.b.getHeight() / 6f);
		// Origin at the center so rotation turns the actor in place.
		setOrigin(getWidth() / 2f, getHeight() / 2f);

		// Waypoints at a quarter, half, three quarters and the full width of bounds, shifted left
		// by the actor's width so its right edge lands there. y alternates between top and bottom.
		// With x 100, width 400 and actor width 128: 72, 172, 272, 372.
		float firstX = bounds.x + bounds.width / 4f - getWidth();
		float firstY = bounds.y + bounds.height - getHeight();
		float secondX = bounds.x + bounds.width / 2f - getWidth();
		float secondY = bounds.y;
		float thirdX = bounds.x + bounds.width * 3f / 4f - getWidth();
		float thirdY = bounds.y + bounds.height - getHeight();
		float fourthX = bounds.x + bounds.width - getWidth();
		float fourthY = bounds.y;

		addAction(o2.a_2.p(
				o2.a_2.i(
						o2.a_2.r(
								o2.a_2.i(o2.a_2.g(firstX, firstY, 0.3f), o2.a_2.k(360, 0.3f)),
								o2.a_2.i(o2.a_2.g(secondX, secondY, 0.3f), o2.a_2.k(360, 0.3f)),
								o2.a_2.i(o2.a_2.g(thirdX, thirdY, 0.3f), o2.a_2.k(360, 0.3f)),
								o2.a_2.i(o2.a_2.g(fourthX, fourthY, 0.3f), o2.a_2.k(360, 0.3f))),
						o2.a_2.m(mPlayPhaseDoneSoundRunnable)),
				mAction));
	}

	@Override
	public void toFront() {
		super.toFront();
	}
}
