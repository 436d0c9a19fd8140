/*
 * Gives only the first slot a capacity, 8, as a ColorStack; slots two to four are LockedStacks of
 * capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 5 of set 2: 8 cards of one colour.
 */
public class Set2Area5 extends PlayerArea {

    /**
     * The slot numbers passed to the stacks run 1 to 4 in field order.
     */
    public Set2Area5(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new ColorStack(game, owner, 1, 8);
        this.secondSlot = new LockedStack(game, owner, 2, 0);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
