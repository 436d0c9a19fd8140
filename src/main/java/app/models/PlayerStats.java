package app.models;

/**
 * A player's stats, stored under S/<uid> and as Gson JSON in Preferences: l level, xp experience,
 * cm games against the computer, mm multiplayer games, o 1 when visible online, s presence
 * (1 online, 2 busy, 3 offline), v app version and c country code.
 */
public class PlayerStats {
    private int l;
    private int xp;
    private ModeStats cm;
    private ModeStats mm;
    private int o;
    private int s;
    private String v;
    private String c;

    public PlayerStats() {
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public ModeStats getCm() {
        return cm;
    }

    public void setCm(ModeStats cm) {
        this.cm = cm;
    }

    public ModeStats getMm() {
        return mm;
    }

    public void setMm(ModeStats mm) {
        this.mm = mm;
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
