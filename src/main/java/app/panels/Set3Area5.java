/*
 * Sets the first two PlayerArea slots to RunStacks of capacity 5 and 4, in that order, and the
 * last two to capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 5 of set 3: a run of 5 and a run of 4.
 */
public class Set3Area5 extends PlayerArea {

    public Set3Area5(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new RunStack(game, owner, 1, 5);
        // Unlike in Set3Area2, the two runs here differ in capacity.
        this.secondSlot = new RunStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
