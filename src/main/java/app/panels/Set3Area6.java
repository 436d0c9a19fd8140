/*
 * Gives only the first slot a capacity, a ParityStack of 9; slots two to four are LockedStacks
 * given 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.ParityStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 6 of set 3: 9 cards all even or all odd.
 */
public class Set3Area6 extends PlayerArea {

    public Set3Area6(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // This is the largest of the single-ParityStack layouts, after 7 in Set3Area1 and 8 in
        // Set3Area3.
        this.firstSlot = new ParityStack(game, owner, 1, 9);
        this.secondSlot = new LockedStack(game, owner, 2, 0);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
