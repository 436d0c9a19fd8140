package app.pile;

import app.ai.AiPlayer;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

/**
 * Accepts cards of the stack's rank; wilds stand in for any rank, but a set needs one natural card.
 */
public class SetStack extends CardStack {

	public SetStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 1;
	}

	@Override
	public boolean isSet() {
		return true;
	}

	// The first natural card gives the set's rank, or null while the stack holds only wilds.
	private CardActor firstNatural() {
		for (CardActor other : this.cards) {
			if (other.getType() != CardRank.WILD) {
				return other;
			}
		}
		return null;
	}

	// Whether the card may join: a wild while capacity - 1 cards are not yet reached, a natural
	// card of the set's rank, or any natural card on an empty or all-wild stack.
	private boolean accepts(CardActor card) {
		if (card.getType() == CardRank.SKIP) {
			return false;
		}
		CardActor natural = firstNatural();
		if (card.getType() == CardRank.WILD) {
			return natural != null || this.cards.size() < this.capacity - 1;
		}
		return natural == null || natural.getType() == card.getType();
	}

	@Override
	public void onCardPlayed(CardActor card) {
		if (accepts(card)) {
			if (!this.player.isInHitMode()) {
				this.updateFrame(true);
			} else {
				this.updateHighlights(true, true);
			}
		}
	}

	@Override
	public CardStack nextPhaseFor(CardActor card) {
		if (this.player.isInHitMode() && firstNatural() != null && accepts(card)) {
			this.active = true;
			return this;
		}
		return null;
	}

	@Override
	public boolean canPlayAt(float stageX, float stageY, CardActor card) {
		return super.canPlayAt(stageX, stageY, card) && accepts(card);
	}

}
