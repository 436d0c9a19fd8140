/*
 * Sets the first two PlayerArea slots to RunStacks of capacity 5 and the last two to LockedStacks
 * of capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 9 of set 3: 2 runs of 5.
 */
public class Set3Area9 extends PlayerArea {

    public Set3Area9(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Same shape as Set3Area2, with both capacities raised from 4 to 5.
        this.firstSlot = new RunStack(game, owner, 1, 5);
        this.secondSlot = new RunStack(game, owner, 2, 5);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
