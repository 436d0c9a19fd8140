/*
 * Chooses single face cards from the hand and splits the hand into groups for a
 * computer-controlled player, sizing everything from the contract's slot sizes. The pick methods
 * score the hand, often over windows of consecutive rank ordinals. Each returns the first face
 * card in hand order that meets its rule, or null when none does. The build methods return two
 * fixed-size lists, with wild cards filling the gaps, or null when the hand cannot cover both
 * sizes. All of them write into the same scratch arrays, so each resets what it reads first, and
 * no result survives into the next call.
 */
package app.ai;

import app.cards.Bounds;
import app.cards.CardRank;
import app.panels.PlayerArea;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import graphics.Atlas;
import graphics.Label;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Carries the hand, the contract and the shared scratch tallies that every selection and grouping
 * method overwrites. Calls must not be interleaved, because a later method clears the counts an
 * earlier one is reading.
 */
public class AiPlayer extends b_2 {
    /**
     * Slot sizes drive every method: slots 0 and 1 everywhere, slots 2 and 3 only in pickMeldCard.
     */
    protected PlayerArea contract;
    protected Atlas image, leftPanel, canvas, countLabel2;
    protected String name;
    protected Label cachedBox;
    protected boolean active;
    protected GameController game;
    protected int playerIndex;
    /**
     * Scanned in list order by every method, so when several cards qualify the earliest one in the
     * list wins.
     */
    protected ArrayList<CardActor> hand;
    protected Comparator<CardActor> cardOrder;
    protected Bounds dropArea, leftBounds, cornerBounds;
    private String label;
    private boolean sorted, active2;
    /**
     * Sizes follow the fill loops and index formulas: rank and window tallies have 12 entries,
     * colorRankCounts has 48 (color times 12 plus rank), parityCounts has 2 (rank ordinal mod 2),
     * colorParityCounts has 8 (color times 2 plus parity), and colorCounts is indexed by color
     * ordinal.
     */
    private final int[] rankCounts, rankSeen, colorCounts, colorRankCounts,parityCounts, colorParityCounts;

    /**
     * Eight buckets, one for each of four colors times two rank parities.
     */
    private void fillColorParity(int value) {
        for (int i = 0; i < 8; i++) colorParityCounts[i] = value;
    }

    /**
     * Returns a face card from the smallest non-empty color-and-parity bucket. Example: red-even
     * 3, red-odd 1 and blue-even 2 give a minimum of 1, so the first red-odd face card is
     * returned.
     */
    private CardActor pickParityCard(){
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillColorParity(0);
        countFaceColorParity();
        // 100 acts as a sentinel above any real bucket size. If every bucket is zero it stays 100,
        // no card matches, and the method returns null.
        int minParityColor = 100;
                for (int i = 0; i < 8; i++) {
                    int c = colorParityCounts[i];
                    if (c > 0 && c < minParityColor)
                        minParityColor = c;
                }
                for (CardActor card : hand) {
                    if (!card.isFaceCard())
                        continue;
                    // For example, color ordinal 2 with rank ordinal 5 gives 2*2 + 1 = 5.
                    int key = card.getCardColor().ordinal() * 2 + (card.getType().ordinal() % 2);
                    if (colorParityCounts[key] != minParityColor)
                        continue;
                    // A card is skipped only while the next non-skipped player is in hit mode and
                    // canBeHit finds a target for it.
                    if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                        continue;
                    return card;
                }
        return null;
    }

    /**
     * Works like pickParityCard with just two parity buckets. Four even and two odd face cards
     * give a minimum of 2, so the first odd face card is returned.
     */
    private CardActor pickParityByType(){
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillParity(0);
        countFaceParity();
        int minParity = 100;
        for (int i = 0; i < 2; i++) {
            int c = parityCounts[i];
            if (c > 0 && c < minParity) minParity = c;
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            if (parityCounts[card.getType().ordinal() % 2] != minParity)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }

        return null;

    }

    private void fillTwelve(int[] counts, int value) {
        for (int i = 0; i < 12; i++) counts[i] = value;
    }

    /**
     * 48 covers four colors times twelve ranks.
     */
    private void fillFortyEight(int[] counts, int value) {
        for (int i = 0; i < 48; i++) counts[i] = value;
    }

