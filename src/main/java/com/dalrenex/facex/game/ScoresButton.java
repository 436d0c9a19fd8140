/*
 * Draws a square scores icon in the top-left corner and opens the player scores dialog when tapped
 * with the first pointer. Size and place come from ScreenLayout rather than the graphics size, and
 * onResize repeats that layout.
 */
package com.dalrenex.facex.game;

import app.cards.ScreenLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ScoresButton extends com.badlogic.gdx.scenes.scene2d.Actor {

    private final GameController mWorld;

    private final TextureRegion mTexture;

    ScoresButton(GameController world) {
        mWorld = world;
        mTexture = world.getScreen().getAtlases().getOldScore();
        init();

        addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Touches from a second or later pointer do nothing.
                if (event.getPointer() > 0) return;

                mWorld.showPlayerScoresDialog();
            }
        });

        setVisible(true);
        world.getScreen().getStage().addActor(this);
    }

    private void init() {
        // The side is a tenth of the screen height. The button is inset from the left by a
        // hundredth of the width and from the top by a hundredth of the height. On a 1200 by 600
        // layout that gives a 60 by 60 button at x 12 and y 534.
        float width = ScreenLayout.getInstance().screenHeight / 10f;
        float margin = ScreenLayout.getInstance().screenWidth / 100f;
        float x = margin;

        float y = ScreenLayout.getInstance().screenHeight - ScreenLayout.getInstance().screenHeight / 100f  - width;

        setWidth(width);
        setHeight(width);

        setPosition(x, y);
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

    public void onResize() {
        init();
    }
}
