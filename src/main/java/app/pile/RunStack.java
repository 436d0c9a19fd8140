/*
 * Stack holding a consecutive run of rank ordinals, where wilds stand for the missing values and
 * the top value must stay below 12. Each method finds the topmost non-wild card and its distance
 * from the top. From those it derives the next value upward and, in hit mode, also the value just
 * below the run. In hit mode the right highlight and active == true mean upward; the left
 * highlight and active == false mean downward. canPlayAt reads active straight after the base hit
 * test has set it.
 */
package app.pile;

import app.ai.AiPlayer;
import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

public class RunStack extends CardStack {

	public RunStack(GameController game, AiPlayer player, int slot, int capacity) {
		super(game, player, slot, capacity);
		this.textKey = 2;
	}

	@Override
	public boolean isAscending() {
		return true;
	}

	@Override
	public void onCardPlayed(CardActor card) {

		if (card.getType() == CardRank.SKIP)
			return;

		// Walk back from the top; relationship counts the cards up to and including the last non-wild one
		CardActor lastNonWild = null;
		int relationship = 0;
		for (int i = this.cards.size() - 1; i >= 0; i--) {
			relationship += 1;
			if (this.cards.get(i).getType() != CardRank.WILD) {
				lastNonWild = this.cards.get(i);
				break;
			}
		}

		// No non-wild card means the stack is empty or all wilds, and relationship equals the card
		// count.
		if (lastNonWild == null) {

			if (card.getType() == CardRank.WILD) {
				if (this.cards.size() >= this.capacity - 1) {
					return;
				}

			} else {

				if (this.player.isInHitMode()) {
					// A card of ordinal o above s wilds makes them o - s to o - 1, so o >= s keeps
					// them at 0 or more. A card below them makes them o + 1 to o + s, so o < 12 -
					// s keeps them under 12.
					if (card.getType().ordinal() >= relationship) {
						this.updateHighlights(false, true);
					} else if (card.getType().ordinal() < 12 - relationship) {
						this.updateHighlights(true, false);
					}
					return;
				} else if (card.getType().ordinal() < relationship) {
					return;
				}

			}
			this.updateFrame(true);
			return;
		}

		// Example: ordinals [3, wild, wild] give relationship 3, so upward needs 3 + 3 = 6. The
		// non-wild card sits at index size - relationship = 0, so downward needs 3 - 1 = 2.
		if (this.player.isInHitMode()) {
			if (card.getType() == CardRank.WILD) {
				// The upward slot must stay below ordinal 12, and the downward slot must stay
				// at 0 or above.
				boolean shouldHighlightLeft = (lastNonWild.getType().ordinal() + relationship) < 12;
				boolean shouldHighlightRight = (lastNonWild.getType().ordinal()
						- (this.cards.size() - relationship + 1)) >= 0;
				// The upward test drives the right highlight and the downward test the left,
				// matching the directions canPlayAt reads from active.
				this.updateHighlights(shouldHighlightRight, shouldHighlightLeft);

			} else if (card.getType().ordinal() == (lastNonWild.getType().ordinal() + relationship)) {
				this.updateHighlights(false, true);
			} else if (card.getType().ordinal() == lastNonWild.getType().ordinal()
					- (this.cards.size() - relationship + 1)) {
				this.updateHighlights(true, false);
			}
		} else {

			if (card.getType() == CardRank.WILD) {
				if ((lastNonWild.getType().ordinal() + relationship) < 12) {
					this.updateFrame(true);
				}
			} else if (card.getType().ordinal() == (lastNonWild.getType().ordinal() + relationship)) {
				this.updateFrame(true);
			}
		}
	}

	@Override
	public CardStack nextPhaseFor(CardActor card) {
		if (this.player.isInHitMode()) {
			CardActor lastNonWild = null;
			int relationship = 0;
			for (int i = this.cards.size() - 1; i >= 0; i--) {
				relationship += 1;
				if (this.cards.get(i).getType() != CardRank.WILD) {
					lastNonWild = this.cards.get(i);
					break;
				}
			}

			// These checks read lastNonWild, so this path expects the stack to hold a non-wild
			// card. A wild prefers upward and falls back to downward.
			if (card.getType() == CardRank.WILD) {
				if ((lastNonWild.getType().ordinal() + relationship) < 12) {
					this.active = true;
					return this;
				} else if ((lastNonWild.getType().ordinal() - (this.cards.size() - relationship + 1)) >= 0) {
					this.active = false;
					return this;
				}

			} else if (card.getType().ordinal() == (lastNonWild.getType().ordinal() + relationship)) {
				this.active = true;
				return this;
			} else if (card.getType().ordinal() == lastNonWild.getType().ordinal()
					- (this.cards.size() - relationship + 1)) {
				this.active = false;
				return this;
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

			CardActor lastNonWild = null;
			int relationship = 0;
			for (int i = this.cards.size() - 1; i >= 0; i--) {
				relationship += 1;
				if (this.cards.get(i).getType() != CardRank.WILD) {
					lastNonWild = this.cards.get(i);
					break;
				}
			}

			if (lastNonWild == null) {

				if (card.getType() == CardRank.WILD) {
					isValid = this.cards.size() < this.capacity - 1;

				} else {

					if (this.player.isInHitMode()) {
						isValid = (this.isActive() && card.getType().ordinal() >= relationship)
								|| (!this.isActive() && card.getType().ordinal() < 12 - relationship);
					} else {
						isValid = card.getType().ordinal() >= relationship;
					}
				}

				return isValid;
			}

			if (this.player.isInHitMode()) {
				if (card.getType() == CardRank.WILD) {
					isValid = (this.isActive() && ((lastNonWild.getType().ordinal() + relationship) < 12))
							|| (!this.isActive()
									&& (lastNonWild.getType().ordinal() - (this.cards.size() - relationship + 1)) >= 0);
				} else {
					isValid = (this.isActive()
							&& card.getType().ordinal() == (lastNonWild.getType().ordinal() + relationship))
							|| (!this.isActive()
									&& card.getType().ordinal() == lastNonWild.getType().ordinal()
											- (this.cards.size() - relationship + 1));
				}
			} else {
				if (card.getType() == CardRank.WILD) {
					isValid = (lastNonWild.getType().ordinal() + relationship) < 12;
				} else {
					isValid = card.getType().ordinal() == (lastNonWild.getType().ordinal() + relationship) ? true
							: false;
				}
			}

		}

		return isValid;
	}

}
