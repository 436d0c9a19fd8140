/*
 * Builds a player area with two colour stacks and two locked stacks. Slot 1 and slot 2 are colour
 * stacks that take the values 5 and 4, and slots 3 and 4 are locked stacks that both take 0.
 */
package app.panels;

import app.ai.AiPlayer;
import app.pile.ColorStack;
import app.pile.LockedStack;
import com.dalrenex.facex.game.GameController;

public class DualSlotArea extends PlayerArea
{
    public DualSlotArea(final GameController game, final AiPlayer owner, final int index) {
        super(game, owner, index);
        this.firstSlot = new ColorStack(game, owner, 1, 5);
        this.secondSlot = new ColorStack(game, owner, 2, 4);
        this.thirdSlot = new LockedStack(game, owner, 3, 0);
        this.fourthSlot = new LockedStack(game, owner, 4, 0);
    }
}
