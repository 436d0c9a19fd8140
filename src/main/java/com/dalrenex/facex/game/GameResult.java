package com.dalrenex.facex.game;

/**
 * The ranking of a finished game that the game-over screen shows, sent to it as JSON: the
 * avatar and name of each place, the local player's place ("p1" to "p4") and, online, the match.
 */
public class GameResult {
    private String av1, av2, av3, av4, n1, n2, n3, n4, myId, matchId;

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

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
