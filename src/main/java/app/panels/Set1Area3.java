/*
 * Builds the player area for phase 3 of set 1, mixing a set slot and a run slot.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 3 of set 1: a set of 4 and a run of 4.
 */
public class Set1Area3 extends PlayerArea {

    public Set1Area3(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // With 4 plus 4, the phase asks for eight cards across slots 1 and 2; slots 3 and 4 are
        // locked with count 0.
        this.firstSlot = new SetStack(game, owner, 1, 4);
        this.secondSlot = new RunStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
