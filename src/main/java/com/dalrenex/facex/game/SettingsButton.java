package com.dalrenex.facex.game;

/**
 * Square button that opens the settings dialog, placed just left of the sort button.
 */
public class SettingsButton extends com.badlogic.gdx.scenes.scene2d.b_2 {

	private final GameController mWorld;
	private final y1.n_2 mTexture;

	public SettingsButton(GameController world){
		mWorld = world;
		mTexture = mWorld.getScreen().getAtlases().getSettingsTexture();
		setPosParams(this);
		addListener(new q2.b_2() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.f_2 event, float x, float y) {
				super.clicked(event, x, y);
				if (event.p() > 0) return;

				mWorld.showSettingsDialog();
			}
		});

		setVisible(true);
		world.getScreen().getStage().M(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.b_2 sort) {
		// The width is set first, so getWidth() below returns the new value. This holds only when
		// sort is this actor.
		sort.setWidth(com.badlogic.gdx.i_2.b.getHeight() / 10f);
		sort.setHeight(getWidth());

		sort.setOrigin(0, 0);

		// Reads the sort button's position, so the sort button must be placed, and re-placed on
		// resize, before this. On 1280×720: side 72, x = sortX − 12.8 − 72.
		sort.setPosition(mWorld.getSort().getX() - com.badlogic.gdx.i_2.b.getWidth() / 100f - getWidth(), mWorld.getSort().getY());
	}

	public void dispose() {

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

	public void onResize(){
		setPosParams(this);
	}
}
