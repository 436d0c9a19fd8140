package app.models;

/**
 * Counters of one game mode: p games played, w games won and bs the best score (lower is better).
 */
public class ModeStats {
    private int p;
    private int w;
    private int bs;

    public ModeStats() {
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }
}
