package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 1 of set 4. Bridge: it lays set 1's phase 1 until set 4's own contract is written.
 */
public class Set4Area1 extends Set1Area1 {

    public Set4Area1(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
