package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 4 of set 2. Bridge: it lays set 1's phase 4 until set 2's own contract is written.
 */
public class Set2Area4 extends Set1Area4 {

    public Set2Area4(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
