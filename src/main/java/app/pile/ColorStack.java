/*
 * Stack whose non-wild cards must all share one colour, with wilds filling in. onCardPlayed
 * signals a fitting card by pulsing the frame, or both side highlights in hit mode. canPlayAt
 * applies the same test after the base hit test. nextPhaseFor lets a hit-mode card rejoin this
 * stack.
 */
package app.pile;

import app.ai.AiPlayer;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

public class ColorStack extends CardStack {

	public ColorStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 3;
	}

	@Override
	public boolean isSingleColor() {
		return true;
	}

	@Override
	public void onCardPlayed(CardActor card) {
		if (card.getType() == CardRank.SKIP)
			return;

		if (card.getType() == CardRank.WILD && this.cards.size() < this.capacity - 1) {
			this.updateFrame(true);
			return;
		}

		// Colour is compared with the lowest-index non-wild card, since every non-wild card here
		// shares its colour.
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

		boolean shouldHighlightLeft = card.getType() == CardRank.WILD
				|| lastNonWild.getCardColor() == card.getCardColor();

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

			// Any non-wild card of the same colour is enough; wilds are skipped because their
			// colour is not compared.
			for (CardActor other : this.cards) {
				if (other.getType() == CardRank.WILD) {
					continue;
				}
				if (other.getCardColor() == card.getCardColor()) {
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
		// The base hit test runs first and also sets active.
		if (super.canPlayAt(stageX, stageY, card)) {
			if (card.getType() == CardRank.SKIP) {
				return false;
			}

			// A wild is accepted early while at least two places remain. Otherwise it needs a
			// non-wild card already present, so a capacity-4 stack holding three wilds rejects a
			// fourth.
			if (card.getType() == CardRank.WILD && this.cards.size() < this.capacity - 1) {
				return true;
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

			isValid = card.getType() == CardRank.WILD || lastNonWild.getCardColor() == card.getCardColor();
		}

		return isValid;
	}

}
