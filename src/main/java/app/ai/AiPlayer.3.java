/*
 * Plans how the computer player lays face cards and wild cards from its hand into the first one or
 * two slots of its player area. Each build method reads the slot capacities, tallies the hand into
 * shared count arrays, and scores every rank, color, parity or run window it can choose. It then
 * returns one list per slot, pre-sized to that slot's capacity and filled with the chosen cards,
 * or null when no choice can fill the slots even with every wild card. The tally arrays are fields
 * reused across calls, and the counting helpers only add to them, so each builder clears the
 * arrays it uses before counting. fitsCard uses the same color tallies to judge one incoming card
 * against both slots.
 */
package app.ai;

import app.panels.PlayerArea;
import app.cards.CardRank;
import app.pile.CardStack;
import com.dalrenex.facex.game.CardActor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The builders never change hand; they copy card references out of it into new lists, and the
 * removals they make act on those lists only.
 */
public class AiPlayer extends com.badlogic.gdx.scenes.scene2d.b_2 {

    /**
     * Face-card rank ordinals are used directly as array indexes, so every rank tally and run
     * window assumes face ordinals run from 0 to 11.
     */
    private final int FACE_RANKS = 12;
    /**
     * Color ordinals 0 to 3 index colorCounts and pick the block of 12 entries in the
     * color-by-rank tables.
     */
    private final int NUM_COLORS = 4;

    /**
     * The source of the slot capacities that every builder and fitsCard read on each call.
     */
    protected PlayerArea playerArea;

    private boolean sorted;
    private String label;
    protected int limit;

    protected ArrayList<CardActor> hand;
    protected Comparator<CardActor> cardOrder;

    /**
     * Per-rank 0/1 flags for the run window being scored; they are cleared for every window so
     * that duplicate ranks count once.
     */
    private final int[] rankCounts;
    /**
     * Face cards per rank, filled by countFaceRanks before the set-rank prefilter in the pair
     * builders.
     */
    private final int[] rankSeen;
    /**
     * Face cards per color, filled by countFaceColors; it is read by buildSetPair, buildColorGroup
     * and fitsCard.
     */
    private final int[] colorCounts;
    /**
     * Indexed color * 12 + rank; in buildSetPair it holds, for each color, the cards of that rank
     * in the other colors.
     */
    private final int[] colorRankCounts;
    /**
     * Indexed color * 12 + rank; in buildSetPair it holds the cards of that rank in their own
     * color.
     */
    private final int[] bestScores;
    /**
     * Index 0 counts face cards with even rank ordinals, index 1 those with odd ones.
     */
    private final int[] parityCounts;
    /**
     * Eight buckets indexed color * 2 + parity.
     */
    private final int[] colorParityCounts;

    protected boolean active;
    private boolean active2;

