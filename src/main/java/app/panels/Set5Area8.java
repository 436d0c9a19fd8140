/*
 * Fills all four PlayerArea slots with SetStacks, of capacity 3, 3, 2 and 2, with no LockedStack.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 5: 2 sets of 3 and 2 sets of 2.
 */
public class Set5Area8 extends PlayerArea {

    public Set5Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new SetStack(game, owner, 1, 3);
        this.secondSlot = new SetStack(game, owner, 2, 3);
        // These 2-card sets take a wild only as the first card, unless a natural card is already
        // in.
        this.thirdSlot = new SetStack(game, owner, 3, 2);
        this.fourthSlot = new SetStack(game, owner, 4, 2);
    }
}
