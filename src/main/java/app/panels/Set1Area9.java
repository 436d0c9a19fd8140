/*
 * Builds the player area for phase 9 of set 1 by giving its four slots their stacks.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 9 of set 1: a set of 5 and a set of 2.
 */
public class Set1Area9 extends PlayerArea {

    public Set1Area9(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // With 5 plus 2, the phase asks for seven cards across slots 1 and 2; slots 3 and 4 are
        // locked with count 0.
        this.firstSlot = new SetStack(game, owner, 1, 5);
        this.secondSlot = new SetStack(game, owner, 2, 2);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
