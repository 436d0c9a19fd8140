/*
 * Builds the player area for phase 1 of set 1 by giving its four slots their stacks.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 1 of set 1: two sets of 3.
 */
public class Set1Area1 extends PlayerArea {

    public Set1Area1(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // With 3 plus 3, the phase asks for six cards across slots 1 and 2; slots 3 and 4 are
        // locked with count 0.
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new SetStack(game, owner, 2, 3);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
