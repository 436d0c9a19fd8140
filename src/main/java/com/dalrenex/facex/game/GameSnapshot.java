/*
 * Holds one game state record as plain bean fields for the Firebase Realtime Database mapper,
 * which builds the object through the implicit no-argument constructor and reads and writes it
 * through the matching getX and setX pairs. The ints b and v1–v4 sit beside the strings c and
 * c1–c4, four parallel string groups p1–p4 with a, n and s suffixes, and the int s. toMap copies a
 * subset of these values into a map, for writes that take a map instead of the object.
 */
package com.dalrenex.facex.game;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in stored data that have no matching property here are skipped rather than reported, so a
 * record carrying more keys than this class still loads.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class GameSnapshot {

    /**
     * The ints b and v1–v4 start at zero, the Java default, until a setter runs.
     */
    private int b;
    private int v1;
    private int v2;
    private int v3;
    private int v4;

    /**
     * String fields start as "" so their getters return empty text, not null, until a setter
     * stores something else.
     */
    private String c = "";
    private String c1 = "";
    private String c2 = "";
    private String c3 = "";
    private String c4 = "";

    private String p1 = "";
    private String p1a = "";
    private String p1n = "";
    private String p1s = "";

    private String p2 = "";
    private String p2a = "";
    private String p2n = "";
    private String p2s = "";

    private String p3 = "";
    private String p3a = "";
    private String p3n = "";
    private String p3s = "";

    private String p4 = "";
    private String p4a = "";
    private String p4n = "";
    private String p4s = "";

    /**
     * The explicit zero is the same value the field would get by default.
     */
    private int s = 0;

    public int getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getC1() {
        return c1;
    }

    public String getC2() {
        return c2;
    }

    public String getC3() {
        return c3;
    }

    public String getC4() {
        return c4;
    }

    public String getP1() {
        return p1;
    }

    public String getP1a() {
        return p1a;
    }

    public String getP1n() {
        return p1n;
    }

    public String getP1s() {
        return p1s;
    }

    public String getP2() {
        return p2;
    }

    public String getP2a() {
        return p2a;
    }

    public String getP2n() {
        return p2n;
    }

    public String getP2s() {
        return p2s;
    }

    public String getP3() {
        return p3;
    }

    public String getP3a() {
        return p3a;
    }

    public String getP3n() {
        return p3n;
    }

    public String getP3s() {
        return p3s;
    }

    public String getP4() {
        return p4;
    }

    public String getP4a() {
        return p4a;
    }

    public String getP4n() {
        return p4n;
    }

    public String getP4s() {
        return p4s;
    }

    public int getS() {
        return s;
    }

    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    public int getV3() {
        return v3;
    }

    public int getV4() {
        return v4;
    }

    /**
     * Each setter only assigns, with no checks, so any value, including a null string, is stored
     * as given.
     */
    public void setB(int b) {
        this.b = b;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public void setP1a(String p1a) {
        this.p1a = p1a;
    }

    public void setP1n(String p1n) {
        this.p1n = p1n;
    }

    public void setP1s(String p1s) {
        this.p1s = p1s;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setP2a(String p2a) {
        this.p2a = p2a;
    }

    public void setP2n(String p2n) {
        this.p2n = p2n;
    }

    public void setP2s(String p2s) {
        this.p2s = p2s;
    }

    public void setP3(String p3) {
        this.p3 = p3;
    }

    public void setP3a(String p3a) {
        this.p3a = p3a;
    }

    public void setP3n(String p3n) {
        this.p3n = p3n;
    }

    public void setP3s(String p3s) {
        this.p3s = p3s;
    }

    public void setP4(String p4) {
        this.p4 = p4;
    }

    public void setP4a(String p4a) {
        this.p4a = p4a;
    }

    public void setP4n(String p4n) {
        this.p4n = p4n;
    }

    public void setP4s(String p4s) {
        this.p4s = p4s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setV1(int v1) {
        this.v1 = v1;
    }

    public void setV2(int v2) {
        this.v2 = v2;
    }

    public void setV3(int v3) {
        this.v3 = v3;
    }

    public void setV4(int v4) {
        this.v4 = v4;
    }

    /**
     * Exclude marks this method as not part of the mapped data.
     */
    @com.google.firebase.database.Exclude
    public Map<String, Object> toMap() {
        // Each call builds a new HashMap, so a caller can change it without touching this
        // snapshot.
        HashMap<String, Object> result = new HashMap<>();
        // The map gets 21 keys: s, p1–p4, the a and n strings of each of p1–p4, c1–c4 and v1–v4.
        // b, c and p1s–p4s are not put, so a write built from this map carries none of those
        // values. The keys are the getters' property names, so what is written from here reads
        // back into the same fields.
        result.put("s", getS());
        result.put("p1", getP1());
        result.put("p2", getP2());
        result.put("p3", getP3());
        result.put("p4", getP4());
        result.put("p1a", getP1a());
        result.put("p1n", getP1n());
        result.put("p2a", getP2a());
        result.put("p2n", getP2n());
        result.put("p3a", getP3a());
        result.put("p3n", getP3n());
        result.put("p4a", getP4a());
        result.put("p4n", getP4n());
        result.put("c1", getC1());
        result.put("c2", getC2());
        result.put("c3", getC3());
        result.put("c4", getC4());
        result.put("v1", getV1());
        result.put("v2", getV2());
        result.put("v3", getV3());
        result.put("v4", getV4());

        return result;
    }
}
