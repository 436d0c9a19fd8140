package app.models;

import java.util.List;

/**
 * The game's config node (Cnf): lM is the level table, in rising xp order.
 */
public class LevelConfig {
    private List<LevelEntry> lM;

    public LevelConfig() {
    }

    public List<LevelEntry> getlM() {
        return lM;
    }

    public void setlM(List<LevelEntry> lM) {
        this.lM = lM;
    }
}
