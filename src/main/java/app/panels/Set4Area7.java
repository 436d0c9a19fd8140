package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorRunStack;
import app.pile.LockedStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 4: a set of 4 and a run of 4 in one colour.
 */
public class Set4Area7 extends PlayerArea {

    public Set4Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new SetStack(game, owner, 1, 4);
        this.secondSlot = new ColorRunStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
