/*
 * Builds the player area for phase 7 of set 1 by giving its four slots their stacks.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 1: two sets of 4.
 */
public class Set1Area7 extends PlayerArea {

    public Set1Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // With 4 plus 4, the phase asks for eight cards across slots 1 and 2; slots 3 and 4 are
        // locked with count 0.
        this.firstSlot = new SetStack(game, owner, 1, 4);
        this.secondSlot = new SetStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
