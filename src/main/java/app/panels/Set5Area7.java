/*
 * Sets two SetStacks of capacity 3, a RunStack of 4 in slot three, and capacity 0 in slot four.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 5: 2 sets of 3 and a run of 4.
 */
public class Set5Area7 extends PlayerArea {

    public Set5Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new SetStack(game, owner, 2, 3);
        // Matches Set5Area4 in shape, with the set capacities raised from 2 to 3.
        this.thirdSlot = new RunStack(game, owner, 3, 4);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
