package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 4 of set 4. Bridge: it lays set 1's phase 4 until set 4's own contract is written.
 */
public class Set4Area4 extends Set1Area4 {

    public Set4Area4(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
