/*
 * Fills the screen with a single solid light-blue colour. The constructor renders a screen-sized
 * Pixmap into a GPU texture once and adds the actor to the stage. draw stretches that texture over
 * the size held in ScreenLayout, so onResize has nothing to recompute.
 */
package com.dalrenex.facex.game;

import app.cards.ScreenLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BackgroundActor extends Actor {

    private final Texture mTexture;

    public BackgroundActor(final GameController world) {
        Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0.34f, 0.75f, 0.94f, 1f));
        pixmap.fillRectangle(0, 0, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        mTexture = new Texture(pixmap);
        // After upload the Texture holds its own copy of the pixels, so the Pixmap can be freed at
        // once.
        pixmap.dispose();
        setVisible(true);

        world.getScreen().getStage().addActor(this);
    }

    public void dispose() {
        // Frees the GPU texture; the actor must not be drawn after this.
        mTexture.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, 0, 0, ScreenLayout.getInstance().screenWidth, ScreenLayout.getInstance().screenHeight);
    }

    public void onResize() {
    }
}
