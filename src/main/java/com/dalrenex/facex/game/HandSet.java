/*
 * Firebase-mapped holder of up to four hands under keys p1 to p4. A missing key leaves its field
 * null, and extra keys are ignored.
 */
package com.dalrenex.facex.game;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class HandSet {
    private Hand p1, p2, p3, p4;

    /**
     * The database mapper uses this public no-arg constructor before calling the setters.
     */
    public HandSet() { }

    public Hand getP1() {
        return p1;
    }

    public Hand getP2() {
        return p2;
    }

    public Hand getP3() {
        return p3;
    }

    public Hand getP4() {
        return p4;
    }

    public void setP1(Hand p1) {
        this.p1 = p1;
    }

    public void setP2(Hand p2) {
        this.p2 = p2;
    }

    public void setP3(Hand p3) {
        this.p3 = p3;
    }

    public void setP4(Hand p4) {
        this.p4 = p4;
    }
}
