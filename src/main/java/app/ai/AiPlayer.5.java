/*
 * Decides how an AI player melds and discards from its hand of CardActor cards. Each routine reads
 * meld slot sizes from playerArea and tallies the ranks in hand into the shared scratch arrays
 * rankCounts and rankSeen. It then picks ranks or a run that, with wild cards, cover those sizes.
 * arrangeMelds and arrangeThreeMelds return one card list per meld slot, in slot order, or null
 * when the hand cannot fill them. pickDiscard and isSafeDiscard choose or judge a face card to
 * give up, asking game about the next player. Every pass refills the scratch arrays first, so
 * these routines must not run interleaved on one instance.
 */
package app.ai;

import app.cards.CardRank;
import app.graphics.Atlas;
import app.panels.PlayerArea;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import java.util.ArrayList;

public class AiPlayer extends b_2 {
    protected Atlas canvas;
    protected PlayerArea playerArea;
    /**
     * Supplies the current and next non-skipped player and the canBeHit check that pickDiscard
     * uses to hold back cards while the next player is throwing.
     */
    protected GameController game;
    /**
     * The cards every routine here iterates; each routine only reads it and never changes it.
     */
    protected ArrayList<CardActor> hand;
    private String label;
    /**
     * Scratch array indexed by rank ordinal, read at indices 0 to 11. It holds face-rank counts in
     * some passes and per-window distinct counts in others, so its meaning depends on the last
     * fill.
     */
    private final int[] rankCounts;
    /**
     * Scratch array indexed by rank ordinal, used as a seen-once flag per rank inside a window,
     * and in arrangeMelds first as a face-rank count.
     */
    private final int[] rankSeen;

