package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 5. Bridge: it lays set 1's phase 8 until set 5's own contract is written.
 */
public class Set5Area8 extends Set1Area8 {

    public Set5Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
