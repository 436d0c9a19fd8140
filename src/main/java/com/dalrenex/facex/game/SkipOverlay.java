/*
 * Stays hidden until show brings it to the front. It then paints the game background and the
 * players' skip screen over everything else until hide.
 */
package com.dalrenex.facex.game;

import com.badlogic.gdx.graphics.g2d.Batch;

public class SkipOverlay extends com.badlogic.gdx.scenes.scene2d.Actor {
	private final GameController mWorld;

	public SkipOverlay(GameController world) {
		mWorld = world;
		setVisible(false);
		world.getScreen().getStage().addActor(this);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The background goes first so the skip screen is drawn on top of it.
		mWorld.getBackground().draw(batch, parentAlpha);
		mWorld.drawPlayersSkipScreen(batch);
	}

	public void hide() {
		setVisible(false);
	}

	public void onResize() {

	}

	public void show() {
		toFront();
		setVisible(true);
	}
}
