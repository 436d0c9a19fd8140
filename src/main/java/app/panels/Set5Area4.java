/*
 * Sets two SetStacks of capacity 2, then a RunStack of 4 in slot three, and capacity 0 in slot
 * four.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 4 of set 5: 2 sets of 2 and a run of 4.
 */
public class Set5Area4 extends PlayerArea {

    public Set5Area4(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new SetStack(game, owner, 1, 2);
        this.secondSlot = new SetStack(game, owner, 2, 2);
        // The run sits in slot three, after the pairs, and is numbered 3 to match.
        this.thirdSlot = new RunStack(game, owner, 3, 4);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
