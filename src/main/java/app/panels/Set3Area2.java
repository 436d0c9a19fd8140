/*
 * Sets the first two PlayerArea slots to RunStacks of capacity 4 and the last two to LockedStacks
 * of capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 2 of set 3: 2 runs of 4.
 */
public class Set3Area2 extends PlayerArea {

    public Set3Area2(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // The two runs are separate stacks, numbered 1 and 2, though they are built alike.
        this.firstSlot = new RunStack(game, owner, 1, 4);
        this.secondSlot = new RunStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
