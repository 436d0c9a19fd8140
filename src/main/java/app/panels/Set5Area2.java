/*
 * Sets three SetStacks, of capacity 3, 2 and 2, in slots one to three, and capacity 0 in slot
 * four.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 2 of set 5: a set of 3 and 2 sets of 2.
 */
public class Set5Area2 extends PlayerArea {

    public Set5Area2(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Before a natural card is in, the 3-card set takes two wilds and each pair takes one.
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new SetStack(game, owner, 2, 2);
        this.thirdSlot = new SetStack(game, owner, 3, 2);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
