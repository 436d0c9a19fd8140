package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorRunStack;
import app.pile.SetStack;
import com.dalrenex.facex.game.GameController;

/**
 * Phase 10 of set 5: 3 sets of 2 and a run of 4 in one colour.
 */
public class Set5Area10 extends PlayerArea {

    public Set5Area10(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new SetStack(game, owner, 1, 2);
        this.secondSlot = new SetStack(game, owner, 2, 2);
        this.thirdSlot = new SetStack(game, owner, 3, 2);
        this.fourthSlot = new ColorRunStack(game, owner, 4, 4);
    }
}
