/*
 * Sets the PlayerArea slots to two ColorStacks of capacity 4, with capacity 0 in slots three and
 * four.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 2 of set 2: 2 groups of 4 cards of one colour.
 */
public class Set2Area2 extends PlayerArea {

    /**
     * The third argument repeats the slot's own number, 1 to 4, in step with the field it is
     * stored in.
     */
    public Set2Area2(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new ColorStack(game, owner, 1, 4);
        this.secondSlot = new ColorStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
