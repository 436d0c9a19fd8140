/*
 * Firebase Realtime Database holder that pairs an opponent profile under key u with hands under
 * key p. IgnoreExtraProperties makes the mapper skip any other keys, and mapping goes through the
 * implicit no-arg constructor and the getters and setters.
 */
package com.dalrenex.facex.game;

import com.google.firebase.database.IgnoreExtraProperties;

import app.models.OpponentProfile;

@IgnoreExtraProperties
public class GameState {
    private OpponentProfile u;
    private HandSet p;

    public HandSet getP() {
        return p;
    }

    public OpponentProfile getU() {
        return u;
    }

    public void setP(HandSet p) {
        this.p = p;
    }

    public void setU(OpponentProfile u) {
        this.u = u;
    }
}
