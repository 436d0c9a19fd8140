/*
 * Chooses which face card a computer player discards, for several contract shapes. Each chooser
 * reads requirement counts from contract.getSlot(i).getCount() and scores every candidate run
 * window and same-rank group against the hand. It then returns the first face card of hand, in
 * hand order, that falls outside the winning plan. The count arrays are shared scratch space:
 * every chooser calls the fill helpers on the arrays it uses before counting. All choosers skip a
 * card that the next non-skipped player could hit, and return null when no card passes;
 * discardCard plays the card later through the libGDX Timer.
 */
package app.ai;

import app.cards.CardRank;
import app.cards.GameEvent;
import app.graphics.Atlas;
import app.panels.PlayerArea;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

public class AiPlayer extends b_2 {

    /**
     * Card type ordinals index rankCounts and rankSeen directly, so every rank loop covers indices
     * 0 to 11.
     */
    private static final int ALL_RANKS_COUNT = 12;
    private static final int PAIR_GROUP_COUNT = 2;
    /**
     * Together with ALL_RANKS_COUNT this gives the 48 cells of colorRankCounts; cell suit * 12 +
     * rank holds the value for one suit and rank pair.
     */
    private static final int SUIT_COUNT = 4;

    /**
     * Supplies turn order (getNextNonSkippedPlayer), the hit test canBeHit, the played deck and
     * the player to be skipped.
     */
    protected GameController game;
    protected ArrayList<CardActor> hand;
    /**
     * Holds the requirement per slot; each chooser reads the slots in its own order, so a slot
     * index means something different in each method.
     */
    protected PlayerArea contract;
    protected Atlas canvas, hintLabel;
    protected Comparator<CardActor> cardOrder;
    private String label;

    // Reusable working arrays
    private final int[] parityCounts;
    private final int[] colorParityCounts;
    /**
     * Per-rank tallies indexed by ordinal; depending on the method they hold face-card counts,
     * distinct-rank flags or window scores, so they are valid only inside one call.
     */
    private final int[] rankCounts;
    /**
     * Per-suit tallies indexed by card color ordinal, set through fillSuitCounts and
     * countFaceColors.
     */
    private final int[] colorCounts;
    /**
     * One value per suit and rank or per suit and window start, at index suit * ALL_RANKS_COUNT +
     * rank.
     */
    private final int[] colorRankCounts;
    /**
     * Flags ranks already counted inside the current window, so duplicate cards of one rank add to
     * a run only once.
     */
    private final int[] rankSeen;
    private final int[] bestScores;

    private final CardChoice hitResult;

    private final Random random;
    private boolean active2;

