package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 2. Bridge: it lays set 1's phase 8 until set 2's own contract is written.
 */
public class Set2Area8 extends Set1Area8 {

    public Set2Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
