package app.panels;

import app.ai.AiPlayer;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 5 of set 3. Bridge: it lays set 1's phase 5 until set 3's own contract is written.
 */
public class Set3Area5 extends Set1Area5 {

    public Set3Area5(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
    }
}
