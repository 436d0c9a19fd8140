/*
 * Stack that rejects every drop and, being drawless, skips the label strip in the base draw; all
 * else comes from the base stack.
 */
package app.pile;

import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import app.ai.AiPlayer;

public class LockedStack extends CardStack {

	public LockedStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 0;
	}

	@Override
	public boolean canPlayAt(float stageX, float stageY, CardActor card) {
		return false;
	}

	@Override
	public boolean isDrawless() {
		return true;
	}

}
