/*
 * Overlays the hand texture on one AI player's hand area, blinks it while a sound plays, then
 * hides itself and asks the controller to show the hand-over dialog. show() stores the player and
 * starts the action chain. The final action clears the player, so onResize() re-fits the bounds
 * only while the blink runs.
 */
package com.dalrenex.facex.game;

import app.ai.AiPlayer;
import app.cards.Bounds;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;

public class HandOverActor extends Actor {
    private final GameController mWorld;
    private final TextureRegion mTexture;
    /**
     * Set by show() and cleared by mAction. While it is null, setPosParams() leaves the bounds
     * unchanged.
     */
    private AiPlayer mPlayer;

    public HandOverActor(GameController world) {
        super();
        mWorld = world;
        mTexture = world.getScreen().getAtlases().getHand();
        mPlayer = null;

        setVisible(false);

        world.getScreen().getStage().addActor(this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A copy is saved so the previous batch tint can be restored after this draw. The fade
        // actions change the alpha of the actor color used as the tint.
        final Color colorOld = new Color(batch.getColor());
        batch.setColor(getColor());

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

        batch.setColor(colorOld);
    }

    private void setPosParams(Actor actor) {
        if(null == mPlayer) {
            return;
        }

        final Bounds bounds = mPlayer.getHandArea();

        actor.setPosition(bounds.x, bounds.y);
        actor.setWidth(bounds.width);
        actor.setHeight(bounds.height);
        // A zero origin makes rotation and scale pivot on the bottom-left corner of the hand area.
        actor.setOrigin(0.0f,0.0f);
    }

    public void onResize() {
        setPosParams(this);
    }

    private final Action mAction = new Action() {
        @Override
        public boolean act(float delta) {
            // Returning true ends this action after a single call, so the reset and the dialog
            // happen once per show().
            HandOverActor.this.setRotation(0.0f);
            mPlayer = null;
            getTarget().setVisible(false);

            mWorld.showHandOverDialog();

            return true;
        }
    };

    Runnable mPlayHandOverSound = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playHurray();
        }
    };

    /**
     * The sound starts at once, and mAction runs after the four 0.5 s fades, 2 s in all, because
     * the run action finishes immediately. Each call replaces mPlayer and adds another chain.
     */
    public void show(AiPlayer player) {
        mPlayer = player;

        toFront();
        setVisible(true);
        setPosParams(this);

        // blink twice while the sound plays, then hand over
        addAction(
            Actions.sequence(
                  Actions.parallel(
                        Actions.sequence(
                              Actions.fadeOut(0.5f),
                              Actions.fadeIn(0.5f),
                              Actions.fadeOut(0.5f),
                              Actions.fadeIn(0.5f)
                        ),
                        Actions.run(mPlayHandOverSound)
                  ),
                  mAction
            )
        );
    }

    @Override
    public void toFront() {
        super.toFront();
    }
}
