/*
 * Sets three SetStacks of capacity 3 in slots one to three and a LockedStack of capacity 0 in slot
 * four.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 6 of set 5: 3 sets of 3.
 */
public class Set5Area6 extends PlayerArea {

    public Set5Area6(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Each set takes at most two wilds before its first natural card.
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new SetStack(game, owner, 2, 3);
        this.thirdSlot = new SetStack(game, owner, 3, 3);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
