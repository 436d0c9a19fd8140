/*
 * Draws a square settings icon just left of the sort button and opens the settings dialog on a
 * first-pointer tap. The sort button must already be placed, since its position decides this
 * one's.
 */
package com.dalrenex.facex.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SettingsButton extends com.badlogic.gdx.scenes.scene2d.Actor {

	private final GameController mWorld;
	private final TextureRegion mTexture;

	public SettingsButton(GameController world){
		mWorld = world;
		mTexture = mWorld.getScreen().getAtlases().getSetting();
		setPosParams(this);
		addListener(new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (event.getPointer() > 0) return;

				mWorld.showSettingsDialog();
			}
		});

		setVisible(true);
		world.getScreen().getStage().addActor(this);
	}

	private void setPosParams(com.badlogic.gdx.scenes.scene2d.Actor sort) {
		sort.setWidth(com.badlogic.gdx.Gdx.graphics.getHeight() / 10f);
		// getWidth reads this actor, the same one passed in, so the button stays square with a
		// side of height/10.
		sort.setHeight(getWidth());

		sort.setOrigin(0, 0);

		// The gap to the sort button is a hundredth of the screen width, with bottoms aligned.
		// With the sort button at x 900 on a 1200 by 600 screen, this button is 60 wide at x 828.
		sort.setPosition(mWorld.getSort().getX() - com.badlogic.gdx.Gdx.graphics.getWidth() / 100f - getWidth(), mWorld.getSort().getY());
	}

	public void dispose() {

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
	}
}
