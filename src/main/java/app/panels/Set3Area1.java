package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 1 of set 3. Bridge: it lays set 1's phase 1 until set 3's own contract is written.
 */
public class Set3Area1 extends Set1Area1 {

    public Set3Area1(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