    /**
     * Arranges the hand into three same-rank groups for the first three meld slots and a
     * same-colour run for the fourth, filling gaps with wild cards.
     * Tries every colour and run start and keeps the best score; returns null if no arrangement fits.
     */
    private ArrayList<ArrayList<CardActor>> arrangeMelds() {
        int meld0Size = this.playerArea.getMeldSlot(0).getSize();
        int meld1Size = this.playerArea.getMeldSlot(1).getSize();
        int meld2Size = this.playerArea.getMeldSlot(2).getSize();
        int meld3Size = this.playerArea.getMeldSlot(3).getSize();
        int wildCount = this.countWildCards();

        // Early exit: at least one face rank must reach the first slot's size with wilds added.
        // For example, with a size of 3 and 1 wild, a rank held twice passes.
        this.fillTwelve(this.rankSeen, 0);
        this.countFaceRanks(this.rankSeen);
        boolean hasFaceRank = false;
        for (int i = 0; i < 12; i++) {
            if (this.rankSeen[i] > 0 && this.rankSeen[i] + wildCount >= meld0Size) {
                hasFaceRank = true;
                break;
            }
        }
        if (!hasFaceRank) {
            return null;
        }

        int bestScore = -1;
        int bestRankA = -1;
        int bestRankB = -1;
        int bestRankC = -1;
        int bestRunColorIdx = -1;
        int bestRunStart = -1;

        for (int colorIdx = 0; colorIdx < 4; colorIdx++) {
            // runMin ranges from 0 to 12 - meld3Size, so every run window stays inside ordinals 0
            // to 11. With meld3Size 4, the windows are [0,3] up to [8,11].
            for (int start = 1; start <= 12 - meld3Size + 1; start++) {
                this.fillTwelve(this.rankSeen, 0);
                int runMin = start - 1;
                int runMax = runMin + meld3Size - 1;
                ArrayList<CardActor> leftover = new ArrayList<>();
                int runUnique = 0;
                for (CardActor card : this.hand) {
                    int ord = card.getType().ordinal();
                    // A card of this colour inside the window counts once for its rank. Further
                    // copies of that rank and colour increment nothing and are not added to
                    // leftover either, so they drop out of the group counts.
                    if (ord >= runMin && ord <= runMax && card.getCardColor().ordinal() == colorIdx) {
                        if (this.rankSeen[ord] == 0) {
                            this.rankSeen[ord] = 1;
                            runUnique++;
                        }
                    } else {
                        leftover.add(card);
                    }
                }

                // Face cards not taken by the run are counted per rank, and three ranks are then
                // picked one after another, each excluding those already chosen.
                this.fillTwelve(this.rankCounts, 0);
                for (CardActor card : leftover) {
                    if (card.isFaceCard()) {
                        this.rankCounts[card.getType().ordinal()]++;
                    }
                }
                ArrayList<Integer> used = new ArrayList<>();
                int r0 = this.pickMaxRankExcluding(used);
                used.add(r0);
                int r1 = this.pickMaxRankExcluding(used);
                used.add(r1);
                int r2 = this.pickMaxRankExcluding(used);
                used.add(r2);

                // Three layouts are scored: score0 puts all three groups on r0, score1 puts the
                // first two on r0 and the third on r1, and score2 gives each group its own rank.
                // Example with sizes 3,3,3,4, one wild, runUnique 3 and counts r0=5, r1=2, r2=1:
                // score0=9, score1=11, score2=10.
                int score0 = runUnique + Math.min(this.rankCounts[r0], meld0Size + meld1Size + meld2Size) + wildCount;
                int score1 = runUnique + Math.min(this.rankCounts[r0], meld0Size + meld1Size) + Math.min(this.rankCounts[r1], meld2Size) + wildCount;
                int score2 = runUnique + Math.min(this.rankCounts[r0], meld0Size) + Math.min(this.rankCounts[r1], meld1Size) + Math.min(this.rankCounts[r2], meld2Size) + wildCount;
                int best = Math.max(Math.max(score0, score1), score2);

                // A layout is accepted only if it is the top score, the run holds at least one
                // real card, the ranks it uses have enough copies, and the score covers all four
                // slot sizes. In the example above, 11 falls short of 13, so nothing is kept.
                if (best == score0 && runUnique > 0 && this.rankCounts[r0] >= 3 && score0 >= meld0Size + meld1Size + meld2Size + meld3Size) {
                    if (score0 > bestScore) {
                        bestScore = score0;
                        bestRankA = r0;
                        bestRankB = r0;
                        bestRankC = r0;
                        bestRunColorIdx = colorIdx;
                        bestRunStart = runMin;
                    }
                } else if (best == score1 && runUnique > 0 && this.rankCounts[r0] >= 2 && this.rankCounts[r1] > 0 && score1 >= meld0Size + meld1Size + meld2Size + meld3Size) {
                    if (score0 > bestScore) {
                        bestScore = score1;
                        bestRankA = r0;
                        bestRankB = r0;
                        bestRankC = r1;
                        bestRunColorIdx = colorIdx;
                        bestRunStart = runMin;
                    }
                } else if (best == score2 && runUnique > 0 && this.rankCounts[r0] > 0 && this.rankCounts[r1] > 0 && this.rankCounts[r2] > 0 && score2 >= meld0Size + meld1Size + meld2Size + meld3Size && score0 > bestScore) {
                    bestScore = score2;
                    bestRankA = r0;
                    bestRankB = r1;
                    bestRankC = r2;
                    bestRunColorIdx = colorIdx;
                    bestRunStart = runMin;
                }
            }
        }

        // No colour or start produced an accepted layout.
        if (bestScore == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> result = new ArrayList<>(4);
        ArrayList<CardActor> meld0 = new ArrayList<>(meld0Size);
        ArrayList<CardActor> meld1 = new ArrayList<>(meld1Size);
        ArrayList<CardActor> meld2 = new ArrayList<>(meld2Size);
        ArrayList<CardActor> meld3 = new ArrayList<>(meld3Size);
        result.add(meld0);
        result.add(meld1);
        result.add(meld2);
        result.add(meld3);
        // Each slot list is pre-filled with null so cards can be placed by index with set; a null
        // marks a slot still waiting for a card.
        for (int i = 0; i < meld0Size; i++) {
            meld0.add(null);
        }
        for (int i = 0; i < meld1Size; i++) {
            meld1.add(null);
        }
        for (int i = 0; i < meld2Size; i++) {
            meld2.add(null);
        }
        for (int i = 0; i < meld3Size; i++) {
            meld3.add(null);
        }

        int runEnd = bestRunStart + meld3Size - 1;
        ArrayList<CardActor> remaining = new ArrayList<>();
        for (CardActor card : this.hand) {
            // A run card goes to the position of its ordinal minus the run start. A second copy of
            // a rank already placed falls into remaining instead.
            if (card.getType().ordinal() >= bestRunStart && card.getType().ordinal() <= runEnd
                && card.getCardColor().ordinal() == bestRunColorIdx && meld3.get(card.getType().ordinal() - bestRunStart) == null) {
                meld3.set(card.getType().ordinal() - bestRunStart, card);
            } else {
                remaining.add(card);
            }
        }

        int m0 = 0;
        int m1 = 0;
        int m2 = 0;
        // The chosen ranks form one of three patterns: one rank for all groups, one rank for the
        // first two groups with another for the third, or three distinct ranks.
        if (bestRankA == bestRankB) {
            if (bestRankA == bestRankC) {
                for (CardActor card : remaining) {
                    if (card.getType().ordinal() == bestRankA) {
                        if (m0 < meld0Size) {
                            meld0.set(m0, card);
                            m0++;
                        } else if (m1 < meld1Size) {
                            meld1.set(m1, card);
                            m1++;
                        } else if (m2 < meld2Size) {
                            meld2.set(m2, card);
                            m2++;
                        }
                    }
                }
                // If meld1 received no real card, the last card placed in meld0 is copied across.
                // m0 is stepped back so the wild fill below writes over that meld0 slot.
                if (m1 == 0) {
                    meld1.set(m1, meld0.get(--m0));
                    m1++;
                }
                if (m2 == 0) {
                    // meld2 takes its card from meld0 when meld0 still holds more than one,
                    // otherwise from meld1.
                    if (m0 > 1) {
                        meld2.set(m2, meld0.get(--m0));
                    } else {
                        meld2.set(m2, meld1.get(--m1));
                    }
                    m2++;
                }
            } else {
                for (CardActor card : remaining) {
                    if (card.getType().ordinal() == bestRankA) {
                        if (m0 < meld0Size) {
                            meld0.set(m0, card);
                            m0++;
                        } else if (m1 < meld1Size) {
                            meld1.set(m1, card);
                            m1++;
                        }
                    } else if (card.getType().ordinal() == bestRankC && m2 < meld2Size) {
                        meld2.set(m2, card);
                        m2++;
                    }
                }
                // In the two-rank pattern only meld1 can end up without a real card, since meld2
                // is filled from its own rank.
                if (m1 == 0) {
                    meld1.set(m1, meld0.get(--m0));
                    m1++;
                }
            }
        } else {
            for (CardActor card : remaining) {
                if (card.getType().ordinal() == bestRankA) {
                    if (m0 < meld0Size) {
                        meld0.set(m0, card);
                        m0++;
                    }
                } else if (card.getType().ordinal() == bestRankB) {
                    if (m1 < meld1Size) {
                        meld1.set(m1, card);
                        m1++;
                    }
                } else if (card.getType().ordinal() == bestRankC && m2 < meld2Size) {
                    meld2.set(m2, card);
                    m2++;
                }
            }
        }

        // Wilds top up meld0, then meld1, then meld2 at their current fill counters. Any wilds
        // left over are kept in hand order for the run.
        ArrayList<CardActor> excessWilds = new ArrayList<>();
        for (CardActor card : remaining) {
            if (card.getType() == CardRank.WILD) {
                if (m0 < meld0Size) {
                    meld0.set(m0, card);
                    m0++;
                } else if (m1 < meld1Size) {
                    meld1.set(m1, card);
                    m1++;
                } else if (m2 < meld2Size) {
                    meld2.set(m2, card);
                    m2++;
                } else {
                    excessWilds.add(card);
                }
            }
        }
        int wildIdx = 0;
        // Every run position still null takes the next excess wild in order.
        for (int i = 0; i < meld3.size(); i++) {
            if (meld3.get(i) == null) {
                meld3.set(i, excessWilds.get(wildIdx));
                wildIdx++;
            }
        }

        return result;
    }

    /**
     * Returns true if the card's rank is the single most frequent face rank in the hand;
     * a tie for the highest count gives false.
     */
    private boolean isSafeDiscard(CardActor card) {
        // Counts face ranks afresh, so any earlier contents of rankCounts are discarded.
        this.fillTwelve(this.rankCounts, 0);
        this.countFaceRanks(this.rankCounts);

        // maxRank ends on the lowest ordinal with the highest count, because only a strictly
        // larger count moves it.
        int maxRank = 0;
        for (int i = 0; i < 12; i++) {
            if (this.rankCounts[i] > this.rankCounts[maxRank]) {
                maxRank = i;
            }
        }

        // Counts how many ranks share that top count. With an empty tally all 12 ranks tie at 0,
        // so the result is false.
        int numberOfMaxRanks = 0;
        for (int i = 0; i < 12; i++) {
            if (this.rankCounts[i] == this.rankCounts[maxRank]) {
                numberOfMaxRanks++;
            }
        }

        // The result is true only when exactly one rank has the top count and the card has that
        // rank. Counts of 3 for ranks 2 and 5 give false for every card.
        return (numberOfMaxRanks > 1 ? (Boolean) false : (card.getType().ordinal() != maxRank ? (Boolean) false : (Boolean) true));
    }

    /**
     * Selects a face card to discard from the hand.
     * First takes a card whose rank is held more than twice; otherwise a card outside the best
     * pair of sequences. Cards that canBeHit reports are skipped while the next player is throwing.
     */
    private CardActor pickDiscard() {
        // Used by both passes below: while this player is throwing, any card for which canBeHit
        // returns non-null is passed over.
        AiPlayer nextPlayer = this.game.getNextNonSkippedPlayer(this.game.getCurrentPlayer());

        // First pass: the first face card in hand order whose rank is held at least three times is
        // discarded, unless it is held back as above.
        this.fillTwelve(this.rankCounts, 0);
        this.countFaceRanks(this.rankCounts);
        for (CardActor card : this.hand) {
            if (card.isFaceCard() && this.rankCounts[card.getType().ordinal()] > 2) {
                if (nextPlayer.isThrowing() && this.game.canBeHit(card) != null) {
                    continue;
                }
                return card;
            }
        }

        // For each window of sequenceLength ranks, count the distinct ranks held
        int sequenceLength = this.playerArea.getMeldSlot(0).getSize();
        // Filling with -1 marks ordinals that begin no window, so the collection step below only
        // matches real window starts. If no window holds a card, longestSequence stays -1 and only
        // those unmarked ordinals are collected.
        this.fillTwelve(this.rankCounts, -1);
        int longestSequence = -1;
        for (int start = 1; start <= 12 - sequenceLength + 1; ++start) {
            this.fillTwelve(this.rankSeen, 0);

            int sequenceStart = start - 1;
            int sequenceEnd = sequenceStart + sequenceLength - 1;

            int sequenceFound = 0;
            for (CardActor card : this.hand) {
                int ordinal = card.getType().ordinal();
                if (ordinal < sequenceStart || ordinal > sequenceEnd) {
                    continue;
                }
                if (this.rankSeen[card.getType().ordinal()] == 0) {
                    this.rankSeen[card.getType().ordinal()] = 1;
                    ++sequenceFound;
                }
            }
            // rankCounts now stores, for each window start, the number of distinct ranks in that
            // window, not a per-rank tally.
            this.rankCounts[sequenceStart] = sequenceFound;
            if (sequenceFound > 0 && sequenceFound > longestSequence) {
                longestSequence = sequenceFound;
            }
        }

        // Collect every window start that reaches the longest count
        ArrayList<Integer> longestSequenceStartOrdinals = new ArrayList<>();
        for (int i = 0; i < 12; ++i) {
            if (this.rankCounts[i] != longestSequence) {
                continue;
            }
            longestSequenceStartOrdinals.add(i);
        }

        // The second window's length is the meld1 slot size, while the first window's length comes
        // from meld0.
        int offMeldLength = this.playerArea.getMeldSlot(1).getSize();
        int alternateSequenceStart = -1;
        int secondSequenceStart = -1;
        int alternateSequenceCount = -1;
        for (Integer ordinal : longestSequenceStartOrdinals) { // Check alternate sequences
            int start = ordinal;
            int longestSequenceStart = start;
            int longestSequenceEnd = longestSequenceStart + sequenceLength - 1;

            // toArrange keeps one card per rank inside the chosen window. Cards outside it, and
            // repeat copies inside it, go to leftover and are the only cards searched for the
            // second window.
            ArrayList<CardActor> toArrange = new ArrayList<>(sequenceLength);
            ArrayList<CardActor> leftover = new ArrayList<>();
            for (int i = 0; i < sequenceLength; ++i) {
                toArrange.add(null);
            }

            for (CardActor card : this.hand) {
                int ordinal2 = card.getType().ordinal();
                if (ordinal2 < longestSequenceStart || ordinal2 > longestSequenceEnd) {
                    leftover.add(card);
                    continue;
                }
                int index = ordinal2 - longestSequenceStart;
                if (toArrange.get(index) == null) {
                    toArrange.set(index, card);
                } else {
                    leftover.add(card);
                }
            }

            // alternateSequenceCount is not reset for each candidate. Because the test is strictly
            // greater, the first pairing of main window and second window to reach the highest
            // leftover count is kept across all candidates.
            this.fillTwelve(this.rankCounts, -1);
            for (int secondStart = 1; secondStart <= 12 - offMeldLength + 1; ++secondStart) {
                this.fillTwelve(this.rankSeen, 0);

                int sequenceStart = secondStart - 1;
                int sequenceEnd = sequenceStart + offMeldLength - 1;

                int sequenceFound = 0;
                for (CardActor card : leftover) {
                    int ordinal2 = card.getType().ordinal();
                    if (ordinal2 < sequenceStart || ordinal2 > sequenceEnd) {
                        continue;
                    }
                    if (this.rankSeen[card.getType().ordinal()] == 0) {
                        this.rankSeen[card.getType().ordinal()] = 1;
                        ++sequenceFound;
                    }
                }
                this.rankCounts[sequenceStart] = sequenceFound;
                if (sequenceFound > 0 && sequenceFound > alternateSequenceCount) {
                    secondSequenceStart = sequenceStart;
                    alternateSequenceCount = sequenceFound;
                    alternateSequenceStart = longestSequenceStart;
                }
            }
        }

        // From here sequenceLength holds the last ordinal of the chosen main window. For example,
        // a start of 3 and a length of 4 give 6.
        sequenceLength = alternateSequenceStart + sequenceLength - 1;
        int secondSequenceEnd = offMeldLength + secondSequenceStart - 1;
        // The discard is the first face card in hand order that lies in neither protected window
        // and is not held back by the canBeHit check.
        for (CardActor card : this.hand) {
            if (!card.isFaceCard()) {
                continue;
            }
            int ordinal = card.getType().ordinal();
            if ((ordinal >= alternateSequenceStart && ordinal <= sequenceLength)
                || (ordinal >= secondSequenceStart && ordinal <= secondSequenceEnd)) {
                continue;
            }
            if (nextPlayer.isThrowing() && this.game.canBeHit(card) != null) {
                continue;
            }
            return card;
        }

        // Every face card was protected or held back, or the hand holds no face card.
        return null;
    }

    /**
     * Arranges the hand into three same-rank groups sized by the first three meld slots,
     * filling gaps with wild cards.
     * Returns null if no arrangement fits.
     */
    private ArrayList<ArrayList<CardActor>> arrangeThreeMelds() {
        int meld0Size = this.playerArea.getMeldSlot(0).getSize();
        int meld1Size = this.playerArea.getMeldSlot(1).getSize();
        int meld2Size = this.playerArea.getMeldSlot(2).getSize();
        int wildCount = this.countWildCards();

        // Three ranks are picked from the face-rank counts, each excluding those already chosen.
        // The tests below then decide which rank fills each slot.
        this.fillTwelve(this.rankCounts, 0);
        this.countFaceRanks(this.rankCounts);

        ArrayList<Integer> used = new ArrayList<>();
        int r0 = this.pickMaxRankExcluding(used);
        used.add(r0);
        int r1 = this.pickMaxRankExcluding(used);
        used.add(r1);
        int r2 = this.pickMaxRankExcluding(used);
        used.add(r2);

        // A rank held at least three times that, with wilds, covers all three slots supplies all
        // three groups. Afterwards r1 equals r0, so the next two tests are skipped.
        if (this.rankCounts[r0] >= 3 && this.rankCounts[r0] + wildCount >= meld0Size + meld1Size + meld2Size) {
            r1 = r0;
            r2 = r0;
        }
        // This layout puts r0 in meld0 and meld1 and r1 in meld2. Example with sizes 3,3,3, one
        // wild and counts r0=5, r1=3: min(5,6)+min(3,3)+1=9, which covers 9, so r2 takes r1 and r1
        // becomes r0.
        if (r0 != r1 && this.rankCounts[r0] >= 2 && this.rankCounts[r1] > 0 && Math.min(this.rankCounts[r0], meld0Size + meld1Size) + Math.min(this.rankCounts[r1], meld2Size) + wildCount >= meld0Size + meld1Size + meld2Size) {
            r2 = r1;
            r1 = r0;
        }
        // This layout puts r0 in meld0 and meld2 and r1 in meld1, so r2 becomes r0. It is tried
        // only if the layout above did not apply.
        if (r0 != r1 && this.rankCounts[r0] >= 2 && this.rankCounts[r1] > 0 && Math.min(this.rankCounts[r0], meld0Size + meld2Size) + Math.min(this.rankCounts[r1], meld1Size) + wildCount >= meld0Size + meld1Size + meld2Size) {
            r2 = r0;
        }
        // Only when all three ranks stay distinct, each must have at least one card, and the
        // capped counts plus wilds must reach the total size. Otherwise the method returns null.
        if (r0 != r1 && r0 != r2 && (this.rankCounts[r0] <= 0 || this.rankCounts[r1] <= 0 || this.rankCounts[r2] <= 0 || Math.min(this.rankCounts[r0], meld0Size) + Math.min(this.rankCounts[r1], meld1Size) + Math.min(this.rankCounts[r2], meld2Size) + wildCount < meld0Size + meld1Size + meld2Size)) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> result = new ArrayList<>(3);
        ArrayList<CardActor> meld0 = new ArrayList<>(meld0Size);
        ArrayList<CardActor> meld1 = new ArrayList<>(meld1Size);
        ArrayList<CardActor> meld2 = new ArrayList<>(meld2Size);
        result.add(meld0);
        result.add(meld1);
        result.add(meld2);
        for (int i = 0; i < meld0Size; i++) {
            meld0.add(null);
        }
        for (int i = 0; i < meld1Size; i++) {
            meld1.add(null);
        }
        for (int i = 0; i < meld2Size; i++) {
            meld2.add(null);
        }

        int m0 = 0;
        int m1 = 0;
        int m2 = 0;
        // One rank for all groups: copies fill meld0, then meld1, then meld2. Any group left empty
        // borrows a card as in arrangeMelds, and wilds then top up the groups in slot order.
        if (r0 == r1 && r0 == r2) {
            for (CardActor card : this.hand) {
                if (card.getType().ordinal() == r0) {
                    if (m0 < meld0Size) {
                        meld0.set(m0, card);
                        m0++;
                    } else if (m1 < meld1Size) {
                        meld1.set(m1, card);
                        m1++;
                    } else if (m2 < meld2Size) {
                        meld2.set(m2, card);
                        m2++;
                    }
                }
            }
            if (m1 == 0) {
                meld1.set(m1, meld0.get(--m0));
                m1++;
            }
            if (m2 == 0) {
                if (m0 > 1) {
                    meld2.set(m2, meld0.get(--m0));
                } else {
                    meld2.set(m2, meld1.get(--m1));
                }
                m2++;
            }
            for (CardActor card : this.hand) {
                if (card.getType() != CardRank.WILD) {
                    continue;
                }
                if (m0 < meld0Size) {
                    meld0.set(m0, card);
                    m0++;
                } else if (m1 < meld1Size) {
                    meld1.set(m1, card);
                    m1++;
                } else if (m2 < meld2Size) {
                    meld2.set(m2, card);
                    m2++;
                }
            }
        } else if (r0 == r1) {
            for (CardActor card : this.hand) {
                if (card.getType().ordinal() == r0) {
                    if (m0 < meld0Size) {
                        meld0.set(m0, card);
                        m0++;
                    } else if (m1 < meld1Size) {
                        meld1.set(m1, card);
                        m1++;
                    }
                } else if (card.getType().ordinal() == r2 && m2 < meld2Size) {
                    meld2.set(m2, card);
                    m2++;
                }
            }
            if (m1 == 0) {
                meld1.set(m1, meld0.get(--m0));
                m1++;
            }
            for (CardActor card : this.hand) {
                if (card.getType() != CardRank.WILD) {
                    continue;
                }
                if (m0 < meld0Size) {
                    meld0.set(m0, card);
                    m0++;
                } else if (m1 < meld1Size) {
                    meld1.set(m1, card);
                    m1++;
                } else if (m2 < meld2Size) {
                    meld2.set(m2, card);
                    m2++;
                }
            }
        } else if (r0 == r2) {
            for (CardActor card : this.hand) {
                if (card.getType().ordinal() == r0) {
                    if (m0 < meld0Size) {
                        meld0.set(m0, card);
                        m0++;
                    } else if (m1 < meld2Size) {
                        meld2.set(m1, card);
                        m1++;
                    }
                } else if (card.getType().ordinal() == r1 && m2 < meld1Size) {
                    meld1.set(m2, card);
                    m2++;
                }
            }
            if (m1 == 0) {
                meld2.set(m1, meld0.get(--m0));
                m1++;
            }
            for (CardActor card : this.hand) {
                if (card.getType() != CardRank.WILD) {
                    continue;
                }
                if (m0 < meld0Size) {
                    meld0.set(m0, card);
                    m0++;
                } else if (m2 < meld1Size) {
                    meld1.set(m2, card);
                    m2++;
                } else if (m1 < meld2Size) {
                    meld2.set(m1, card);
                    m1++;
                }
            }
        } else {
            // w0, w1 and w2 are the wilds each group still needs: slot size minus rank count,
            // where zero or less means none. With sizes 3,3,3 and counts 2,3,1 the needs are 1, 0
            // and 2.
            int w0 = meld0Size - this.rankCounts[r0];
            int w1 = meld1Size - this.rankCounts[r1];
            int w2 = meld2Size - this.rankCounts[r2];
            for (CardActor card : this.hand) {
                if (card.getType().ordinal() == r0) {
                    if (m0 < meld0Size) {
                        meld0.set(m0, card);
                        m0++;
                    }
                } else if (card.getType().ordinal() == r1) {
                    if (m1 < meld1Size) {
                        meld1.set(m1, card);
                        m1++;
                    }
                } else if (card.getType().ordinal() == r2) {
                    if (m2 < meld2Size) {
                        meld2.set(m2, card);
                        m2++;
                    }
                } else if (card.getType() == CardRank.WILD) {
                    if (w0 > 0) {
                        meld0.set(m0, card);
                        w0--;
                        m0++;
                    } else if (w1 > 0) {
                        meld1.set(m1, card);
                        w1--;
                        m1++;
                    } else if (w2 > 0) {
                        meld2.set(m2, card);
                        w2--;
                        m2++;
                    }
                }
            }
        }
        return result;
    }
}
