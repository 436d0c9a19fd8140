/*
 * Sets the four PlayerArea slots to stacks of fixed kinds and capacities.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 1 of set 2: a set of 3 and 4 cards of one colour.
 */
public class Set2Area1 extends PlayerArea {

    public Set2Area1(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // At capacity 3, a third wild is refused until a natural card is in, since wilds pass only
        // below capacity minus one.
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new ColorStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
