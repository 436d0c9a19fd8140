package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 6 of set 2. Bridge: it lays set 1's phase 6 until set 2's own contract is written.
 */
public class Set2Area6 extends Set1Area6 {

    public Set2Area6(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
