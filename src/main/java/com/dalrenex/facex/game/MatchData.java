/*
 * Carries one snapshot of a player's match as Firebase Realtime Database maps it: the no-argument
 * constructor builds the object, then each setter whose bean name matches a stored key is called,
 * and IgnoreExtraProperties makes the mapper skip stored keys that have no matching property. No
 * field is checked or tied to another here, so whether w, count and the per-seat fields agree is
 * left to the writer and the readers.
 */
package com.dalrenex.facex.game;

/**
 * A player's match as the game server writes it under ps/<uid>: id the game, s the server it runs on
 * (1 = this database), w the player's own seat ("p1" to "p4"), m true while still matching, count the
 * seats, and per seat the name, avatar, country and flag (a seat the host device plays).
 */
@com.google.firebase.database.IgnoreExtraProperties
public class MatchData {
    private String id;
    /**
     * A primitive long: when the key is missing it stays 0, which is not the value 1 that marks
     * this database.
     */
    private long s;
    private String w;
    /**
     * Primitive, so a missing key reads as false, the same as a match that is no longer matching.
     */
    private boolean m;
    private int count;
    private String n1;
    private String n2;
    private String n3;
    private String n4;
    private String av1;
    private String av2;
    private String av3;
    private String av4;
    private String c1;
    private String c2;
    private String c3;
    private String c4;
    /**
     * Boxed so that a missing key stays null; a reader must check for null before unboxing a flag
     * into a boolean.
     */
    private Boolean flag1;
    private Boolean flag2;
    private Boolean flag3;
    private Boolean flag4;

    /**
     * Firebase's mapper needs this public no-argument constructor to create the object before it
     * calls the setters.
     */
    public MatchData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    /**
     * Bean rules turn isM into the property m, which is the key this field is read from and
     * written to.
     */
    public boolean isM() {
        return m;
    }

    public void setM(boolean m) {
        this.m = m;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getN1() {
        return n1;
    }

    public void setN1(String n1) {
        this.n1 = n1;
    }

    public String getN2() {
        return n2;
    }

    public void setN2(String n2) {
        this.n2 = n2;
    }

    public String getN3() {
        return n3;
    }

    public void setN3(String n3) {
        this.n3 = n3;
    }

    public String getN4() {
        return n4;
    }

    public void setN4(String n4) {
        this.n4 = n4;
    }

    public String getAv1() {
        return av1;
    }

    public void setAv1(String av1) {
        this.av1 = av1;
    }

    public String getAv2() {
        return av2;
    }

    public void setAv2(String av2) {
        this.av2 = av2;
    }

    public String getAv3() {
        return av3;
    }

    public void setAv3(String av3) {
        this.av3 = av3;
    }

    public String getAv4() {
        return av4;
    }

    public void setAv4(String av4) {
        this.av4 = av4;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public Boolean getFlag1() {
        return flag1;
    }

    public void setFlag1(Boolean flag1) {
        this.flag1 = flag1;
    }

    public Boolean getFlag2() {
        return flag2;
    }

    public void setFlag2(Boolean flag2) {
        this.flag2 = flag2;
    }

    public Boolean getFlag3() {
        return flag3;
    }

    public void setFlag3(Boolean flag3) {
        this.flag3 = flag3;
    }

    public Boolean getFlag4() {
        return flag4;
    }

    public void setFlag4(Boolean flag4) {
        this.flag4 = flag4;
    }
}
