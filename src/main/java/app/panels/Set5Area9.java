package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 9 of set 5. Bridge: it lays set 1's phase 9 until set 5's own contract is written.
 */
public class Set5Area9 extends Set1Area9 {

    public Set5Area9(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
