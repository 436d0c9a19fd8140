package app.pile;

import app.ai.AiPlayer;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

/**
 * A run of consecutive rank ordinals in one colour; wilds fill positions of any colour.
 */
public class ColorRunStack extends RunStack {

	public ColorRunStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 4;
	}

	@Override
	public boolean isAscending() {
		return false;
	}

	@Override
	public boolean isColorRun() {
		return true;
	}

	// A natural card must have the colour of the natural cards already in the run.
	private boolean matchesColor(CardActor card) {
		if (card.getType() == CardRank.WILD) {
			return true;
		}
		for (CardActor other : this.cards) {
			if (other.getType() != CardRank.WILD) {
				return other.getCardColor() == card.getCardColor();
			}
		}
		return true;
	}

	@Override
	public void onCardPlayed(CardActor card) {
		if (matchesColor(card)) {
			super.onCardPlayed(card);
		}
	}

	@Override
	public CardStack nextPhaseFor(CardActor card) {
		return matchesColor(card) ? super.nextPhaseFor(card) : null;
	}

	@Override
	public boolean canPlayAt(float stageX, float stageY, CardActor card) {
		return matchesColor(card) && super.canPlayAt(stageX, stageY, card);
	}

}
