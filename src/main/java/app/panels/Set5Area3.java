package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 3 of set 5. Bridge: it lays set 1's phase 3 until set 5's own contract is written.
 */
public class Set5Area3 extends Set1Area3 {

    public Set5Area3(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
