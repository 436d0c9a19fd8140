/*
 * Sets the PlayerArea slots to a SetStack of 4 and a ColorStack of 5; slots three and four get
 * capacity 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 2: a set of 4 and 5 cards of one colour.
 */
public class Set2Area7 extends PlayerArea {

    public Set2Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // Before any natural card, this SetStack takes at most three wilds, which is capacity 4
        // minus one.
        this.firstSlot = new SetStack(game, owner, 1, 4);
        this.secondSlot = new ColorStack(game, owner, 2, 5);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
