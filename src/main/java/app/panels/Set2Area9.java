/*
 * Sets the PlayerArea slots to a RunStack and a ColorStack, both of capacity 5, with slots three
 * and four at capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import app.pile.RunStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 9 of set 2: a run of 5 and 5 cards of one colour.
 */
public class Set2Area9 extends PlayerArea {

    public Set2Area9(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Matches Set2Area6 except that the ColorStack here has capacity 5 rather than 4.
        this.firstSlot = new RunStack(game, owner, 1, 5);
        this.secondSlot = new ColorStack(game, owner, 2, 5);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