    /**
     * Slots 0 and 1 are two rank groups and slot 2 is a run length of any color. For each window
     * the method counts the distinct ranks held there and finds the two most common face ranks
     * among the other cards. score_x keeps them as two groups; score_y fills both groups from the
     * top rank alone. Example: groups 3 and 3, run length 4, ranks 0 to 2 held, rank 5 held four
     * times and rank 7 once: score_x = 3+3+1 = 7 and score_y = 3+min(6,4) = 7; the tie goes to
     * score_x.
     */
    private CardActor chooseRunDiscard() {
        AiPlayer nextPlayer  = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        int firstReq    = contract.getSlot(0).getCount();
        int secondReq   = contract.getSlot(1).getCount();
        int sameColorReq = contract.getSlot(2).getCount();
        int bestRun_start     = -1;
        int bestNumber1_Cards = -1;
        int bestNumber1         = -1;
        int bestNumber2         = -1;
        // Window starts run from 1 to 12 - length + 1, so every window fits inside indices 0 to
        // 11; for length 4 the last window is 8 to 11.
        for (int currentRun_start = 1; currentRun_start <= ALL_RANKS_COUNT - sameColorReq + 1; currentRun_start++) {
            fillTwelve(rankSeen, 0);
            int currentRun_startIdx = currentRun_start - 1;
            int runEndIdx        = currentRun_startIdx + sameColorReq - 1;
            ArrayList<CardActor> handWithoutRun = new ArrayList<>();
            int cardsInRunTaken  = 0;
            for (CardActor card : hand) {
                int rankIdx = card.getType().ordinal();
                // A duplicate rank inside the window is neither counted nor added to
                // handWithoutRun, so it plays no part in the group counts.
                if (rankIdx >= currentRun_startIdx && rankIdx <= runEndIdx) {
                    if (rankSeen[rankIdx] == 0) {
                        rankSeen[rankIdx] = 1;
                        cardsInRunTaken++;
                    }
                } else {
                    handWithoutRun.add(card);
                }
            }
            fillTwelve(rankCounts, 0);
            for (CardActor card : handWithoutRun)
                if (card.isFaceCard())
                    rankCounts[card.getType().ordinal()]++;
            ArrayList<Integer> exclude   = new ArrayList<>();
            // Each rank returned by pickMaxRankExcluding is added to exclude, so the next call
            // cannot return it again.
            int chosenRank1Stage1 = pickMaxRankExcluding(exclude); exclude.add(chosenRank1Stage1);
            int chosenRank2Stage1 = pickMaxRankExcluding(exclude); exclude.add(chosenRank2Stage1);
            int score_x = cardsInRunTaken
                    + Math.min(firstReq,  rankCounts[chosenRank1Stage1])
                    + Math.min(secondReq, rankCounts[chosenRank2Stage1]);
            int score_y = cardsInRunTaken
                    + Math.min(firstReq + secondReq, rankCounts[chosenRank1Stage1]);
            // The strict > comparisons keep the earliest window when scores tie.
            if (score_x >= score_y) {
                if (score_x > bestNumber1_Cards) { bestNumber1_Cards = score_x; bestNumber1 = chosenRank1Stage1; bestRun_start = currentRun_startIdx; bestNumber2 = chosenRank2Stage1; }
            } else {
                // Both group ranks become the top rank, so the keep test below protects only that
                // rank.
                if (score_y > bestNumber1_Cards) { bestNumber1_Cards = score_y; bestNumber1 = chosenRank1Stage1; bestNumber2 = bestNumber1; bestRun_start = currentRun_startIdx; }
            }
        }
        int runEndIdx = bestRun_start + sameColorReq - 1;
        fillTwelve(rankCounts, 0);
        // The counts are now taken over the whole hand rather than over handWithoutRun.
        countFaceRanks(rankCounts);
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            int r = card.getType().ordinal();
            if (r == bestNumber1 || r == bestNumber2) continue;
            // A card inside the chosen window is kept only while it is the sole face copy of its
            // rank; a second copy may be discarded.
            if (r >= bestRun_start && r <= runEndIdx && rankCounts[card.getType().ordinal()] <= 1) continue;
            // A card the next player could hit, while that player is in hit mode, is never
            // offered.
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    private int countWildCards() {
        int count = 0;
        // Counts every card of type CardRank.WILD, face or not.
        for (CardActor card : hand) if (card.getType() == CardRank.WILD) count++;
        return count;
    }

    /**
     * Finds the smallest nonzero face-rank count and returns the first face card in hand order
     * whose rank has that count. The value 100 serves as a start value above any possible count,
     * and ranks with no cards are ignored. Example: rank 2 held once and rank 5 held three times
     * gives a minimum of 1, so the first rank-2 card is chosen. If every card of the rarest rank
     * could be hit, the result is null even when other cards remain.
     */
    private CardActor chooseRarestRankCard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        int minimum = 100;
        for (int rank = 0; rank < ALL_RANKS_COUNT; rank++) {
            int cnt = rankCounts[rank];
            if (cnt > 0 && cnt < minimum) { minimum = cnt; }
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            if (rankCounts[card.getType().ordinal()] != minimum) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    // ── Discard execution ─────────────────────────────────────────────────────

    private void discardCard() {
        // The card is chosen and played inside a Timer task with zero delay, so pickCardToPlay
        // runs in that task rather than during discardCard itself.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                CardActor chosen = pickCardToPlay();
                // A SKIP card is played by setting its SKIP state while a player to be skipped
                // exists; any other card, or a SKIP with no target, goes onto the played deck.
                if (chosen.getType() == CardRank.SKIP && game.getPlayerToBeSkipped() != null)
                    chosen.setState(GameEvent.SKIP, true);
                else
                    game.getPlayedDeck().addCard(chosen);
            }
        }, 0.0F);
    }

    /**
     * Uses the same rule as chooseRarestRankCard: the minimum nonzero face-rank count, then the
     * first face card with that count that cannot be hit.
     */
    private CardActor chooseRarestFaceCard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        int minimum = 100;
        for (int rank = 0; rank < ALL_RANKS_COUNT; rank++) {
            int cnt = rankCounts[rank];
            if (cnt > 0 && cnt < minimum) { minimum = cnt; }
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            if (rankCounts[card.getType().ordinal()] != minimum) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    // Tells whether the card belongs to the best same-color run or rank groups of the hand
    private boolean isSafeRunCard(CardActor candidateCard) {
        // Slots 0 to 2 are three rank groups and slot 3 is a run length in a single suit. Every
        // suit and window is scored three ways: score_x uses three separate groups, score_y merges
        // the first two groups into the top rank, and score_z fills all three groups from the top
        // rank. When candidate equals more than one score, the checks prefer x over y over z.
        int firstReq     = contract.getSlot(0).getCount();
        int secondReq    = contract.getSlot(1).getCount();
        int thirdReq     = contract.getSlot(2).getCount();
        int sameColorReq = contract.getSlot(3).getCount();
        int bestRun_x = -1, bestRun_start = -1, bestColor = -1;
        int bestNumber1 = -1, bestNumber2 = -1, bestNumber3 = -1;
        for (int suit = 0; suit < SUIT_COUNT; suit++) {
            for (int currentRun_start = 1; currentRun_start <= ALL_RANKS_COUNT - sameColorReq + 1; currentRun_start++) {
                fillTwelve(rankSeen, 0);
                int currentRun_startIdx = currentRun_start - 1;
                int runEndIdx        = currentRun_startIdx + sameColorReq - 1;
                ArrayList<CardActor> handWithoutRun = new ArrayList<>();
                int cardsInRunTaken  = 0;
                for (CardActor cardInRun : hand) {
                    int rankIdx = cardInRun.getType().ordinal();
                    // Unlike chooseRunDiscard, only cards of the current suit count toward the
                    // window.
                    if (rankIdx >= currentRun_startIdx && rankIdx <= runEndIdx && cardInRun.getCardColor().ordinal() == suit) {
                        if (rankSeen[rankIdx] == 0) { rankSeen[rankIdx] = 1; cardsInRunTaken++; }
                    } else { handWithoutRun.add(cardInRun); }
                }
                fillTwelve(rankCounts, 0);
                for (CardActor faceCard : handWithoutRun)
                    if (faceCard.isFaceCard())
                        rankCounts[faceCard.getType().ordinal()]++;
                ArrayList<Integer> exclude = new ArrayList<>();
                int chosenNum1_stage1 = pickMaxRankExcluding(exclude); exclude.add(chosenNum1_stage1);
                int chosenNum2_stage1 = pickMaxRankExcluding(exclude); exclude.add(chosenNum2_stage1);
                int chosenNum3_stage1 = pickMaxRankExcluding(exclude); exclude.add(chosenNum3_stage1);
                int score_x = cardsInRunTaken
                        + Math.min(firstReq,   rankCounts[chosenNum1_stage1])
                        + Math.min(secondReq,  rankCounts[chosenNum2_stage1])
                        + Math.min(thirdReq,   rankCounts[chosenNum3_stage1]);
                int score_y = cardsInRunTaken
                        + Math.min(firstReq + secondReq,  rankCounts[chosenNum1_stage1])
                        + Math.min(thirdReq,   rankCounts[chosenNum2_stage1]);
                int score_z = cardsInRunTaken
                        + Math.min(firstReq + secondReq + thirdReq, rankCounts[chosenNum1_stage1]);
                int candidate = Math.max(Math.max(score_x, score_y), score_z);
                if (candidate == score_x) {
                    if (candidate > bestRun_x) { bestRun_x = candidate; bestColor = suit; bestNumber1 = chosenNum1_stage1; bestRun_start = currentRun_startIdx; bestNumber2 = chosenNum2_stage1; bestNumber3 = chosenNum3_stage1; }
                } else if (candidate == score_y) {
                    // Setting bestNumber2 to bestNumber1 records the merged layout, which the
                    // equality tests below rely on.
                    if (candidate > bestRun_x) { bestRun_x = candidate; bestColor = suit; bestNumber1 = chosenNum1_stage1; bestNumber2 = bestNumber1; bestNumber3 = chosenNum2_stage1; bestRun_start = currentRun_startIdx; }
                } else {
                    if (candidate > bestRun_x) { bestRun_x = candidate; bestColor = suit; bestNumber1 = chosenNum1_stage1; bestNumber2 = bestNumber1; bestNumber3 = bestNumber2; bestRun_start = currentRun_startIdx; }
                }
            }
        }
        // This stays -1 only when no window fits, that is when the run length exceeds 12; any
        // scanned window sets it to zero or more.
        if (bestRun_x == -1) return false;
        int candidateRankIdx  = candidateCard.getType().ordinal();
        int candidateColorIdx = candidateCard.getCardColor().ordinal();
        int runEndIdx = bestRun_start + sameColorReq - 1;
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        // A card of the best suit inside the best window is safe when its rank is a group rank or
        // it is the sole face copy of its rank.
        if (candidateRankIdx >= bestRun_start && candidateRankIdx <= runEndIdx && candidateColorIdx == bestColor) {
            return candidateRankIdx == bestNumber1 || candidateRankIdx == bestNumber2 || candidateRankIdx == bestNumber3 || rankCounts[candidateRankIdx] <= 1;
        }
        if (candidateRankIdx == bestNumber1 || candidateRankIdx == bestNumber2 || candidateRankIdx == bestNumber3) {
            // In merged layouts a group card is safe while its rank holds no more than the merged
            // requirement. Example: groups of 3, 3 and 3 all merged: 8 copies are safe (8 <= 9),
            // but with 10 copies one is spare.
            if (bestNumber1 == bestNumber2) {
                if (bestNumber1 == bestNumber3) return rankCounts[bestNumber1] <= firstReq + secondReq + thirdReq;
                if (candidateRankIdx == bestNumber1) return rankCounts[bestNumber1] <= firstReq + secondReq;
                else                                 return rankCounts[bestNumber3] <= thirdReq;
            } else {
                if (candidateRankIdx == bestNumber1) return rankCounts[bestNumber1] <= firstReq;
                else if (candidateRankIdx == bestNumber2) return rankCounts[bestNumber2] <= secondReq;
                else                                      return rankCounts[bestNumber3] <= thirdReq;
            }
        }
        return false;
    }

    // Picks a discard that keeps the best run (in other colors) plus cards of one color
    private CardActor chooseColorRunDiscard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        int runLengthReq = contract.getSlot(0).getCount();
        int sameColorReq = contract.getSlot(1).getCount();
        fillFortyEight(colorRankCounts, 0);
        fillSuitCounts(0);
        countFaceColors();
        for (int suit = 0; suit < SUIT_COUNT; suit++) {
            int cardsOfSuit = colorCounts[suit];
            for (int runStart = 1; runStart <= ALL_RANKS_COUNT - runLengthReq + 1; runStart++) {
                fillTwelve(rankCounts, 0);
                int runStartIdx = runStart - 1;
                int runEndIdx   = runStartIdx + runLengthReq - 1;
                int spareOfSuit = colorCounts[suit] - sameColorReq;
                int cardsInRun  = 0;
                for (CardActor card : hand) {
                    int rankIdx = card.getType().ordinal();
                    if (rankIdx >= runStartIdx && rankIdx <= runEndIdx && card.getCardColor().ordinal() != suit) {
                        if (rankCounts[rankIdx] == 0) { rankCounts[rankIdx] = 1; cardsInRun++; }
                    }
                }
                if (spareOfSuit > 0 && cardsInRun < runLengthReq) {
                    for (CardActor card : hand) {
                        int rankIdx = card.getType().ordinal();
                        if (rankIdx >= runStartIdx && rankIdx <= runEndIdx && card.getCardColor().ordinal() == suit && spareOfSuit > 0) {
                            if (rankCounts[rankIdx] == 0) {
                                rankCounts[rankIdx] = 1;
                                cardsInRun++;
                                spareOfSuit--;
                            }
                        }
                    }
                }
                // Cells of window starts past 12 - length + 1 are never written, so they keep the
                // fill value 0.
                colorRankCounts[suit * ALL_RANKS_COUNT + runStart - 1] = cardsInRun + Math.min(sameColorReq, cardsOfSuit);
            }
        }
        // The strict > keeps the first maximum, that is the lowest suit and then the earliest
        // window.
        int bestCombinationIdx = -1, maximumCards = -1;
        for (int idx = 0; idx < ALL_RANKS_COUNT * SUIT_COUNT; idx++) {
            if (colorRankCounts[idx] > maximumCards) {
                maximumCards = colorRankCounts[idx];
                bestCombinationIdx = idx;
            }
        }
        int bestRunStart = bestCombinationIdx % ALL_RANKS_COUNT;
        int bestRunEnd   = runLengthReq + bestRunStart - 1;
        int bestColor    = bestCombinationIdx / ALL_RANKS_COUNT;
        fillTwelve(rankCounts, 0);
        // Only face cards outside the best color are counted, because cards of that color are
        // never discarded.
        for (CardActor card : hand) {
            if (!card.isFaceCard() || card.getCardColor().ordinal() == bestColor) continue;
            rankCounts[card.getType().ordinal()]++;
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard() || card.getCardColor().ordinal() == bestColor) continue;
            int rankIdx = card.getType().ordinal();
            if (rankIdx >= bestRunStart && rankIdx <= bestRunEnd) {
                // A window card of another color goes only when another face copy of its rank
                // exists outside the best color and it cannot be hit; otherwise it is kept.
                if (rankCounts[card.getType().ordinal()] > 1 && (!nextPlayer.isInHitMode() || game.canBeHit(card) == null)) {
                    return card;
                }
                continue;
            }
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    // Tells whether the card is still needed for the three most common rank groups
    private boolean isSafeSetCard(CardActor candidateCard) {
        boolean safe = false;
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        ArrayList<Integer> exclude = new ArrayList<>();
        int number1 = pickMaxRankExcluding(exclude); exclude.add(number1);
        int number2 = pickMaxRankExcluding(exclude); exclude.add(number2);
        int number3 = pickMaxRankExcluding(exclude); exclude.add(number3);
        int firstReq  = contract.getSlot(0).getCount();
        int secondReq = contract.getSlot(1).getCount();
        int thirdReq  = contract.getSlot(2).getCount();
        if (candidateCard.getType().ordinal() == number1) {
            int count1 = rankCounts[number1];
            if (count1 <= firstReq) return true;
            int firstAndThird = firstReq + thirdReq;
            if (count1 <= firstAndThird) return firstAndThird - count1 < thirdReq - rankCounts[number3];
            int firstAndSecond = firstReq + secondReq;
            if (count1 <= firstAndSecond) return firstAndSecond - count1 < secondReq - rankCounts[number2];
            return firstAndSecond + thirdReq - count1 < thirdReq - rankCounts[number2];
        }
        if (candidateCard.getType().ordinal() == number2) {
            // spare is how far number1 falls short of the sum of all groups; when that is smaller
            // than the third group's shortfall for number2, number2 is not safe.
            int spare  = firstReq + secondReq + thirdReq - rankCounts[number1];
            int count2 = rankCounts[number2];
            if (spare < thirdReq - count2) return false;
            return count2 <= secondReq;
        }
        if (candidateCard.getType().ordinal() == number3) {
            int firstAndSecond = firstReq + secondReq;
            int count1 = rankCounts[number1];
            int count2 = rankCounts[number2];
            // Each of these tests marks number3 as not needed when the top ranks already cover or
            // outweigh its group; only after all three pass does count3 <= thirdReq make it safe.
            if (firstAndSecond + thirdReq - count1 < thirdReq - count2) return false;
            if (firstAndSecond - count1 <= secondReq - count2) return false;
            int count3 = rankCounts[number3];
            if (firstReq + thirdReq - count1 < thirdReq - count3) return false;
            if (count3 <= thirdReq) safe = true;
        }
        // Ranks outside the top three are never safe.
        return safe;
    }

    /**
     * Static entry points such as this one forward to an instance method of the given player and
     * return its result unchanged.
     */
    static void callReceiveCard(AiPlayer player) {
        player.receiveCard();
    }

    /**
     * Slot 0 caps how many cards of one rank are taken and slot 1 caps how many cards of one suit
     * count. For each suit and rank, the first loop takes cards of that rank from other suits up
     * to the cap and counts every other face card of the suit. The second loop moves same-suit
     * cards of the rank into the taken count. Example: caps 3 and 4, the rank in suits 1 and 2
     * plus suit 0, and 5 cards of suit 0: taken 2 then 3, suit count 5 then 4, score 7.
     */
    private CardActor chooseSuitRankCard() {
        AiPlayer nextPlayer    = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        int sameSuitReq   = contract.getSlot(0).getCount();
        int sameNumberReq = contract.getSlot(1).getCount();
        fillFortyEight(colorRankCounts, 0);
        for (int suit = 0; suit < SUIT_COUNT; suit++) {
            for (int rankNumber = 1; rankNumber <= ALL_RANKS_COUNT; rankNumber++) {
                int cardsAlreadyTaken  = 0;
                int cardsOfRankInSuit_stage1  = 0;
                for (CardActor card : hand) {
                    if (!card.isFaceCard()) continue;
                    // Cards of this rank from other suits beyond the cap fall into neither count.
                    if (card.getType().ordinal() == rankNumber - 1 && card.getCardColor().ordinal() != suit && cardsAlreadyTaken < sameSuitReq) {
                        cardsAlreadyTaken++;
                    } else if (card.getCardColor().ordinal() == suit) {
                        cardsOfRankInSuit_stage1++;
                    }
                }
                for (CardActor card : hand) {
                    if (card.isFaceCard() && card.getType().ordinal() == rankNumber - 1 && card.getCardColor().ordinal() == suit && cardsAlreadyTaken < sameSuitReq) {
                        cardsAlreadyTaken++;
                        cardsOfRankInSuit_stage1--;
                    }
                }
                colorRankCounts[suit * ALL_RANKS_COUNT + rankNumber - 1] = cardsAlreadyTaken + Math.min(sameNumberReq, cardsOfRankInSuit_stage1);
            }
        }
        int bestCombinationIdx = -1, maximumCards = -1;
        for (int idx = 0; idx < ALL_RANKS_COUNT * SUIT_COUNT; idx++) {
            if (colorRankCounts[idx] > maximumCards) {
                maximumCards = colorRankCounts[idx];
                bestCombinationIdx     = idx;
            }
        }
        int bestRank = bestCombinationIdx % ALL_RANKS_COUNT;
        int bestColor     = bestCombinationIdx / ALL_RANKS_COUNT;
        // The first face card that is neither in the best suit nor of the best rank, and that
        // cannot be hit, is discarded.
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            if (card.getCardColor().ordinal() == bestColor)        continue;
            if (card.getType().ordinal() == bestRank)         continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    static ArrayList getSetCandidates(AiPlayer player) {
        return player.buildGroupsByColor();
    }

    /**
     * Slot 0 is a same-rank group and slot 1 a run in one suit. For each suit and rank, cards of
     * that rank are reserved up to the group size, other suits first, and the rest form
     * handReservingSlot. Windows of that suit are then scored over the rest by distinct ranks, and
     * the best total of run plus group wins, with the first combination kept on ties.
     */
    private CardActor chooseBestSetDiscard() {
        AiPlayer nextPlayer      = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        int sameNumberReq  = contract.getSlot(0).getCount();
        int sameColorReq   = contract.getSlot(1).getCount();
        int bestRank1_start = -1, bestRank1 = -1, bestSuit1 = -1, bestCardsSet = -1;
        for (int stillInColor = 0; stillInColor < SUIT_COUNT; stillInColor++) {
            for (int rankNumber = 1; rankNumber <= ALL_RANKS_COUNT; rankNumber++) {
                int cardsAlreadyTaken = 0;
                ArrayList<CardActor> handReservingSlot = new ArrayList<>();
                for (CardActor card : hand) {
                    if (card.isFaceCard() && card.getType().ordinal() == rankNumber - 1 && card.getCardColor().ordinal() != stillInColor && cardsAlreadyTaken < sameNumberReq) {
                        cardsAlreadyTaken++;
                    } else {
                        handReservingSlot.add(card);
                    }
                }
                for (CardActor card : hand) {
                    if (card.isFaceCard() && card.getType().ordinal() == rankNumber - 1 && card.getCardColor().ordinal() == stillInColor && cardsAlreadyTaken < sameNumberReq) {
                        cardsAlreadyTaken++;
                        // Reserving the same-suit copies removes them from the rest, so they
                        // cannot also count toward the run.
                        handReservingSlot.remove(card);
                    }
                }
                fillTwelve(rankCounts, -1);
                for (int rankStart = 1; rankStart <= ALL_RANKS_COUNT - sameColorReq + 1; rankStart++) {
                    fillTwelve(rankSeen, 0);
                    int rankStartIdx = rankStart - 1;
                    int rankEndIdx   = rankStartIdx + sameColorReq - 1;
                    int cardsInRange_stage1 = 0;
                    for (CardActor handCard : handReservingSlot) {
                        int rankIdx = handCard.getType().ordinal();
                        if (rankIdx >= rankStartIdx && rankIdx <= rankEndIdx && handCard.getCardColor().ordinal() == stillInColor) {
                            if (rankSeen[rankIdx] == 0) { rankSeen[rankIdx] = 1; cardsInRange_stage1++; }
                        }
                    }
                    rankCounts[rankStart - 1] = cardsInRange_stage1;
                    // A window with no card of the suit is never chosen, even when the group alone
                    // would score well.
                    if (cardsInRange_stage1 <= 0) continue;
                    if (cardsInRange_stage1 + cardsAlreadyTaken > bestCardsSet) {
                        bestCardsSet = cardsInRange_stage1 + cardsAlreadyTaken;
                        bestRank1 = rankNumber - 1;
                        bestRank1_start = rankStart - 1;
                        bestSuit1     = stillInColor;
                    }
                }
            }
        }
        int lastRankOfRun = bestRank1_start + sameColorReq - 1;
        fillFortyEight(colorRankCounts, 0);
        countRanksByColor(colorRankCounts, true);
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            int r = card.getType().ordinal(), c = card.getCardColor().ordinal();
            if (r == bestRank1) continue;
            // A run card of the best suit is kept only while its suit and rank cell counts one
            // card; further copies may go.
            if (r >= bestRank1_start && r <= lastRankOfRun && c == bestSuit1 && colorRankCounts[c * ALL_RANKS_COUNT + r] <= 1) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    static ArrayList getRunCandidates(AiPlayer player) {
        return player.buildGroupsByParity();
    }

    /**
     * Follows chooseBestSetDiscard, except that the group takes copies of the rank from any suit
     * and the run window counts distinct ranks regardless of suit.
     */
    private CardActor chooseLongRunDiscard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        int sameNumberReq = contract.getSlot(0).getCount();
        int sameColorReq  = contract.getSlot(1).getCount();
        int bestRank1_start = -1, bestRank1 = -1, bestCardsSet = -1;
        for (int rankNumber = 1; rankNumber <= ALL_RANKS_COUNT; rankNumber++) {
            int cardsAlreadyTaken = 0;
            ArrayList<CardActor> handReservingSlot = new ArrayList<>();
            for (CardActor card : hand) {
                if (card.isFaceCard() && card.getType().ordinal() == rankNumber - 1 && cardsAlreadyTaken < sameNumberReq) {
                    cardsAlreadyTaken++;
                } else {
                    handReservingSlot.add(card);
                }
            }
            for (int rankStart = 1; rankStart <= ALL_RANKS_COUNT - sameColorReq + 1; rankStart++) {
                fillTwelve(rankSeen, 0);
                int rankStartIdx = rankStart - 1;
                int rankEndIdx   = rankStartIdx + sameColorReq - 1;
                int cardsInRange_stage1 = 0;
                for (CardActor handCard : handReservingSlot) {
                    // Cards left after the group reservation whose rank lies outside the window
                    // are ignored.
                    if (handCard.getType().ordinal() < rankStartIdx || handCard.getType().ordinal() > rankEndIdx) continue;
                    if (rankSeen[handCard.getType().ordinal()] == 0) {
                        rankSeen[handCard.getType().ordinal()] = 1;
                        cardsInRange_stage1++;
                    }
                }
                if (cardsInRange_stage1 <= 0) continue;
                if (cardsInRange_stage1 + cardsAlreadyTaken > bestCardsSet) {
                    bestCardsSet        = cardsInRange_stage1 + cardsAlreadyTaken;
                    bestRank1_start     = rankStartIdx;
                    bestRank1             = rankNumber - 1;
                }
            }
        }
        int lastRankOfRun = bestRank1_start + sameColorReq - 1;
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            int r = card.getType().ordinal();
            if (r == bestRank1) continue;
            // A run card is kept only while it is the sole face copy of its rank across the whole
            // hand.
            if (r >= bestRank1_start && r <= lastRankOfRun && rankCounts[card.getType().ordinal()] <= 1) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    private void fillSuitCounts(int value) {
        for (int i = 0; i < SUIT_COUNT; i++) colorCounts[i] = value;
    }

    static ArrayList getPairCandidates(AiPlayer player) {
        return player.buildRunAndSetGroups();
    }

    /**
     * Works like chooseRarestRankCard but by color: it finds the smallest nonzero suit count, then
     * returns the first face card of such a suit that cannot be hit.
     */
    private CardActor chooseFewestSuitCard() {
        AiPlayer nextPlayer = game.getNextNonSkippedPlayer(game.getCurrentPlayer());
        fillSuitCounts(0);
        countFaceColors();
        int minimum = 100;
        for (int colorIdx = 0; colorIdx < SUIT_COUNT; colorIdx++) {
            int count = colorCounts[colorIdx];
            if (count > 0 && count < minimum) { minimum = count; }
        }
        for (CardActor card : hand) {
            if (!card.isFaceCard()) continue;
            if (colorCounts[card.getCardColor().ordinal()] != minimum) continue;
            if (nextPlayer.isInHitMode() && game.canBeHit(card) != null) continue;
            return card;
        }
        return null;
    }

    /**
     * Writes value into the first PAIR_GROUP_COUNT cells of parityCounts.
     */
    private void fillPairCounts(int value) {
        for (int i = 0; i < PAIR_GROUP_COUNT; i++) parityCounts[i] = value;
    }

    static ArrayList getMixedCandidates(AiPlayer player) {
        return player.planFormation();
    }

}
