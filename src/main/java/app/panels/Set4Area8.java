/*
 * Sets one working slot, a ColorRunStack of 6, and LockedStacks of capacity 0 in the other three.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorRunStack;
import app.pile.LockedStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 8 of set 4: a run of 6 in one colour.
 */
public class Set4Area8 extends PlayerArea {

    public Set4Area8(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // ColorRunStack answers isAscending with false and isColorRun with true for its callers.
        this.firstSlot = new ColorRunStack(game, owner, 1, 6);
        this.secondSlot = new LockedStack(game, owner, 2, 0);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
