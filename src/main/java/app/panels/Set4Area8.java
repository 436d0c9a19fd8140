package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 4. Bridge: it lays set 1's phase 8 until set 4's own contract is written.
 */
public class Set4Area8 extends Set1Area8 {

    public Set4Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
