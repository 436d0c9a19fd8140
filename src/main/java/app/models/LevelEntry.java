package app.models;

/**
 * One row of the level table: level l is reached at xp experience.
 */
public class LevelEntry {
    private int xp;
    private int l;

    public LevelEntry() {
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }
}
