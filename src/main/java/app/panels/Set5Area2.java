package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 2 of set 5. Bridge: it lays set 1's phase 2 until set 5's own contract is written.
 */
public class Set5Area2 extends Set1Area2 {

    public Set5Area2(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
