/*
 * Builds the player area for phase 4 of set 1, where only the first slot is open.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.RunStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 4 of set 1: a run of 7.
 */
public class Set1Area4 extends PlayerArea {

    public Set1Area4(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        // The one run needs seven cards, so slots 2, 3 and 4 all get a LockedStack with count 0.
        this.firstSlot = new RunStack(game, owner, 1, 7);
        this.secondSlot = new LockedStack(game, owner, 2, 0);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
