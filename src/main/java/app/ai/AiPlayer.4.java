/*
 * Chooses which card a computer-controlled player plays, based on how the slots of its play area
 * are set up. findBestPlay reads the number of open slots and each slot stack's flags, then hands
 * off to a picking method for that layout. The can... predicates check whether one card belongs to
 * the hand's best run, set, colour or parity grouping, given the slot capacities. The build...
 * methods assemble a concrete run or set, using wild cards to fill gaps. All of these share
 * scratch count arrays that each method refills before reading, so calls must not interleave, and
 * a reader such as pickMaxRankExcluding must run right after the counts it reads are filled.
 */
package app.ai;

import app.cards.CardRank;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import panels.PlayerAreaModel;
import pile.CardStackModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class AiPlayer extends com.badlogic.gdx.scenes.scene2d.b_2 {
   /**
    * Per-rank flags, reset for each window scan, so that a rank with several copies counts only
    * once toward a window's distinct ranks.
    */
   private final int[] rankSeen;
   private final int[] colorCounts;
   /**
    * Run-window scores for each colour, indexed as colour * 12 + window start. Four colours times
    * 12 starts gives the 48 entries scanned in canExtendSuitRun.
    */
   private final int[] colorRankCounts;
   private final int[] parityCounts;
   /**
    * Eight counters indexed as colour ordinal * 2 + rank parity. This index is the same one
    * canPlayColorParity builds from a card.
    */
   private final int[] colorParityCounts;
   protected PlayerAreaModel doorPlayAreaModel;
   private String name;
   private boolean shouldReverseSort;
   /**
    * Shared scratch array of 12 per-rank or per-window values. Each method refills it with 0 or -1
    * before use, so its contents are only meaningful right after the last fill and count.
    */
   private final int[] addFaceCountsBySet;
   protected Comparator<CardActor> sortFn;
   protected boolean isAI;
   protected GameController ctrl;
   protected ArrayList<CardActor> cards;

   /**
    * Picks the window of len consecutive ranks, where len is slot 0's capacity, that holds the
    * most distinct ranks. The window qualifies only if the hand's wild cards can fill its missing
    * ranks. Returns a single group with one card per rank in rank order and wilds in the gaps, or
    * null when no window qualifies.
    */
   private ArrayList<ArrayList<CardActor>> buildRunGroups() {
      PlayerAreaModel params = this.doorPlayAreaModel;
      int len = params.getSlotFn(0).getCapacity();
      int wildCount = this.countWildCards();
      int bestStart = 0;
      int bestMatching = -1;

      // Find the run window that already holds the most distinct ranks
      for(int startContactRank = 1; startContactRank <= 12 - len + 1; ++startContactRank) {
         // Window bounds are zero-based ordinals. With len 3, startContactRank runs 1..10, giving
         // lowerBound 0..9 and windows 0-2 up to 9-11.
         fill(this.addFaceCountsBySet, 0);
         int lowerBound = startContactRank - 1;
         int upperBound = lowerBound + len - 1;
         int matchingUnique = 0;
         Iterator<CardActor> cardIterator = this.cards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            int rankIndex = card.getType().ordinal();
            if (rankIndex >= lowerBound && rankIndex <= upperBound && this.addFaceCountsBySet[rankIndex] == 0) {
               this.addFaceCountsBySet[rankIndex] = 1;
               ++matchingUnique;
            }
         }

         // A window needs at least one real card and enough wilds to cover its gaps. The strict
         // comparison keeps the earliest window when two windows tie on distinct ranks.
         if (matchingUnique > 0 && matchingUnique + wildCount >= len && (bestMatching == -1 || matchingUnique > bestMatching)) {
            bestMatching = matchingUnique;
            bestStart = lowerBound;
         }
      }

      if (bestMatching == -1) {
         return null;
      } else {
         ArrayList<ArrayList<CardActor>> newGroups = new ArrayList<>(1);
         ArrayList<CardActor> newGroup = new ArrayList<>(len);
         newGroups.add(newGroup);

         // The list is pre-filled with nulls so that set(slot, ...) can place cards by rank
         // position instead of by arrival order.
         for(int i = 0; i < len; ++i) {
            newGroup.add(null);
         }

         int bestEnd = bestStart + len - 1;
         ArrayList<CardActor> allWildCards = new ArrayList<>();
         Iterator<CardActor> cardIterator = this.cards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            int rankIndex = card.getType().ordinal();
            // Only the first card of each rank in the window is placed, and extra copies are
            // skipped. Wild cards are collected only when they fall outside the window's ordinal
            // range.
            if (rankIndex >= bestStart && rankIndex <= bestEnd) {
               int slot = rankIndex - bestStart;
               if (newGroup.get(slot) == null) {
                  newGroup.set(slot, card);
               }
            } else if (card.getType() == CardRank.WILD) {
               allWildCards.add(card);
            }
         }

         // Fill the gaps of the run with wild cards
         int index = 0;

         // The number of null slots equals len minus bestMatching, which the selection step kept
         // at or below the wild count.
         for(int wild = 0; wild < newGroup.size(); ++wild) {
            if (newGroup.get(wild) == null) {
               newGroup.set(wild, allWildCards.get(index));
               ++index;
            }
         }

         return newGroups;
      }
   }

   /**
    * Decides whether a card fits a layout where slot 0 collects the hand's more common face parity
    * and slot 1 the other. Worked case: even 4, odd 2, both capacities 3. Major parity is even.
    * For an even card, 4 <= 3 fails, and 3 + 3 - 4 = 2 < 3 - 2 = 1 fails, so the result is false.
    */
   private boolean canAddToParityGroup(CardActor faceCard) {
      boolean useColorParity = false;
      this.fillPairCounts(0);
      this.countFaceParity();
      int majorParity;
      int minorParity;
      // On equal counts, even (0) becomes the major parity.
      if (this.parityCounts[1] > this.parityCounts[0]) {
         majorParity = 1;
         minorParity = 0;
      } else {
         majorParity = 0;
         minorParity = 1;
      }

      CardStackModel parityStack = this.doorPlayAreaModel.getSlotFn(0);
      CardStackModel dontStack = this.doorPlayAreaModel.getSlotFn(1);
      int parityCapacity = parityStack.getCapacity();
      int dontCapacity = dontStack.getCapacity();
      if (faceCard.getType().ordinal() % 2 == majorParity) {
         if (this.parityCounts[majorParity] <= parityCapacity) {
            return true;
         }

         // Compares the room left in both slots after all major-parity cards with the room left in
         // slot 1 after all minor-parity cards.
         if (parityCapacity + dontCapacity - this.parityCounts[majorParity] < dontCapacity - this.parityCounts[minorParity]) {
            return true;
         }
      } else if (faceCard.getType().ordinal() % 2 == minorParity) {
         if (parityCapacity + dontCapacity - this.parityCounts[majorParity] < dontCapacity - this.parityCounts[minorParity]) {
            return false;
         }

         if (this.parityCounts[minorParity] <= dontCapacity) {
            return true;
         }
      }

      // useColorParity is never reassigned, so every case not returning above yields false.
      return useColorParity;
   }

   /**
    * Builds one set of len equal-rank cards, where len is slot 0's capacity. The set uses the most
    * plentiful rank whose count plus the wild cards reaches len. Returns null when no rank
    * qualifies.
    */
   private ArrayList<ArrayList<CardActor>> buildSetGroups() {
      PlayerAreaModel params = this.doorPlayAreaModel;
      int index = 0;
      int len = params.getSlotFn(0).getCapacity();
      int wildCount = this.countWildCards();
      fill(this.addFaceCountsBySet, 0);
      this.countFaceRanks(this.addFaceCountsBySet);
      int bestRank = -1;

      for(int i = 0; i < 12; ++i) {
         // The strict comparison keeps the lowest rank ordinal when two ranks have the same count.
         if (this.addFaceCountsBySet[i] > 0 && this.addFaceCountsBySet[i] + wildCount >= len && (bestRank == -1 || this.addFaceCountsBySet[i] > this.addFaceCountsBySet[bestRank])) {
            bestRank = i;
         }
      }

      if (bestRank == -1) {
         return null;
      } else {
         ArrayList<ArrayList<CardActor>> newGroups = new ArrayList<>(1);
         ArrayList<CardActor> newGroup = new ArrayList<>(len);
         newGroups.add(newGroup);

         for(int i = 0; i < len; ++i) {
            newGroup.add(null);
         }

         // Can be zero or negative when the hand already holds len or more of the rank. In that
         // case no wild card is taken.
         int wildcardsNeeded = len - this.addFaceCountsBySet[bestRank];
         Iterator<CardActor> cardIterator = this.cards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            if (card.getType().ordinal() == bestRank) {
               newGroup.set(index, card);
               ++index;
            } else if (card.getType() == CardRank.WILD && wildcardsNeeded > 0) {
               newGroup.set(index, card);
               ++index;
               --wildcardsNeeded;
            }

            // Stops once the group is full, so extra copies of the rank beyond len are left out.
            if (index == len) {
               break;
            }
         }

         return newGroups;
      }
   }

   /**
    * Tests whether a card fits a two-run layout. The first run has slot 0's capacity as its length
    * and the second has slot 1's. Any rank held three or more times is rejected outright.
    */
   private boolean canPlayTwoGroups(CardActor refCard) {
      int cardCt = 0;
      Iterator<CardActor> cardIterator = this.cards.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType()) {
            ++cardCt;
         }
      }

      if (cardCt > 2) {
         return false;
      } else {
         int len = this.doorPlayAreaModel.getSlotFn(0).getCapacity();
         // Windows with fewer than two distinct ranks keep -1, so they never count as candidates.
         fill(this.addFaceCountsBySet, -1);
         int startUtilityBonus = -1;

         for(int i = 1; i <= 12 - len + 1; ++i) {
            fill(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + len - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.cards.iterator();

            while(rangeIterator.hasNext()) {
               CardActor card = rangeIterator.next();
               int rankIndex = card.getType().ordinal();
               if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++matchingUnique;
               }
            }

            if (matchingUnique >= 2) {
               this.addFaceCountsBySet[lowerBound] = matchingUnique;
            }

            // Tracks the largest window score so far. It stays -1 when no window reaches two
            // distinct ranks.
            if (this.addFaceCountsBySet[lowerBound] > startUtilityBonus) {
               startUtilityBonus = this.addFaceCountsBySet[lowerBound];
            }
         }

         if (startUtilityBonus == -1) {
            return false;
         } else {
            ArrayList<Integer> startCardSet = new ArrayList<>();

            for(int i = 0; i < 12; ++i) {
               if (this.addFaceCountsBySet[i] == startUtilityBonus) {
                  startCardSet.add(i);
               }
            }

            // Slot 1's capacity is used as the length of the second run.
            int startOfSecondGroup = this.doorPlayAreaModel.getSlotFn(1).getCapacity();
            int groupILeft = -1;
            int indexOfGroupLeft = -1;
            int indexOfGroupRight = -1;

            // For each best first run, look for the best second run among the cards left over
            Iterator<Integer> startIterator = startCardSet.iterator();

            while(startIterator.hasNext()) {
               int startIdx = startIterator.next();
               int endIdx = startIdx + len - 1;
               ArrayList<CardActor> runGroup = new ArrayList<>(len);
               // Collects every card the first run does not use, both duplicates inside the window
               // and cards outside it. The second run is searched only among these.
               ArrayList<CardActor> groupI = new ArrayList<>();

               for(int i = 0; i < len; ++i) {
                  runGroup.add(null);
               }

               Iterator<CardActor> runIterator = this.cards.iterator();

               while(runIterator.hasNext()) {
                  CardActor card = runIterator.next();
                  int rankIndex = card.getType().ordinal();
                  if (rankIndex >= startIdx && rankIndex <= endIdx) {
                     int slot = rankIndex - startIdx;
                     if (runGroup.get(slot) == null) {
                        runGroup.set(slot, card);
                     } else {
                        groupI.add(card);
                     }
                  } else {
                     groupI.add(card);
                  }
               }

               // Refilled for each first-run candidate, so the scores below describe the second
               // run for this candidate only.
               fill(this.addFaceCountsBySet, -1);

               for(int i = 1; i <= 12 - startOfSecondGroup + 1; ++i) {
                  fill(this.rankSeen, 0);
                  int lowerBound = i - 1;
                  int upperBound = lowerBound + startOfSecondGroup - 1;
                  int matchingUnique = 0;
                  Iterator<CardActor> restIterator = groupI.iterator();

                  while(restIterator.hasNext()) {
                     CardActor card = restIterator.next();
                     int rankIndex = card.getType().ordinal();
                     if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankSeen[rankIndex] == 0) {
                        this.rankSeen[rankIndex] = 1;
                        ++matchingUnique;
                     }
                  }

                  if (matchingUnique >= 2) {
                     this.addFaceCountsBySet[lowerBound] = matchingUnique;
                  }

                  // groupILeft keeps the best second-run score across all first-run candidates.
                  // indexOfGroupRight records which first run produced it, and on ties the earlier
                  // pair wins.
                  if (this.addFaceCountsBySet[lowerBound] > groupILeft) {
                     indexOfGroupLeft = lowerBound;
                     groupILeft = this.addFaceCountsBySet[lowerBound];
                     indexOfGroupRight = startIdx;
                  }
               }
            }

            int cardId = refCard.getType().ordinal();
            // No second run with two distinct ranks exists for any candidate.
            if (groupILeft == -1) {
               if (cardCt > 1) {
                  return false;
               } else {
                  Iterator<Integer> checkIterator = startCardSet.iterator();

                  while(checkIterator.hasNext()) {
                     int startIdx = checkIterator.next();
                     // The card must lie in every best first-run window. Missing even one gives
                     // false.
                     if (cardId < startIdx || cardId > startIdx + len - 1) {
                        return false;
                     }
                  }

                  return true;
               }
            } else {
               // Counts how many of the chosen runs cover the card's rank. The card passes if its
               // copies do not exceed that count. Example: two copies, both runs covering the
               // rank, 2 <= 2 gives true.
               int matchingRunCards = 0;
               int leftEnd = indexOfGroupRight + len - 1;
               if (cardId >= indexOfGroupRight && cardId <= leftEnd) {
                  ++matchingRunCards;
               }

               int rightEnd = indexOfGroupLeft + startOfSecondGroup - 1;
               if (cardId >= indexOfGroupLeft && cardId <= rightEnd) {
                  ++matchingRunCards;
               }

               return cardCt <= matchingRunCards;
            }
         }
      }
   }

   /**
    * Tests a three-slot layout: two face groups in slots 0 and 1 and a run of slot 2's capacity.
    * For each run window, plan A puts the two most common face ranks outside the window into
    * separate slots. Plan B puts the single most common rank into both slots.
    */
   private boolean canPlayFaceTriple(CardActor refCard) {
      int LenOfGroupLeft = this.doorPlayAreaModel.getSlotFn(0).getCapacity();
      int LenOfGroupMid = this.doorPlayAreaModel.getSlotFn(1).getCapacity();
      int runLen = this.doorPlayAreaModel.getSlotFn(2).getCapacity();
      int indexOfRunGroupStart = -1;
      int i = -1;
      int indexOfCardLeft = -1;
      int indexOfCardRight = -1;

      // Score every run window together with the two strongest face ranks outside of it
      for(int startRun = 1; startRun <= 12 - runLen + 1; ++startRun) {
         fill(this.rankSeen, 0);
         int lowerBound = startRun - 1;
         int upperBound = lowerBound + runLen - 1;
         // Cards outside the window, whose face ranks feed the two group slots.
         ArrayList<CardActor> dontTheRunCards = new ArrayList<>();
         int runCardCt = 0;
         Iterator<CardActor> cardIterator = this.cards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            int rankIndex = card.getType().ordinal();
            if (rankIndex >= lowerBound && rankIndex <= upperBound) {
               if (this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++runCardCt;
               }
            } else {
               dontTheRunCards.add(card);
            }
         }

         fill(this.addFaceCountsBySet, 0);
         cardIterator = dontTheRunCards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            if (card.isFaceCard()) {
               ++this.addFaceCountsBySet[card.getType().ordinal()];
            }
         }

         ArrayList<Integer> skipRanks = new ArrayList<>();
         // pickMaxRankExcluding reads addFaceCountsBySet, so it must follow the recount above.
         int secondHeaviestRank = this.pickMaxRankExcluding(skipRanks);
         skipRanks.add(secondHeaviestRank);
         int highId = this.pickMaxRankExcluding(skipRanks);
         skipRanks.add(highId);
         // Example: run score 3, top rank 4 copies, next rank 2 copies, both capacities 2. Plan A
         // scores 3 + 2 + 2 = 7. Plan B scores 3 + min(4, 4) = 7. The tie goes to plan A.
         int contributionPlayA = runCardCt + Math.min(LenOfGroupLeft, this.addFaceCountsBySet[secondHeaviestRank]);
         contributionPlayA += Math.min(LenOfGroupMid, this.addFaceCountsBySet[highId]);
         int contributionPlayB = runCardCt + Math.min(LenOfGroupLeft + LenOfGroupMid, this.addFaceCountsBySet[secondHeaviestRank]);
         if (contributionPlayA >= contributionPlayB) {
            // indexOfRunGroupStart holds the best total score, not a position. The variable i
            // holds that window's lower bound.
            if (contributionPlayA > indexOfRunGroupStart) {
               indexOfRunGroupStart = contributionPlayA;
               indexOfCardLeft = secondHeaviestRank;
               i = lowerBound;
               indexOfCardRight = highId;
            }
         } else if (contributionPlayB > indexOfRunGroupStart) {
            indexOfCardLeft = secondHeaviestRank;
            indexOfCardRight = indexOfCardLeft;
            i = lowerBound;
            indexOfRunGroupStart = contributionPlayB;
         }
      }

      // Scores are never negative, so this stays -1 only when the window loop never ran, which
      // happens when runLen exceeds 12.
      if (indexOfRunGroupStart == -1) {
         return false;
      } else {
         int cardId = refCard.getType().ordinal();
         // Recounts face ranks across the whole hand, because the last fill covered only one
         // window's leftover cards.
         fill(this.addFaceCountsBySet, 0);
         this.countFaceRanks(this.addFaceCountsBySet);
         if (cardId >= i && cardId <= i + runLen - 1) {
            if (cardId == indexOfCardLeft) {
               return true;
            } else if (cardId == indexOfCardRight) {
               return true;
            } else {
               // A run-window rank that is neither chosen group rank passes only if the hand holds
               // at most one copy.
               return this.addFaceCountsBySet[cardId] <= 1;
            }
         } else if (cardId != indexOfCardLeft && cardId != indexOfCardRight) {
            return false;
         } else if (indexOfCardLeft == indexOfCardRight) {
            // Plan B was chosen, so one rank fills both group slots.
            return this.addFaceCountsBySet[indexOfCardLeft] <= LenOfGroupLeft + LenOfGroupMid;
         } else if (cardId == indexOfCardLeft) {
            return this.addFaceCountsBySet[indexOfCardLeft] <= LenOfGroupLeft;
         } else {
            return this.addFaceCountsBySet[indexOfCardRight] <= LenOfGroupMid;
         }
      }
   }

   /**
    * Tests whether a card belongs to one of the two most common face ranks, where slot 0 holds the
    * top rank and slot 1 the second. The capacity checks mirror canAddToParityGroup, with ranks in
    * place of parities.
    */
   private boolean canPlayTopTwo(CardActor refCard) {
      fill(this.addFaceCountsBySet, 0);
      this.countFaceRanks(this.addFaceCountsBySet);
      ArrayList<Integer> skipRanks = new ArrayList<>();
      // On equal counts the lower rank ordinal is picked first.
      int firstHighestRank = this.pickMaxRankExcluding(skipRanks);
      skipRanks.add(firstHighestRank);
      int secondHighestRank = this.pickMaxRankExcluding(skipRanks);
      skipRanks.add(secondHighestRank);
      CardStackModel stackForTopRank = this.doorPlayAreaModel.getSlotFn(0);
      CardStackModel stackForSecondRank = this.doorPlayAreaModel.getSlotFn(1);
      int firstStacklen = stackForTopRank.getCapacity();
      int secondStacklen = stackForSecondRank.getCapacity();
      int cardId = refCard.getType().ordinal();
      if (cardId == firstHighestRank) {
         if (this.addFaceCountsBySet[firstHighestRank] <= firstStacklen) {
            return true;
         }

         if (firstStacklen + secondStacklen - this.addFaceCountsBySet[firstHighestRank] < secondStacklen - this.addFaceCountsBySet[secondHighestRank]) {
            return true;
         }
      } else if (cardId == secondHighestRank) {
         if (firstStacklen + secondStacklen - this.addFaceCountsBySet[firstHighestRank] < secondStacklen - this.addFaceCountsBySet[secondHighestRank]) {
            return false;
         }

         if (this.addFaceCountsBySet[secondHighestRank] <= secondStacklen) {
            return true;
         }
      }

      return false;
   }

   /**
    * True only when the card's colour is the single most common face colour. Any tie for first
    * place gives false.
    */
   private boolean canPlayColorGroup(CardActor refCard) {
      this.fillSuitCounts(0);
      this.countFaceColors();
      int maxSuit = 0;

      int i;
      int ties;
      for(i = 0; i < 4; ++i) {
         if (this.colorCounts[i] > this.colorCounts[maxSuit]) {
            maxSuit = i;
         }
      }

      ties = 0;

      for(i = 0; i < 4; ++i) {
         if (this.colorCounts[i] == this.colorCounts[maxSuit]) {
            ++ties;
         }
      }

      // ties always includes maxSuit itself, so ties <= 1 means no other colour matches the top
      // count.
      return ties <= 1 && refCard.getCardColor().ordinal() == maxSuit;
   }

   /**
    * Same unique-maximum rule as canPlayColorGroup, applied to the eight colour-and-parity slots.
    */
   private boolean canPlayColorParity(CardActor refCard) {
      this.fillColorParity(0);
      this.countFaceColorParity();
      int maxSlot = 0;

      int i;
      int ties;
      for(i = 0; i < 8; ++i) {
         if (this.colorParityCounts[i] > this.colorParityCounts[maxSlot]) {
            maxSlot = i;
         }
      }

      ties = 0;

      for(i = 0; i < 8; ++i) {
         if (this.colorParityCounts[i] == this.colorParityCounts[maxSlot]) {
            ++ties;
         }
      }

      // Slot index combines the colour with the parity of the rank
      return ties <= 1 && refCard.getCardColor().ordinal() * 2 + refCard.getType().ordinal() % 2 == maxSlot;
   }

   /**
    * Same unique-maximum rule over the two parities. Equal even and odd counts give false.
    */
   private boolean canPlayParityGroup(CardActor refCard) {
      this.fillPairCounts(0);
      this.countFaceParity();
      int parity = 0;

      int i;
      int ties;
      for(i = 0; i < 2; ++i) {
         if (this.parityCounts[i] > this.parityCounts[parity]) {
            parity = i;
         }
      }

      ties = 0;

      for(i = 0; i < 2; ++i) {
         if (this.parityCounts[i] == this.parityCounts[parity]) {
            ++ties;
         }
      }

      return ties <= 1 && refCard.getType().ordinal() % 2 == parity;
   }

   /**
    * Maps the play area's open-slot count and each slot stack's flags to one picking method. The
    * first matching flag wins, in the order checked. Any count other than 1, 2 or 3 is handled by
    * the last branch, which reads slots 0 to 3. Returns null when no combination matches.
    */
   private CardActor findBestPlay() {
      CardActor bestCard;
      if (this.doorPlayAreaModel.getOpenSlotCount() == 1) {
         CardStackModel stack = this.doorPlayAreaModel.getSlotFn(0);
         if (stack.isAscending()) {
            bestCard = this.pickRunCard();
            return bestCard;
         }

         if (stack.isReversed()) {
            bestCard = this.pickLowestRankCard();
            return bestCard;
         }

         if (stack.isSingleColor()) {
            bestCard = this.chooseFewestSuitCard();
            return bestCard;
         }

         if (stack.isBlocking()) {
            bestCard = this.pickSetCard();
            return bestCard;
         }

         if (stack.isPassable()) {
            bestCard = this.pickParityByType();
            return bestCard;
         }

         if (stack.isLocked()) {
            bestCard = this.pickParityCard();
            return bestCard;
         }
      } else {
         CardStackModel leftStack;
         CardStackModel rightStack;
         if (this.doorPlayAreaModel.getOpenSlotCount() == 2) {
            leftStack = this.doorPlayAreaModel.getSlotFn(0);
            rightStack = this.doorPlayAreaModel.getSlotFn(1);
            if (leftStack.isReversed()) {
               if (rightStack.isReversed()) {
                  bestCard = this.chooseRarestRankCard();
                  return bestCard;
               }

               if (rightStack.isAscending()) {
                  bestCard = this.chooseLongRunDiscard();
                  return bestCard;
               }

               if (rightStack.isSingleColor()) {
                  bestCard = this.chooseSuitRankCard();
                  return bestCard;
               }

               if (rightStack.isBlocking()) {
                  bestCard = this.chooseBestSetDiscard();
                  return bestCard;
               }
            } else if (leftStack.isAscending()) {
               if (rightStack.isAscending()) {
                  bestCard = this.pickDiscard();
                  return bestCard;
               }

               if (rightStack.isSingleColor()) {
                  bestCard = this.chooseRunDiscard();
                  return bestCard;
               }
            } else {
               if (leftStack.isSingleColor() && rightStack.isSingleColor()) {
                  bestCard = this.findLowestFaceCard();
                  return bestCard;
               }

               if (leftStack.isPassable() && rightStack.isPassable()) {
                  bestCard = this.findLowestParityFace();
                  return bestCard;
               }
            }
         } else if (this.doorPlayAreaModel.getOpenSlotCount() == 3) {
            leftStack = this.doorPlayAreaModel.getSlotFn(0);
            rightStack = this.doorPlayAreaModel.getSlotFn(1);
            CardStackModel thirdStack = this.doorPlayAreaModel.getSlotFn(2);
            if (leftStack.isReversed() && rightStack.isReversed()) {
               if (thirdStack.isReversed()) {
                  bestCard = this.pickLowestRankCardAlt();
                  return bestCard;
               }

               if (thirdStack.isAscending()) {
                  bestCard = this.chooseTripleRunDiscard();
                  return bestCard;
               }
            }
         } else {
            leftStack = this.doorPlayAreaModel.getSlotFn(0);
            rightStack = this.doorPlayAreaModel.getSlotFn(1);
            CardStackModel thirdStack = this.doorPlayAreaModel.getSlotFn(2);
            CardStackModel fourthStack = this.doorPlayAreaModel.getSlotFn(3);
            if (leftStack.isReversed() && rightStack.isReversed() && thirdStack.isReversed()) {
               if (fourthStack.isReversed()) {
                  bestCard = this.chooseRarestFaceCard();
                  return bestCard;
               }

               if (fourthStack.isBlocking()) {
                  bestCard = this.pickMeldCard();
                  return bestCard;
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns the colour with the highest count that is not in skipRanks, keeping the lowest index
    * on ties. Returns -1 only if all four colours are skipped.
    */
   private int pickMaxColorExcluding(ArrayList<Integer> skipRanks) {
      int maxColor = -1;

      for(int i = 0; i < 4; ++i) {
         if ((maxColor == -1 || this.colorCounts[i] > this.colorCounts[maxColor]) && !skipRanks.contains(i)) {
            maxColor = i;
         }
      }

      return maxColor;
   }

   /**
    * Checks run windows of slot 0's capacity separately for each colour. The card passes only if
    * it is the sole copy of its rank and colour and lies inside every top-scoring window of its
    * own colour.
    */
   private boolean canExtendSuitRun(CardActor refCard) {
      int dontIgnoreThisCardCount = 0;
      Iterator<CardActor> cardIterator = this.cards.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType() && cardo.getCardColor() == refCard.getCardColor()) {
            ++dontIgnoreThisCardCount;
         }
      }

      if (dontIgnoreThisCardCount > 1) {
         return false;
      }

      // Every entry starts at -1, so only windows with at least two same-colour distinct ranks get
      // a score.
      fillSuitRunCounts(this.colorRankCounts, -1);
      int dontLen = this.doorPlayAreaModel.getSlotFn(0).getCapacity();
      int startingPoint = -1;

      // Run windows per colour, stored at color * 12 + start rank
      for(int color = 0; color < 4; ++color) {
         for(int i = 1; i <= 12 - dontLen + 1; ++i) {
            fill(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + dontLen - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.cards.iterator();

            while(rangeIterator.hasNext()) {
               CardActor card = rangeIterator.next();
               int rankIndex = card.getType().ordinal();
               if (rankIndex >= lowerBound && rankIndex <= upperBound && card.getCardColor().ordinal() == color && this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++matchingUnique;
               }
            }

            if (matchingUnique >= 2) {
               // Example: colour 2 with i = 4 (window start ordinal 3) is stored at 2 * 12 + 3 =
               // 27.
               this.colorRankCounts[color * 12 + i - 1] = matchingUnique;
            }

            if (this.colorRankCounts[color * 12 + i - 1] > startingPoint) {
               startingPoint = this.colorRankCounts[color * 12 + i - 1];
            }
         }
      }

      if (startingPoint == -1) {
         return false;
      }

      ArrayList<Integer> startCardSet = new ArrayList<>();

      for(int i = 0; i < 48; ++i) {
         if (this.colorRankCounts[i] == startingPoint) {
            startCardSet.add(i);
         }
      }

      int cardId = refCard.getType().ordinal();
      Iterator<Integer> startIterator = startCardSet.iterator();

      while(startIterator.hasNext()) {
         int nTmp = startIterator.next();
         // Splits the combined index back into window start and colour. 27 becomes start 3 and
         // colour 2.
         int startIdx = nTmp % 12;
         int grp = nTmp / 12;
         // One best window that misses the card's rank or colour is enough to reject it.
         if (cardId < startIdx || cardId > startIdx + dontLen - 1 || refCard.getCardColor().ordinal() != grp) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the first face card, in hand order, whose colour has the smallest non-zero face
    * count. When the next non-skipped player isThrowing, only cards for which ctrl.canBeHit
    * returns null are allowed. Returns null if nothing qualifies.
    */
   private CardActor findLowestFaceCard() {
      CardActor bestCard = null;
      AiPlayer aiProfile = this.ctrl.getNextNonSkippedPlayer(this.ctrl.getCurrentPlayer());
      this.fillSuitCounts(0);
      this.countFaceColors();
      // Starts above any count expected here, so the first positive colour count replaces it.
      int lowestNonZero = 100;

      for(int index = 0; index < 4; ++index) {
         if (this.colorCounts[index] > 0 && this.colorCounts[index] < lowestNonZero) {
            lowestNonZero = this.colorCounts[index];
         }
      }

      Iterator<CardActor> cardIterator = this.cards.iterator();

      while(cardIterator.hasNext()) {
         CardActor card = cardIterator.next();
         if (card.isFaceCard() && this.colorCounts[card.getCardColor().ordinal()] == lowestNonZero && (!aiProfile.isThrowing() || this.ctrl.canBeHit(card) == null)) {
            bestCard = card;
            break;
         }
      }

      return bestCard;
   }

   /**
    * Returns the rank with the highest count in addFaceCountsBySet that is not in skipRanks,
    * keeping the lowest ordinal on ties. Callers must fill that array first.
    */
   private int pickMaxRankExcluding(ArrayList<Integer> skipRanks) {
      int maxRank = -1;

      for(int i = 0; i < 12; ++i) {
         if ((maxRank == -1 || this.addFaceCountsBySet[i] > this.addFaceCountsBySet[maxRank]) && !skipRanks.contains(i)) {
            maxRank = i;
         }
      }

      return maxRank;
   }

   /**
    * Despite checking rank windows like canPlayTwoGroups, this returns true only when the card is
    * the sole copy of its rank and lies inside every top-scoring run window of slot 0's capacity.
    */
   private boolean canExtendSetWithRank(CardActor refCard) {
      int cardCt = 0;
      Iterator<CardActor> cardIterator = this.cards.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType()) {
            ++cardCt;
         }
      }

      if (cardCt > 1) {
         return false;
      } else {
         fill(this.addFaceCountsBySet, -1);
         int dontLen = this.doorPlayAreaModel.getSlotFn(0).getCapacity();
         int dontIgnoreThisCardCount = -1;

         for(int i = 1; i <= 12 - dontLen + 1; ++i) {
            fill(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + dontLen - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.cards.iterator();

            while(rangeIterator.hasNext()) {
               CardActor card = rangeIterator.next();
               int rankIndex = card.getType().ordinal();
               if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++matchingUnique;
               }
            }

            if (matchingUnique >= 2) {
               this.addFaceCountsBySet[lowerBound] = matchingUnique;
            }

            if (this.addFaceCountsBySet[lowerBound] > dontIgnoreThisCardCount) {
               dontIgnoreThisCardCount = this.addFaceCountsBySet[lowerBound];
            }
         }

         if (dontIgnoreThisCardCount == -1) {
            return false;
         } else {
            ArrayList<Integer> cardSet = new ArrayList<>();

            for(int i = 0; i < 12; ++i) {
               if (this.addFaceCountsBySet[i] == dontIgnoreThisCardCount) {
                  cardSet.add(i);
               }
            }

            int cardId = refCard.getType().ordinal();
            Iterator<Integer> startIterator = cardSet.iterator();

            int startIdx;
            do {
               if (!startIterator.hasNext()) {
                  return true;
               }

               startIdx = startIterator.next();
            } while(cardId >= startIdx && cardId <= startIdx + dontLen - 1);

            return false;
         }
      }
   }

   /**
    * Parity version of findLowestFaceCard. It returns the first face card whose rank parity has
    * the smaller non-zero count, applying the same canBeHit filter when the next player
    * isThrowing.
    */
   private CardActor findLowestParityFace() {
      CardActor bestCard = null;
      AiPlayer aiProfile = this.ctrl.getNextNonSkippedPlayer(this.ctrl.getCurrentPlayer());
      this.fillPairCounts(0);
      this.countFaceParity();
      int lowestNonZero = 100;

      for(int index = 0; index < 2; ++index) {
         if (this.parityCounts[index] > 0 && this.parityCounts[index] < lowestNonZero) {
            lowestNonZero = this.parityCounts[index];
         }
      }

      Iterator<CardActor> cardIterator = this.cards.iterator();

      while(cardIterator.hasNext()) {
         CardActor card = cardIterator.next();
         if (card.isFaceCard() && this.parityCounts[card.getType().ordinal() % 2] == lowestNonZero && (!aiProfile.isThrowing() || this.ctrl.canBeHit(card) == null)) {
            bestCard = card;
            break;
         }
      }

      return bestCard;
   }
}