    // Slot 0 takes one rank in colors other than the chosen color, slot 1 takes the chosen color;
    // wild cards fill what is left. Returns null when no rank/color pair can fill both slots.
    private ArrayList<ArrayList<CardActor>> buildSetPair() {
        // Capacities are read on every call, so the pile sizes always follow the current slots.
        int slat0 = playerArea.getSlot(0).getCapacity();
        int slat1 = playerArea.getSlot(1).getCapacity();
        int wilds = countWildCards();

        // All three tallies are cleared before counting, because a count left over from an earlier
        // call would inflate every score below.
        fillFortyEight(colorRankCounts, 0);

        fillFortyEight(bestScores, 0);
        fillSuitCounts(0);

        countRanksByColor(colorRankCounts, false);
        countRanksByColor(bestScores, true);
        countFaceColors();

        // These stay at -1 when no rank and color pair passes, which leads to the null return.
        int bestColor = -1;
        int bestRank = -1;
        int bestScore = 0;

        for (int c = 0; c < NUM_COLORS; c++) {
            int base = c * FACE_RANKS;
            // Skips any color that cannot fill slot 1 even with every wild card. Example: capacity
            // 4, two cards of the color and one wild gives 3, which is less than 4, so the color
            // is skipped.
            if (colorCounts[c] <= 0 || colorCounts[c] + wilds < slat1) {
                continue;
            }
            for (int r = 0; r < FACE_RANKS; r++) {
                int colorFill = Math.min(colorCounts[c], slat1);
                int rankFill;
                // Without a surplus, only off-color cards of rank r can go to the rank slot. With
                // a surplus, up to that many own-color rank-r cards may also go there. Example:
                // slat0 3, slat1 4, six cards of color c (two of them rank r), one off-color
                // rank-r card: the surplus is 2, so rankFill = min(1 + min(2, 2), 3) = 3,
                // colorFill is 4 and the total is 7.
                if (colorCounts[c] <= slat1) {
                    rankFill = Math.min(colorRankCounts[base + r], slat0);
                } else {
                    // surplus cards of the chosen color may also serve the rank slot
                    rankFill = Math.min(colorRankCounts[base + r] + Math.min(colorCounts[c] - slat1, bestScores[base + r]), slat0);
                }
                if (rankFill <= 0) {
                    continue;
                }
                int total = colorFill + rankFill;
                // Wild cards must cover the rest of both slots. The strict > keeps the first pair
                // found on a tie, which is the lowest color and then the lowest rank.
                if (total + wilds >= slat0 + slat1 && total > bestScore) {
                    bestScore = total;
                    bestRank = r;
                    bestColor = c;
                }
            }
        }

        if (bestRank == -1) {
            return null;
        }

        // Both piles are pre-filled with nulls so that set(index) is valid; any position not
        // reached stays null.
        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(2);
        ArrayList<CardActor> rankPile = new ArrayList<>(slat0);
        ArrayList<CardActor> colorPile = new ArrayList<>(slat1);
        ArrayList<CardActor> leftover = new ArrayList<>();

        plan.add(rankPile);
        plan.add(colorPile);
        for (int i = 0; i < slat0; i++) {
            rankPile.add(null);
        }
        for (int i = 0; i < slat1; i++) {
            colorPile.add(null);
        }

        int rankIdx = 0;
        int colorIdx = 0;

        // First pass: off-color cards of the chosen rank go to the rank pile, other cards of the
        // chosen color go to the color pile, and rank cards of the chosen color are held back.
        // Extra cards are dropped once a pile is full.
        for (CardActor card : hand) {
            if (!card.isFaceCard()) {
                continue;
            }
            int rank = card.getType().ordinal();
            if (rank == bestRank) {
                if (card.getCardColor().ordinal() != bestColor) {
                    if (rankIdx < slat0) {
                        rankPile.set(rankIdx, card);
                        rankIdx++;
                    }
                } else {
                    leftover.add(card);
                }
            } else if (card.getCardColor().ordinal() == bestColor && colorIdx < slat1) {
                colorPile.set(colorIdx, card);
                colorIdx++;
            }
        }

        // Held-back cards go to the rank pile first and then to the color pile, matching the
        // surplus rule used in scoring.
        for (CardActor card : leftover) {
            if (rankIdx < slat0) {
                rankPile.set(rankIdx, card);
                rankIdx++;
            } else if (colorIdx < slat1) {
                colorPile.set(colorIdx, card);
                colorIdx++;
            }
        }

        // Wild cards are spent on the rank pile first and then on the color pile; any wild cards
        // beyond both shortfalls are left out of the plan.
        int needRank = slat0 - rankIdx;
        int needColor = slat1 - colorIdx;
        for (CardActor card : hand) {
            if (card.getType() == CardRank.WILD) {
                if (needRank > 0) {
                    rankPile.set(rankIdx, card);
                    rankIdx++;
                    needRank--;
                } else if (needColor > 0) {
                    colorPile.set(colorIdx, card);
                    colorIdx++;
                    needColor--;
                }
            }
        }

        return plan;
    }

    // Slot 0 takes a set of one rank, slot 1 a run of consecutive ranks in one color.
    private ArrayList<ArrayList<CardActor>> buildSetAndRunPair() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int slat1 = playerArea.getSlot(1).getCapacity();
        int wilds = countWildCards();

        fillTwelve(rankSeen, 0);
        countFaceRanks(rankSeen);

        boolean hasCandidate = false;
        // A cheap check before the full search: if no rank can fill slot 0 even with wild cards,
        // no pair can succeed.
        for (int r = 0; r < FACE_RANKS; r++) {
            if (rankSeen[r] > 0 && rankSeen[r] + wilds >= slat0) {
                hasCandidate = true;
                break;
            }
        }

