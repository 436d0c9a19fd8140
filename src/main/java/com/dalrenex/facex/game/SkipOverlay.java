package com.dalrenex.facex.game;

public class SkipOverlay extends com.badlogic.gdx.scenes.scene2d.b_2 {
	private final GameController mWorld;

	public SkipOverlay(GameController world) {
		mWorld = world;
		setVisible(false);
		world.getScreen().getStage().M(this);
	}

	@Override
	public void draw(y1.a_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The background goes first so the skip screen covers the table. show() moves the overlay
		// to the front.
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