    /**
     * Returns a duplicated color-and-rank face card first. Otherwise it scores every window of
     * setSize consecutive ranks and returns a card that starts a weakest window and is not covered
     * by any best window.
     */
    private CardActor pickSetCard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillFortyEight(colorRankCounts, 0);
        // The per-color-and-rank counts read by key in the loop below come from countRanksByColor
        // after the reset.
        countRanksByColor(colorRankCounts, true);
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            int key = card.getCardColor().ordinal() * 12 + card.getType().ordinal();
            // A count above 1 means the same color and rank is held more than once, and that copy
            // is returned at once.
            if (colorRankCounts[key] <= 1) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        int setSize = contract.getSlot(0).getSize();
        int bestOverallCount = -1;
        // Start positions past the last valid window keep -1, so they can never equal the minimum,
        // which is at least 1 whenever any window holds a card.
        fillFortyEight(colorRankCounts, -1);
        // If no window holds any card, the minimum stays 100 and the best stays -1, so the final
        // loop returns null.
        int minActiveOverallCount = 100;
        for (int color = 0; color < 4; color++) {
            // startRank is 1-based. With setSize 3 the window starts run from 1 to 10, which is
            // index 0 to 9. A setSize above 12 gives no windows.
            for (int startRank = 1; startRank <= 12 - setSize + 1; startRank++) {
                fillTwelve(rankSeen, 0);
                int startIndex = startRank - 1;
                int endIndex = startIndex + setSize - 1;
                int uniqueCount = 0;
                for (CardActor card : hand) {
                    int type = card.getType().ordinal();
                    if (type < startIndex || type > endIndex) continue;
                    // rankSeen makes two cards of the same rank count once within a window.
                    if (rankSeen[type] != 0) continue;
                    rankSeen[type] = 1;
                    uniqueCount++;
                }
                // The key is the window's 0-based start, so each card later looks up the window
                // that begins at its own rank.
                int key = color * 12 + (startRank - 1);
                colorRankCounts[key] = uniqueCount;
                if (uniqueCount > 0 && uniqueCount > bestOverallCount) {
                    bestOverallCount = uniqueCount;
                }
                if (uniqueCount > 0 && uniqueCount < minActiveOverallCount) {
                    minActiveOverallCount = uniqueCount;
                }
            }
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            int key = card.getCardColor().ordinal() * 12 + card.getType().ordinal();
            if (colorRankCounts[key] != minActiveOverallCount)
                continue;
            // These are the earlier window starts whose span still reaches this card, clamped at
            // 0. The card's own start is excluded. Example with setSize 3 and ranks {0,1,5}:
            // window 0 scores 2 (best) and window 1 scores 1 (minimum). Rank 1 is rejected because
            // window 0 is best, while rank 5 has windows 3 and 4 both at 1, so it is returned.
            int rangeStart = Math.max(0, card.getType().ordinal() - setSize + 1);
            int rangeEnd = card.getType().ordinal();
            boolean isTrueMin = true;
            for (int i = rangeStart; i < rangeEnd; i++) {
                int rangeKey = card.getCardColor().ordinal() * 12 + i;
                if (colorRankCounts[rangeKey] == bestOverallCount) {
                    isTrueMin = false;
                    break;
                }
            }
            if (!isTrueMin)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }
        return null;

    }

    private CardActor pickRunCard(){
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        // rankCounts first holds per-rank face counts and is reused as per-window counts from the
        // refill further down.
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            // A rank held more than once is returned before any window scoring.
            if (rankCounts[card.getType().ordinal()] <= 1)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }

        int runSize = contract.getSlot(0).getSize();
        int bestOverallCount = -1;
        // Filling with -1 ensures that starts beyond 12 - runSize can never match the minimum.
        fillTwelve(rankCounts, -1);
        int minActiveOverallCount = 100;
        for (int startRank = 1; startRank <= 12 - runSize + 1; startRank++) {
            fillTwelve(rankSeen, 0);
            int startIndex = startRank - 1;
            int endIndex = startIndex + runSize - 1;
            int uniqueCount = 0;
            for (CardActor card : hand) {
                int type = card.getType().ordinal();
                if (type < startIndex || type > endIndex) continue;
                if (rankSeen[type] != 0) continue;
                rankSeen[type] = 1;
                uniqueCount++;
            }
            // indexed by the 0-based start of the window
            rankCounts[startRank - 1] = uniqueCount;
            if (uniqueCount > 0 && uniqueCount > bestOverallCount) bestOverallCount = uniqueCount;
            if (uniqueCount > 0 && uniqueCount < minActiveOverallCount) minActiveOverallCount = uniqueCount;
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            int rank = card.getType().ordinal();
            // This now reads the unique-rank count of the window starting at this card's rank, not
            // how many cards of that rank are held.
            if (rankCounts[rank] != minActiveOverallCount)
                continue;
            int rangeStart = Math.max(0, rank - runSize + 1);
            int rangeEnd = rank;
            boolean isTrueMin = true;
            for (int i = rangeStart; i < rangeEnd; i++) {
                if (rankCounts[i] == bestOverallCount) {
                    isTrueMin = false;
                    break;
                }
            }
            if (!isTrueMin)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }
        return null;
    }

    /**
     * Returns the first face card of the rank held least often, ignoring ranks held zero times.
     * Example: rank 3 twice and rank 7 once give a minimum of 1, so the rank 7 card is returned.
     */
    private CardActor pickLowestRankCard() {

        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        int minActiveRank = 100;
        for (int i = 0; i < 12; i++) {
            int c = rankCounts[i];
            if (c > 0 && c < minActiveRank) minActiveRank = c;
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            if (rankCounts[card.getType().ordinal()] != minActiveRank)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }
        return null;
    }

    // Finds the colored run and up to three rank groups that use the most cards,
    // then discards a face card that none of them needs.
    private CardActor pickMeldCard() {

        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        // cap0 to cap2 cap how many cards of a rank count toward each group, and run2 is the run
        // length scanned per color.
        int cap0 = contract.getSlot(0).getSize();
        int cap1 = contract.getSlot(1).getSize();
        int cap2 = contract.getSlot(2).getSize();
        int run2 = contract.getSlot(3).getSize();
        int bestScore = -1;
        int bestColor = -1;
        int bestStartRank = -1;
        int bestX = -1, bestY = -1, bestZ = -1;
        // Every color and every run window are tried. The run scores its distinct ranks in that
        // color, and everything else becomes leftovers for rank grouping.
        for (int color = 0; color < 4; color++) {
            for (int startRank = 1; startRank <= 12 - run2 + 1; startRank++) {
                fillTwelve(rankSeen, 0);
                int startIndex = startRank - 1;
                int endIndex = startIndex + run2 - 1;
                int runUniqueCount = 0;
                ArrayList<CardActor> leftovers = new ArrayList<>();
                for (CardActor card : hand) {
                    int type = card.getType().ordinal();
                    if (type < startIndex || type > endIndex || card.getCardColor().ordinal() != color) {
                        leftovers.add(card);
                        continue;
                    }
                    // A repeated rank of the run's color inside the window is neither counted nor
                    // put into leftovers, so it adds to no score.
                    if (rankSeen[type] != 0) continue;
                    rankSeen[type] = 1;
                    runUniqueCount++;
                }
                fillTwelve(rankCounts, 0);
                for (CardActor card : leftovers) {
                    if (!card.isFaceCard()) continue;
                    rankCounts[card.getType().ordinal()]++;
                }
                // Each pick is banned before the next one, so the three results are distinct rank
                // indices into the leftover rankCounts.
                ArrayList<Integer> bannedRanks = new ArrayList<>();
                int bestRankCount1 = pickMaxRankExcluding(bannedRanks);
                bannedRanks.add(bestRankCount1);
                int bestRankCount2 = pickMaxRankExcluding(bannedRanks);
                bannedRanks.add(bestRankCount2);
                int bestRankCount3 = pickMaxRankExcluding(bannedRanks);
                bannedRanks.add(bestRankCount3);
                // Three ways of filling the groups are compared: three separate ranks, the top
                // rank filling the first two groups, or the top rank filling all three. Example
                // with caps 3 each, 4 run ranks and leftover counts 7, 2 and 1: the separate total
                // is 10, mergeScoreA is 4+6+2=12 and mergeScoreB is 4+7=11, so 12 wins.
                int totalScore = runUniqueCount
                        + Math.min(cap0, rankCounts[bestRankCount1])
                        + Math.min(cap1, rankCounts[bestRankCount2])
                        + Math.min(cap2, rankCounts[bestRankCount3]);
                int mergeScoreA = runUniqueCount
                        + Math.min(cap0 + cap1, rankCounts[bestRankCount1])
                        + Math.min(cap2, rankCounts[bestRankCount2]);
                int mergeScoreB = runUniqueCount + Math.min(cap0 + cap1 + cap2, rankCounts[bestRankCount1]);
                int candidateScore = Math.max(Math.max(totalScore, mergeScoreA), mergeScoreB);
                // Strict greater-than keeps the earliest color and window among ties.
                if (candidateScore > bestScore) {
                    bestScore = candidateScore;
                    // When scores tie, the three-separate-ranks layout is checked first and so
                    // takes precedence over the merged ones.
                    if (candidateScore == totalScore) {
                        bestX = bestRankCount1;
                        bestY = bestRankCount2;
                        bestZ = bestRankCount2;
                    } else if (candidateScore == mergeScoreA) {
                        bestX = bestRankCount1;
                        bestY = bestRankCount1;
                        bestZ = bestRankCount2;
                    } else {
                        bestX = bestRankCount1;
                        bestY = bestRankCount1;
                        bestZ = bestRankCount1;
                    }
                    bestColor = color;
                    bestStartRank = startIndex;
                }
            }
        }
        int bestEndRank = bestStartRank + run2 - 1;
        fillFortyEight(colorRankCounts, 0);
        countRanksByColor(colorRankCounts, true);
        // Ranks reserved for the chosen groups are never returned. A card inside the chosen
        // colored run is returned only if its color and rank appear more than once. Any other
        // non-hittable face card is returned at once.
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            int rank = card.getType().ordinal();
            if (rank == bestX || rank == bestY || rank == bestZ) continue;
            int color = card.getCardColor().ordinal();
            if (rank >= bestStartRank && rank <= bestEndRank && color == bestColor) {
                int key = color * 12 + card.getType().ordinal();
                if (colorRankCounts[key] <= 1) continue;
            }
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    /**
     * Same counting and selection as pickLowestRankCard, so both return the same card for the same
     * hand.
     */
    private CardActor pickLowestRankCardAlt() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        int minActiveRank = 100;
        for (int i = 0; i < 12; i++) {
            int c = rankCounts[i];
            if (c > 0 && c < minActiveRank) minActiveRank = c;
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard())
                continue;
            if (rankCounts[card.getType().ordinal()] != minActiveRank)
                continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null)
                continue;
            return card;
        }
        return null;
    }

    /**
     * Tries to fill group A (slot 0 size) and group B (slot 1 size) with face cards of one or two
     * colors, using wild cards for the shortfall. Returns null when the counts cannot cover both
     * sizes.
     */
    private ArrayList<ArrayList<CardActor>> buildGroupsByColor() {
        int sizeA = contract.getSlot(0).getSize();
        int sizeB = contract.getSlot(1).getSize();
        int wildcards = countWildCards();
        fillSuitCounts(0);
        countFaceColors();
        ArrayList<Integer> excluded = new ArrayList<>();
        int bestSuit = pickMaxColorExcluding(excluded);
        excluded.add(bestSuit);
        int secondSuit = pickMaxColorExcluding(excluded);
        excluded.add(secondSuit);
        // One color is used for both groups when it has at least 2 cards and, with the wilds,
        // covers both sizes. Example: sizes 3 and 3 with 5 cards of the top color and 1 wild give
        // 6 ≥ 6.
        if (colorCounts[bestSuit] >= 2 && colorCounts[bestSuit] + wildcards >= sizeA + sizeB) {
            secondSuit = bestSuit;
        }
        // With two colors, each must hold at least one card, and the capped counts plus wilds must
        // reach sizeA + sizeB. For example, 3 + 2 + 1 wild reaches 6 for sizes 3 and 3.
        if (bestSuit != secondSuit && (colorCounts[bestSuit] <= 0 || colorCounts[secondSuit] <= 0
                || Math.min(colorCounts[bestSuit], sizeA) + Math.min(colorCounts[secondSuit], sizeB) + wildcards < sizeA + sizeB)) {
            return null;
        }
        ArrayList<ArrayList<CardActor>> result = new ArrayList<>(2);
        ArrayList<CardActor> groupA = new ArrayList<>(sizeA);
        ArrayList<CardActor> groupB = new ArrayList<>(sizeB);
        result.add(groupA);
        result.add(groupB);
        for (int i = 0; i < sizeA; i++) groupA.add(null);
        for (int i = 0; i < sizeB; i++) groupB.add(null);
        if (bestSuit == secondSuit) {
            int idxA = 0, idxB = 0;
            for (CardActor card : hand) {
                if (card.isFaceCard() && card.getCardColor().ordinal() == bestSuit) {
                    if (idxA < sizeA) groupA.set(idxA++, card);
                    else if (idxB < sizeB) groupB.set(idxB++, card);
                }
            }
            // If every card of the color landed in A, the last one moves to B so that B holds a
            // real card. Its old slot in A is then taken by the first wild. Example: sizes 4 and 2
            // with 4 cards and 2 wilds end with A holding 3 cards and a wild, and B holding the
            // moved card and a wild.
            if (idxB == 0) {
                idxA--;
                groupB.set(idxB++, groupA.get(idxA));
            }
            for (CardActor card : hand) {
                if (card.getType() != CardRank.WILD) continue;
                if (idxA < sizeA) groupA.set(idxA++, card);
                else if (idxB < sizeB) groupB.set(idxB++, card);
            }
        } else {
            // needA and needB are each group's shortfall. Wilds go to A until it is covered, then
            // to B. A surplus makes the need negative, so that group gets no wilds, and extra
            // colored cards are dropped by the index guards.
            int needA = sizeA - colorCounts[bestSuit];
            int needB = sizeB - colorCounts[secondSuit];
            int idxA = 0, idxB = 0;
            for (CardActor card : hand) {
                if (card.isFaceCard() && card.getCardColor().ordinal() == bestSuit) {
                    if (idxA < sizeA) groupA.set(idxA++, card);
                } else if (card.isFaceCard() && card.getCardColor().ordinal() == secondSuit) {
                    if (idxB < sizeB) groupB.set(idxB++, card);
                } else if (card.getType() == CardRank.WILD) {
                    if (needA > 0) {
                        groupA.set(idxA++, card);
                        needA--;
                    } else if (needB > 0) {
                        groupB.set(idxB++, card);
                        needB--;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same layout as buildGroupsByColor, but grouping face cards by even or odd rank ordinal.
     */
    private ArrayList<ArrayList<CardActor>> buildGroupsByParity() {
        int sizeA = contract.getSlot(0).getSize();
        int sizeB = contract.getSlot(1).getSize();
        int wildcards = countWildCards();
        fillParity(0);
        countFaceParity();
        int firstParity, secondParity;
        // On a tie the even parity, 0, is taken first.
        if (parityCounts[1] > parityCounts[0]) {
            firstParity = 1;
            secondParity = 0;
        } else {
            firstParity = 0;
            secondParity = 1;
        }
        // Both groups draw from one parity when it has at least 2 cards and, with the wilds,
        // covers both sizes.
        if (parityCounts[firstParity] >= 2 && parityCounts[firstParity] + wildcards >= sizeA + sizeB) {
            secondParity = firstParity;
        }
        if (firstParity != secondParity && (parityCounts[firstParity] <= 0 || parityCounts[secondParity] <= 0
                || Math.min(parityCounts[firstParity], sizeA) + Math.min(parityCounts[secondParity], sizeB) + wildcards < sizeA + sizeB)) {
            return null;
        }
        ArrayList<ArrayList<CardActor>> result = new ArrayList<>(2);
        ArrayList<CardActor> groupA = new ArrayList<>(sizeA);
        ArrayList<CardActor> groupB = new ArrayList<>(sizeB);
        result.add(groupA);
        result.add(groupB);
        for (int i = 0; i < sizeA; i++) groupA.add(null);
        for (int i = 0; i < sizeB; i++) groupB.add(null);
        if (firstParity == secondParity) {
            int idxA = 0, idxB = 0;
            for (CardActor card : hand) {
                if (card.isFaceCard() && card.getType().ordinal() % 2 == firstParity) {
                    if (idxA < sizeA) groupA.set(idxA++, card);
                    else if (idxB < sizeB) groupB.set(idxB++, card);
                }
            }
            // This moves the last A card into an empty B, as in the color version, so both groups
            // start with a real card.
            if (idxB == 0) {
                idxA--;
                groupB.set(idxB++, groupA.get(idxA));
            }
            for (CardActor card : hand) {
                if (card.getType() != CardRank.WILD) continue;
                if (idxA < sizeA) groupA.set(idxA++, card);
                else if (idxB < sizeB) groupB.set(idxB++, card);
            }
        } else {
            int needA = sizeA - parityCounts[firstParity];
            int needB = sizeB - parityCounts[secondParity];
            int idxA = 0, idxB = 0;
            for (CardActor card : hand) {
                if (card.isFaceCard() && card.getType().ordinal() % 2 == firstParity) {
                    if (idxA < sizeA) groupA.set(idxA++, card);
                } else if (card.isFaceCard() && card.getType().ordinal() % 2 == secondParity) {
                    if (idxB < sizeB) groupB.set(idxB++, card);
                } else if (card.getType() == CardRank.WILD) {
                    if (needA > 0) {
                        groupA.set(idxA++, card);
                        needA--;
                    } else if (needB > 0) {
                        groupB.set(idxB++, card);
                        needB--;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches for a run window and then a second window in the leftovers whose combined gaps the
     * wilds can cover. It returns the first such pair, lowest run start first and then lowest
     * second-window start.
     */
    private ArrayList<ArrayList<CardActor>> buildRunAndSetGroups() {
        int runSize = contract.getSlot(0).getSize();
        int setSize = contract.getSlot(1).getSize();
        int wildcards = countWildCards();
        for (int startRank = 1; startRank <= 12 - runSize + 1; startRank++) {
            ArrayList<CardActor> runGroup = new ArrayList<>(runSize);
            ArrayList<CardActor> leftovers = new ArrayList<>();
            for (int i = 0; i < runSize; i++) runGroup.add(null);
            int startIndex = startRank - 1;
            int endIndex = startIndex + runSize - 1;
            int fill = 0;
            for (CardActor card : hand) {
                if (!card.isFaceCard()) continue;
                int type = card.getType().ordinal();
                if (type < startIndex || type > endIndex) {
                    leftovers.add(card);
                    continue;
                }
                // The position in the group equals the rank minus the window start, so each slot
                // holds at most one card. Extra copies go to leftovers.
                int idx = type - startIndex;
                if (runGroup.get(idx) == null) {
                    runGroup.set(idx, card);
                    fill++;
                } else {
                    leftovers.add(card);
                }
            }
            // Skip this window if it holds no face card or if the wilds cannot cover its gaps.
            // Example: runSize 4 at ranks 2 to 5 with ranks 2, 3 and 5 plus 1 wild gives 3 + 1 ≥
            // 4, so the window passes.
            if (fill == 0 || fill + wildcards < runSize) continue;
            // The second group is also a window of consecutive ranks, filled only from the run's
            // leftovers. A duplicate rank in it is ignored.
            for (int startRank2 = 1; startRank2 <= 12 - setSize + 1; startRank2++) {
                ArrayList<CardActor> setGroup = new ArrayList<>(setSize);
                for (int i = 0; i < setSize; i++) setGroup.add(null);
                startIndex = startRank2 - 1;
                endIndex = startIndex + setSize - 1;
                int fill2 = 0;
                for (CardActor card : leftovers) {
                    if (!card.isFaceCard()) continue;
                    int type = card.getType().ordinal();
                    if (type < startIndex || type > endIndex) continue;
                    int idx = type - startIndex;
                    if (setGroup.get(idx) == null) {
                        setGroup.set(idx, card);
                        fill2++;
                    }
                }
                // The combined check means the wild count covers both groups' empty slots. The
                // fill below depends on wildcards matching the number of WILD cards it collects.
                if (fill2 == 0 || fill + fill2 + wildcards < runSize + setSize) continue;
                ArrayList<ArrayList<CardActor>> result = new ArrayList<>();
                result.add(runGroup);
                result.add(setGroup);
                ArrayList<CardActor> wildcardList = new ArrayList<>();
                for (CardActor card : hand) {
                    if (card.getType() == CardRank.WILD) wildcardList.add(card);
                }
                // empty slots are filled with wild cards
                int wcIdx = 0;
                // Run gaps take wilds first, in hand order, and the second group's gaps take the
                // rest.
                for (int i = 0; i < runSize; i++) {
                    if (runGroup.get(i) == null) runGroup.set(i, wildcardList.get(wcIdx++));
                }
                for (int i = 0; i < setSize; i++) {
                    if (setGroup.get(i) == null) setGroup.set(i, wildcardList.get(wcIdx++));
                }
                return result;
            }
        }
        return null;
    }
}
