/*
 * Scene2d actor showing the accept image, centred horizontally below the middle of the screen and
 * hidden at start. A click from the first pointer is forwarded to GameController.acceptClicked.
 * Its size and position come from the current screen size and are recomputed through onResize.
 */
package com.dalrenex.facex.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class AcceptButton extends Actor {

    private final GameController mWorld;
    private final TextureRegion mTexture;

    public AcceptButton(final GameController world) {
        mWorld = world;
        mTexture = world.getScreen().getAtlases().getYes();
        setPosParams(AcceptButton.this);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Pointer 0 is the first touch; taps from any additional finger are ignored.
                if (event.getPointer() > 0)
                    return;
                mWorld.acceptClicked();
            }
        });
        // Scene2d skips hidden actors when hit-testing, so no clicks arrive until something makes
        // it visible.
        setVisible(false);
        world.getScreen().getStage().addActor(this);
    }

    public void dispose() {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    private void setPosParams(Actor actor) {
        // set image position and size
        actor.setHeight(Gdx.graphics.getHeight() / 8f);
        actor.setWidth(Gdx.graphics.getWidth() / 12f);
        actor.setOrigin(0, 0);
        // Example on a 1200x720 screen: the size is 100x90, x is 600-50=550 and y is
        // 360-120-45=195. libGDX y grows upward, so the button sits below the centre.
        actor.setPosition(
                Gdx.graphics.getWidth() / 2f - getWidth() / 2,
                Gdx.graphics.getHeight() / 2f - Gdx.graphics.getHeight() / 6f
                        -
                        getHeight()
                                / 2);
    }

    public void onResize() {
        setPosParams(this);
    }
}
