package com.dalrenex.facex.game;

/**
 * One seat of a match, read from the database; s is its status, 3 when the player has left.
 */
public class Hand {
    private int s;

    public Hand() { }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }
}
