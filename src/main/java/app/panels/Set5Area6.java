package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 6 of set 5. Bridge: it lays set 1's phase 6 until set 5's own contract is written.
 */
public class Set5Area6 extends Set1Area6 {

    public Set5Area6(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
