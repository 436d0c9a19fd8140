package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 10 of set 2. Bridge: it lays set 1's phase 10 until set 2's own contract is written.
 */
public class Set2Area10 extends Set1Area10 {

    public Set2Area10(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
