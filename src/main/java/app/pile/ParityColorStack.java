/*
 * Stack whose non-wild cards must share both colour and the parity of their rank ordinal, with
 * wilds filling in. Unlike the colour-only stack, an empty stack accepts any card but a skip, a
 * wild included. onCardPlayed pulses the frame, or both side highlights in hit mode, when a card
 * fits. canPlayAt applies the same test after the base hit test, and nextPhaseFor lets a matching
 * hit-mode card rejoin.
 */
package app.pile;

import app.ai.AiPlayer;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

public class ParityColorStack extends CardStack {

	public ParityColorStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 6;
	}

	@Override
	public void onCardPlayed(CardActor card) {
		if (card.getType() == CardRank.SKIP)
			return;

		// The first card sets the colour and parity that later cards must match.
		if (this.cards.size() == 0) {
			this.updateFrame(true);
			return;
		}

		if (card.getType() == CardRank.WILD && this.cards.size() < this.capacity - 1) {
			this.updateFrame(true);
			return;
		}

		CardActor lastNonWild = null;
		for (int i = 0; i < this.cards.size(); i++) {
			if (this.cards.get(i).getType() != CardRank.WILD) {
				lastNonWild = this.cards.get(i);
				break;
			}
		}

		if (lastNonWild == null) {
			if (card.getType() != CardRank.WILD) {
				if (!this.player.isInHitMode()) {
					this.updateFrame(true);
				} else {
					this.updateHighlights(true, true);
				}
			}
			return;
		}

		// Example: against a card of ordinal 3, a same-coloured ordinal 7 fits because both are
		// odd, but ordinal 4 does not.
		boolean shouldHighlightLeft = card.getType() == CardRank.WILD
				|| (lastNonWild.getCardColor() == card.getCardColor()
						&& lastNonWild.getType().ordinal() % 2 == card.getType().ordinal() % 2);

		if (shouldHighlightLeft) {
			if (!this.player.isInHitMode()) {
				this.updateFrame(true);
			} else {
				this.updateHighlights(true, true);
			}

		}

	}

	@Override
	public CardStack nextPhaseFor(CardActor card) {
		if (this.player.isInHitMode()) {
			if (card.getType() == CardRank.WILD) {
				this.active = true;
				return this;
			}

			for (CardActor other : this.cards) {
				if (other.getType() == CardRank.WILD) {
					continue;
				}
				// Any non-wild card matching both colour and parity qualifies.
				if (other.getCardColor() == card.getCardColor()
						&& other.getType().ordinal() % 2 == card.getType().ordinal() % 2) {
					this.active = true;
					return this;
				}
			}
		}

		return null;
	}

	@Override
	public boolean canPlayAt(float stageX, float stageY, CardActor card) {
		boolean isValid = false;
		if (super.canPlayAt(stageX, stageY, card)) {
			if (card.getType() == CardRank.SKIP) {
				return isValid;
			}

			if (this.cards.size() == 0) {
				isValid = true;
				return isValid;
			}
			if (card.getType() == CardRank.WILD && this.cards.size() < this.capacity - 1) {
				isValid = true;
				return isValid;
			}

			CardActor lastNonWild = null;
			for (int i = 0; i < this.cards.size(); i++) {
				if (this.cards.get(i).getType() != CardRank.WILD) {
					lastNonWild = this.cards.get(i);
					break;
				}
			}

			if (lastNonWild == null) {
				isValid = card.getType() != CardRank.WILD;
				return isValid;
			}

			// The ternary wraps the whole || expression, so it yields exactly that expression's
			// value.
			isValid = (card.getType() == CardRank.WILD)
					|| (lastNonWild.getCardColor() == card.getCardColor()
							&& lastNonWild.getType().ordinal() % 2 == card.getType().ordinal() % 2) ? true : false;
		}

		return isValid;
	}

	@Override
	public boolean isParityColor() {
		return true;
	}

}
