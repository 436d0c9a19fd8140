package app.panels;

import app.ai.AiPlayer;
import app.pile.LockedStack;
import app.pile.ParityColorStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 7 of set 3: 5 cards of one colour all even or all odd.
 */
public class Set3Area7 extends PlayerArea {

    public Set3Area7(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new ParityColorStack(game, owner, 1, 5);
        this.secondSlot = new LockedStack(game, owner, 2, 0);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
