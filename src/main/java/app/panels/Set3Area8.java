/*
 * Sets the first two PlayerArea slots to ParityStacks of capacity 5 and the last two to
 * LockedStacks of capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.ParityStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 3: 2 groups of 5 cards all even or all odd.
 */
public class Set3Area8 extends PlayerArea {

    public Set3Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Two separate ParityStacks, numbered 1 and 2, each with its own capacity of 5.
        this.firstSlot = new ParityStack(game, owner, 1, 5);
        this.secondSlot = new ParityStack(game, owner, 2, 5);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
