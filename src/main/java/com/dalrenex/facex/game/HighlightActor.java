/*
 * Glow frame around a rectangle, drawn as four strips cut from one glow texture. The outer Bounds
 * is kept, and the four strip Bounds are derived from it both at construction and in update. The
 * left and right strips are stored horizontal and rotated 90 degrees at draw time. Visibility and
 * fade actions are set by callers such as DrawPile.
 */
package com.dalrenex.facex.game;

import app.cards.Bounds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HighlightActor extends Actor {

    private final TextureRegion mTexture;
    private final Bounds mPos;
    /**
     * Left strip, stored with pos.height as its width. Rotated 90 degrees counter-clockwise about
     * its corner from x + borderWidth, it covers the band from x to x + borderWidth over the full
     * height.
     */
    private final Bounds mPos1;
    private final Bounds mPos2;
    private final Bounds mPos3;
    /**
     * Right strip with the same rotation; starting at x + width, it covers the last borderWidth of
     * the frame.
     */
    private final Bounds mPos4;
    private final GameController mWorld;

    public HighlightActor(final GameController world, Bounds pos, float borderWidth) {
        mWorld = world;
        mPos = pos;
        mPos1 = new Bounds(pos.x + borderWidth, pos.y, 0, 0, pos.height,
                borderWidth, 1, 1, 0);
        // The bottom and top strips stop borderWidth short of each end, e.g. a 120-wide frame with
        // border 10 gives 100-long strips from x+10, so they do not overlap the side strips.
        mPos2 = new Bounds(pos.x + borderWidth, pos.y, 0, 0, pos.width - borderWidth * 2,
                borderWidth, 1, 1, 0);
        mPos3 = new Bounds(pos.x + borderWidth, pos.y + pos.height - borderWidth, 0, 0,
                pos.width - borderWidth * 2, borderWidth, 1, 1, 0);
        mPos4 = new Bounds(pos.x + pos.width, pos.y, 0, 0, pos.height,
                borderWidth, 1, 1, 0);
        mTexture = world.getScreen().getAtlases().getGlow();
        setVisible(false);

        world.getScreen().getStage().addActor(this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch colour is copied because it is switched to this actor's colour, including
        // alpha from fade actions, and must be restored for later actors.
        Color oldColor = new Color(batch.getColor());
        batch.setColor(getColor());
        batch.draw(mTexture, mPos1.x, mPos1.y, 0, 0, mPos1.width, mPos1.height,
                1, 1, 90);
        batch.draw(mTexture, mPos2.x, mPos2.y, mPos2.width, mPos2.height);
        batch.draw(mTexture, mPos3.x, mPos3.y, mPos3.width, mPos3.height);
        batch.draw(mTexture, mPos4.x, mPos4.y, 0, 0, mPos4.width, mPos4.height,
                1, 1, 90);
        batch.setColor(oldColor);
    }

    public float getXPos() {
        return mPos.x;
    }

    public float getXWidth() {
        return mPos.width;
    }

    public float getYPos() {
        return mPos.y;
    }

    @Override
    public void toFront() {
        super.toFront();
    }

    /**
     * Must follow the constructor's formulas so the frame looks the same after a resize.
     */
    public void update(float x, float y, float width, float height,
                       float borderWidth) {
        mPos.set(x, y, width, height);
        mPos1.set(mPos.x + borderWidth, mPos.y, mPos.height, borderWidth);
        mPos2.set(mPos.x + borderWidth, mPos.y, mPos.width - borderWidth * 2,
                borderWidth);
        mPos3.set(mPos.x + borderWidth, mPos.y + mPos.height - borderWidth,
                mPos.width - borderWidth * 2, borderWidth);
        mPos4.set(mPos.x + mPos.width, mPos.y, mPos.height, borderWidth);
    }
}