        if (!hasCandidate) {
            return null;
        }

        int bestRank = -1;
        int bestColor = -1;
        int bestStart = -1;
        int bestScore = 0;

        // Searches every run color, then every set rank r0, then every run window; start runs from
        // 1 to 12 and maps to the rank index r0.
        for (int col = 0; col < NUM_COLORS; col++) {
            for (int start = 1; start <= FACE_RANKS; start++) {
                int r0 = start - 1;
                if (rankSeen[r0] <= 0 || rankSeen[r0] + wilds < slat0) {
                    continue;
                }

                ArrayList<CardActor> rest = new ArrayList<>();
                int got = 0;

                // prefer set cards that are not of the run's color
                for (CardActor card : hand) {
                    if (card.isFaceCard() && card.getType().ordinal() == r0
                            && card.getCardColor().ordinal() != col && got < slat0) {
                        got++;
                    } else {
                        rest.add(card);
                    }
                }

                // The second pass tops up the set with cards of the run's color. It also removes
                // them from rest so that the run scoring below never counts those cards a second
                // time.
                for (CardActor card : hand) {
                    if (card.isFaceCard() && card.getType().ordinal() == r0
                            && card.getCardColor().ordinal() == col && got < slat0) {
                        got++;
                        rest.remove(card);
                    }
                }

                if (got <= 0 || got + wilds < slat0) {
                    continue;
                }

                // Window starts lo run from 0 to 12 - slat1, which keeps hi at 11 or below.
                // Example: slat1 4 gives lo from 0 to 8.
                for (int rs = 1; rs <= (FACE_RANKS - slat1 + 1); rs++) {
                    fillTwelve(rankCounts, 0);
                    int lo = rs - 1;
                    int hi = lo + slat1 - 1;
                    int uniq = 0;

                    // uniq counts the distinct ranks of color col inside the window; the flag
                    // array makes a second card of the same rank add nothing.
                    for (CardActor card : rest) {
                        int rk = card.getType().ordinal();
                        if (rk >= lo && rk <= hi && card.getCardColor().ordinal() == col) {
                            if (rankCounts[rk] == 0) {
                                rankCounts[rk] = 1;
                                uniq++;
                            }
                        }
                    }

                    if (uniq <= 0) {
                        continue;
                    }

                    // The score is the set cards plus the distinct run ranks, and wild cards must
                    // cover the rest. Example: slat0 3, slat1 4, got 2, uniq 3 and 2 wilds gives 5
                    // + 2 >= 7, so the candidate is accepted.
                    int total = uniq + got;
                    if (total + wilds >= slat0 + slat1 && total > bestScore) {
                        bestScore = total;
                        bestColor = col;
                        bestStart = lo;
                        bestRank = r0;
                    }
                }
            }
        }

