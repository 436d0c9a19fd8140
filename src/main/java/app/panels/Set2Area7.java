package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 2. Bridge: it lays set 1's phase 7 until set 2's own contract is written.
 */
public class Set2Area7 extends Set1Area7 {

    public Set2Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