        if (bestRank == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(2);
        ArrayList<CardActor> setPile = new ArrayList<>(slat0);
        ArrayList<CardActor> runPile = new ArrayList<>(slat1);
        plan.add(setPile);
        plan.add(runPile);

        for (int i = 0; i < slat0; i++) {
            setPile.add(null);
        }
        for (int i = 0; i < slat1; i++) {
            runPile.add(null);
        }

        ArrayList<CardActor> spare = new ArrayList<>();
        int setIdx = 0;

        // The set is rebuilt with the same two passes used in scoring, so the cards placed are the
        // ones that were counted.
        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getType().ordinal() == bestRank
                    && card.getCardColor().ordinal() != bestColor && setIdx < slat0) {
                setPile.set(setIdx, card);
                setIdx++;
            } else {
                spare.add(card);
            }
        }

        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getType().ordinal() == bestRank
                    && card.getCardColor().ordinal() == bestColor && setIdx < slat0) {
                setPile.set(setIdx, card);
                spare.remove(card);
                setIdx++;
            }
        }

        // Run pile positions are rank - bestStart. Example: bestStart 5 and slat1 4 cover ranks 5
        // to 8, so a rank-7 card lands at index 2; a second rank-7 card is left out.
        int hi = bestStart + slat1 - 1;
        ArrayList<CardActor> oddWilds = new ArrayList<>();

        for (CardActor card : spare) {
            int rk = card.getType().ordinal();
            if (rk >= bestStart && rk <= hi && card.getCardColor().ordinal() == bestColor) {
                if (runPile.get(card.getType().ordinal() - bestStart) == null) {
                    runPile.set(card.getType().ordinal() - bestStart, card);
                }
            } else if (card.getType() == CardRank.WILD) {
                oddWilds.add(card);
            }
        }

        // Set gaps are filled first and then run gaps, with one shared wildIdx so that each wild
        // card is used once.
        int wildIdx = 0;
        for (int i = 0; i < setPile.size(); i++) {
            if (setPile.get(i) == null) {
                setPile.set(i, oddWilds.get(wildIdx));
                wildIdx++;
            }
        }

        for (int i = 0; i < runPile.size(); i++) {
            if (runPile.get(i) == null) {
                runPile.set(i, oddWilds.get(wildIdx));
                wildIdx++;
            }
        }

        return plan;
    }

    /**
     * Only adds to colorCounts; every caller clears the array first.
     */
    private void countFaceColors() {
        for (CardActor card : hand) {
            if (card.isFaceCard()) {
                colorCounts[card.getCardColor().ordinal()]++;
            }
        }
    }

    // Slot 0 takes a set of one rank, slot 1 a run of consecutive ranks in any colors.
    private ArrayList<ArrayList<CardActor>> buildRunPair() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int slat1 = playerArea.getSlot(1).getCapacity();
        int wilds = countWildCards();

        fillTwelve(rankSeen, 0);
        countFaceRanks(rankSeen);

        // The same prefilter as in the set-and-run builder: with no viable set rank there is
        // nothing to search.
        boolean hasCandidate = false;
        for (int r = 0; r < FACE_RANKS; r++) {
            if (rankSeen[r] > 0 && rankSeen[r] + wilds >= slat0) {
                hasCandidate = true;
                break;
            }
        }
        if (!hasCandidate) {
            return null;
        }

        int bestRank = -1;
        int bestStart = -1;
        int bestScore = 0;

        for (int start = 1; start <= FACE_RANKS; start++) {
            int r0 = start - 1;
            if (rankSeen[r0] <= 0 || rankSeen[r0] + wilds < slat0) {
                continue;
            }

            ArrayList<CardActor> rest = new ArrayList<>();
            int got = 0;
            // Claims up to slat0 cards of rank r0 in any color for the set. Surplus r0 cards stay
            // in rest and may still count toward the run.
            for (CardActor card : hand) {
                if (!card.isFaceCard() || card.getType().ordinal() != r0 || got >= slat0) {
                    rest.add(card);
                } else {
                    got++;
                }
            }

            for (int rs = 1; rs <= (FACE_RANKS - slat1 + 1); rs++) {
                fillTwelve(rankCounts, 0);
                int lo = rs - 1;
                int hi = lo + slat1 - 1;
                int uniq = 0;

                // Unlike the single-color run, distinct ranks in the window count here whatever
                // their color.
                for (CardActor card : rest) {
                    int rk = card.getType().ordinal();
                    if (rk >= lo && rk <= hi && rankCounts[rk] == 0) {
                        rankCounts[rk] = 1;
                        uniq++;
                    }
                }

                if (uniq <= 0) {
                    continue;
                }
                int total = uniq + got;
                if (total + wilds >= slat0 + slat1 && total > bestScore) {
                    bestScore = total;
                    bestStart = lo;
                    bestRank = r0;
                }
            }
        }

        if (bestRank == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(2);
        ArrayList<CardActor> setPile = new ArrayList<>(slat0);
        ArrayList<CardActor> runPile = new ArrayList<>(slat1);
        plan.add(setPile);
        plan.add(runPile);

        for (int i = 0; i < slat0; i++) {
            setPile.add(null);
        }
        for (int i = 0; i < slat1; i++) {
            runPile.add(null);
        }

        ArrayList<CardActor> spare = new ArrayList<>();
        int setIdx = 0;

        // The number of wild cards the set still needs. When the hand holds slat0 or more cards of
        // the rank, this is zero or less and no wild card goes to the set. Example: slat0 3 and
        // two cards of the rank gives 1.
        int needSet = slat0 - rankSeen[bestRank];
        // A single pass places rank cards and the needed wild cards into the set in hand order;
        // every other card becomes spare.
        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getType().ordinal() == bestRank && setIdx < slat0) {
                setPile.set(setIdx, card);
                setIdx++;
            } else if (card.getType() == CardRank.WILD && needSet > 0) {
                setPile.set(setIdx, card);
                needSet--;
                setIdx++;
            } else {
                spare.add(card);
            }
        }

        int hi = bestStart + slat1 - 1;
        ArrayList<CardActor> oddWilds = new ArrayList<>();

        // Run positions are rank - bestStart in any color, and the first card found for a rank
        // keeps its position.
        for (CardActor card : spare) {
            int rk = card.getType().ordinal();
            if (rk >= bestStart && rk <= hi) {
                if (runPile.get(card.getType().ordinal() - bestStart) == null) {
                    runPile.set(card.getType().ordinal() - bestStart, card);
                }
            } else if (card.getType() == CardRank.WILD) {
                oddWilds.add(card);
            }
        }

        // Only run gaps take wild cards here, because the set already took the ones it needed
        // above.
        int wildIdx = 0;
        for (int i = 0; i < runPile.size(); i++) {
            if (runPile.get(i) == null) {
                runPile.set(i, oddWilds.get(wildIdx));
                wildIdx++;
            }
        }

        return plan;
    }

    /**
     * Only adds to parityCounts; the caller clears it first.
     */
    private void countFaceParity() {
        for (CardActor card : hand) {
            if (card.isFaceCard()) {
                parityCounts[card.getType().ordinal() % 2]++;
            }
        }
    }

    // Fills slot 0 with face cards of the most common color, topped up with wild cards.
    private ArrayList<ArrayList<CardActor>> buildColorGroup() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int wilds = countWildCards();

        int bestColor = -1;
        // Clears the color tally and recounts, because other builders and fitsCard reuse
        // colorCounts.
        fillSuitCounts(0);
        countFaceColors();

        // Skips colors that cannot reach capacity even with every wild card; the strict > keeps
        // the lowest color on a tie. Example: capacity 5, counts {3,4,1,0} and 1 wild: color 0
        // gives 3 + 1 = 4, which is too few, so color 1 is chosen.
        for (int c = 0; c < NUM_COLORS; c++) {
            if (colorCounts[c] <= 0 || colorCounts[c] + wilds < slat0) {
                continue;
            }
            if (bestColor == -1 || colorCounts[c] > colorCounts[bestColor]) {
                bestColor = c;
            }
        }

        if (bestColor == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(1);
        ArrayList<CardActor> pile = new ArrayList<>(slat0);
        plan.add(pile);
        for (int i = 0; i < slat0; i++) {
            pile.add(null);
        }

        int idx = 0;
        // The shortfall that wild cards cover; it is zero or less when the color alone fills the
        // pile. In the example above it is 5 - 4 = 1.
        int needWilds = slat0 - colorCounts[bestColor];

        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getCardColor().ordinal() == bestColor) {
                pile.set(idx, card);
                idx++;
            } else if (card.getType() == CardRank.WILD && needWilds > 0) {
                pile.set(idx, card);
                needWilds--;
                idx++;
            }
            // Stopping once the pile is full keeps surplus cards of the chosen color from indexing
            // past capacity.
            if (idx == slat0) {
                break;
            }
        }

        return plan;
    }

    // Counts face cards per color and rank parity, indexed color * 2 + parity.
    private void countFaceColorParity() {
        for (CardActor card : hand) {
            if (card.isFaceCard()) {
                // Example: color ordinal 2 with rank ordinal 7 goes to bucket 2 * 2 + 1 = 5.
                colorParityCounts[card.getCardColor().ordinal() * 2 + (card.getType().ordinal() % 2)]++;
            }
        }
    }

    // Fills slot 0 with face cards sharing color and rank parity, topped up with wild cards.
    private ArrayList<ArrayList<CardActor>> buildColorParityGroup() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int wilds = countWildCards();

        int bestSlot = -1;
        fillColorParity(0);
        countFaceColorParity();

        // Scans all eight color and parity buckets; on a tie the lower bucket wins.
        for (int s = 0; s < NUM_COLORS * 2; s++) {
            if (colorParityCounts[s] <= 0 || colorParityCounts[s] + wilds < slat0) {
                continue;
            }
            if (bestSlot == -1 || colorParityCounts[s] > colorParityCounts[bestSlot]) {
                bestSlot = s;
            }
        }

        if (bestSlot == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(1);
        ArrayList<CardActor> pile = new ArrayList<>(slat0);
        plan.add(pile);
        for (int i = 0; i < slat0; i++) {
            pile.add(null);
        }

        int idx = 0;
        int needWilds = slat0 - colorParityCounts[bestSlot];
        // The bucket is decoded back into its color and parity; for example bucket 5 means color 2
        // with odd ranks.
        int bestColor = bestSlot / 2;
        int bestParity = bestSlot % 2;

        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getCardColor().ordinal() == bestColor
                    && card.getType().ordinal() % 2 == bestParity) {
                pile.set(idx, card);
                idx++;
            } else if (card.getType() == CardRank.WILD && needWilds > 0) {
                pile.set(idx, card);
                needWilds--;
                idx++;
            }
            // Ends the pass at capacity, so surplus matching cards do not overrun the pile.
            if (idx == slat0) {
                break;
            }
        }

        return plan;
    }

    /**
     * The rank ordinal is the index; this only adds, so the caller clears the array first.
     */
    private void countFaceRanks(int[] counts) {
        for (CardActor card : hand) {
            if (card.isFaceCard()) {
                counts[card.getType().ordinal()]++;
            }
        }
    }

    // Fills slot 0 with face cards of the most common rank parity, topped up with wild cards.
    private ArrayList<ArrayList<CardActor>> buildParityGroup() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int wilds = countWildCards();

        int bestParity = -1;
        fillPairCounts(0);
        countFaceParity();

        // A parity qualifies only if wild cards can complete it; on a tie even ranks, index 0,
        // win.
        for (int p = 0; p < 2; p++) {
            if (parityCounts[p] <= 0 || parityCounts[p] + wilds < slat0) {
                continue;
            }
            if (bestParity == -1 || parityCounts[p] > parityCounts[bestParity]) {
                bestParity = p;
            }
        }

        if (bestParity == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(1);
        ArrayList<CardActor> pile = new ArrayList<>(slat0);
        plan.add(pile);
        for (int i = 0; i < slat0; i++) {
            pile.add(null);
        }

        int idx = 0;
        // Shortfall for wild cards; it is zero or less when the parity alone fills the pile.
        int needWilds = slat0 - parityCounts[bestParity];

        for (CardActor card : hand) {
            if (card.isFaceCard() && card.getType().ordinal() % 2 == bestParity) {
                pile.set(idx, card);
                idx++;
            } else if (card.getType() == CardRank.WILD && needWilds > 0) {
                pile.set(idx, card);
                needWilds--;
                idx++;
            }
            // Ends the pass at capacity, so surplus matching cards do not overrun the pile.
            if (idx == slat0) {
                break;
            }
        }

        return plan;
    }

    // Counts face cards indexed color * 12 + rank. With pairMode a card counts under its own color,
    // otherwise under every other color.
    private void countRanksByColor(int[] counts, boolean pairMode) {
        for (CardActor card : hand) {
            if (!card.isFaceCard()) {
                continue;
            }
            if (pairMode) {
                // Example: a card of color 1 and rank 3 adds to index 15 in pair mode; otherwise
                // it adds to indexes 3, 27 and 39.
                counts[card.getCardColor().ordinal() * FACE_RANKS + card.getType().ordinal()]++;
            } else {
                for (int c = 0; c < NUM_COLORS; c++) {
                    if (card.getCardColor().ordinal() != c) {
                        counts[c * FACE_RANKS + card.getType().ordinal()]++;
                    }
                }
            }
        }
    }

    // Fills slot 0 with a run of consecutive ranks in one color, gaps filled with wild cards.
    private ArrayList<ArrayList<CardActor>> buildRunGroup() {
        int slat0 = playerArea.getSlot(0).getCapacity();
        int wilds = countWildCards();

        int bestStart = -1;
        int bestColor = -1;
        int bestScore = 0;

        for (int c = 0; c < NUM_COLORS; c++) {
            // Window starts lo run from 0 to 12 - slat0. Example: slat0 5 gives lo from 0 to 7 and
            // hi = lo + 4.
            for (int start = 1; start <= (FACE_RANKS - slat0 + 1); start++) {
                fillTwelve(rankCounts, 0);
                int lo = start - 1;
                int hi = lo + slat0 - 1;
                int uniq = 0;

                for (CardActor card : hand) {
                    int rk = card.getType().ordinal();
                    if (rk >= lo && rk <= hi && card.getCardColor().ordinal() == c) {
                        if (rankCounts[rk] == 0) {
                            rankCounts[rk] = 1;
                            uniq++;
                        }
                    }
                }

                // Skips windows that wild cards cannot complete.
                if (uniq <= 0 || uniq + wilds < slat0) {
                    continue;
                }

                // Keeps the first window with the most distinct ranks, searching colors in order
                // and then starts in order.
                if (bestStart == -1 || uniq > bestScore) {
                    bestScore = uniq;
                    bestColor = c;
                    bestStart = lo;
                }
            }
        }

        if (bestStart == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> plan = new ArrayList<>(1);
        ArrayList<CardActor> pile = new ArrayList<>(slat0);
        plan.add(pile);

        for (int i = 0; i < slat0; i++) {
            pile.add(null);
        }

        int hi = bestStart + slat0 - 1;
        ArrayList<CardActor> oddWilds = new ArrayList<>();

        // A card of the chosen color in the window goes to position rank - bestStart, and
        // duplicate ranks are ignored. Wild cards outside that test are gathered for the gaps.
        for (CardActor card : hand) {
            int rk = card.getType().ordinal();
            if (rk >= bestStart && rk <= hi && card.getCardColor().ordinal() == bestColor) {
                int slot = rk - bestStart;
                if (pile.get(slot) == null) {
                    pile.set(slot, card);
                }
            } else if (card.getType() == CardRank.WILD) {
                oddWilds.add(card);
            }
        }

        // Gaps are filled in position order with the gathered wild cards.
        int wildIdx = 0;
        for (int i = 0; i < pile.size(); i++) {
            if (pile.get(i) == null) {
                pile.set(i, oddWilds.get(wildIdx));
                wildIdx++;
            }
        }

        return plan;
    }

    // Decides whether a card of one of the two most common face colors suits the two slots.
    private boolean fitsCard(CardActor next) {
        boolean accept = false;

        // Recounts face colors from the hand before comparing, because colorCounts is shared with
        // the builders.
        fillSuitCounts(0);
        countFaceColors();

        ArrayList<Integer> skip = new ArrayList<>();

        int topColor = pickMaxColorExcluding(skip);
        // topColor is added to skip before the second pick, so the second call is asked for a
        // different color.
        skip.add(topColor);

        int secondColor = pickMaxColorExcluding(skip);
        skip.add(secondColor);

        CardStack slot0 = playerArea.getSlot(0);
        CardStack slot1 = playerArea.getSlot(1);
        int cap0 = slot0.getCapacity();
        int cap1 = slot1.getCapacity();

        // A top-color card is accepted when that color still fits slot 0. Otherwise it is accepted
        // when the room left in both slots after the top color is less than slot 1's room after
        // the second color. Example: caps 4 and 4, top 6, second 1 gives 2 < 3, so the card is
        // accepted; with top 5 it is 3 < 3, so it is rejected.
        if (next.getCardColor().ordinal() == topColor) {
            if (colorCounts[topColor] <= cap0) {
                accept = true;
            } else if (cap0 + cap1 - colorCounts[topColor] < cap1 - colorCounts[secondColor]) {
                accept = true;
            }
        } else if (next.getCardColor().ordinal() == secondColor) {
            // A second-color card is rejected under the same comparison that favors the top color;
            // otherwise it is accepted when its color fits slot 1. Cards of any other color always
            // return false.
            if (cap0 + cap1 - colorCounts[topColor] < cap1 - colorCounts[secondColor]) {
                accept = false;
            } else if (colorCounts[secondColor] <= cap1) {
                accept = true;
            }
        }

        return accept;
    }
}
