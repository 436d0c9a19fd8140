/*
 * Drives a computer-controlled player: it holds the hand and the PlayerArea of phase slots,
 * decides whether to take the discard, picks cards to hit onto melds, and forms a phase on its
 * turn. takeTurn and canTakeDiscard both branch on the number and types of the open slots.
 * takeTurn hands the lists from the matching meld builder to GameController.aiFormPhase.
 * canTakeDiscard puts the candidate card into the hand for a moment and asks canExtendWith and
 * chooseDiscard about it. The rank-count arrays and the hitResult holder are scratch state reused
 * across calls. The placement helpers size and place actors from bounds that the setter methods
 * derive from the screen size.
 */
package app.ai;

import app.panels.PlayerArea;

import app.cards.Bounds;
import app.cards.CardRank;
import app.cards.Position;

import app.pile.CardStack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.m_2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

/**
 * Actor for one computer player. The bounds read by the placement getters are filled in by
 * setSourceRegion and setDestination, so those setters must run before getPileX, getPileWidth,
 * getPileHeight or getCornerBounds are used.
 */
public class AiPlayer extends com.badlogic.gdx.scenes.scene2d.b_2 {
    protected GameController game;
    private String label;
    protected y1.n_2 image;
    protected String name;
    protected int playerIndex;
    protected Position layout;
    protected int roundCount;
    protected PlayerArea playerArea;
    protected ArrayList<CardActor> hand;
    protected y1.d_2 cachedBox;
    protected y1.d_2 countLabel;
    protected Bounds leftBounds;
    protected Bounds pileBounds;
    protected Bounds cornerBounds;
    protected Bounds backBounds;
    protected Bounds dropArea;
    protected y1.n_2 canvas;
    protected y1.n_2 countLabel2;
    protected y1.n_2 leftPanel;
    protected y1.n_2 backSprite;
    /**
     * act sets the area's active texture and returns true, so the action finishes after one step.
     * hideAction below does the same with false, and flash chains the two.
     */
    private final Action showAction = new Action() {
        @Override
        public boolean act(float delta) {
            playerArea.setActiveTexture(true);
            return true;
        }
    };
    private final Action hideAction = new Action() {
        @Override
        public boolean act(float delta) {
            playerArea.setActiveTexture(false);
            return true;
        }
    };
    /**
     * Only setEnabled writes this flag. isActive reports active2, which only setActive writes, so
     * the two flags never affect each other.
     */
    protected boolean active;
    protected Comparator<CardActor> comparator;
    protected Comparator<CardActor> reverseComparator;
    protected CardActor focusedCard;
    protected Position countPosition;
    /**
     * One instance is shared by every findHitCandidate call, so a caller that keeps the returned
     * object sees it overwritten by the next search.
     */
    private final CardChoice hitResult;
    /**
     * Mutable result holder, so a search can return a slot, a card and a flag without allocating a
     * new object.
     */
    private static class CardChoice {
        public CardStack hit;
        public CardActor card;
        public boolean fromWild;

        public CardChoice(CardStack hit, CardActor card, boolean fromWild) {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }

        public void set(CardStack hit, CardActor card, boolean fromWild) {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }
    }
    /**
     * Scratch counters indexed by rank ordinal. They keep their values between calls, so each
     * method clears the first twelve entries with fillTwelve before it counts.
     */
    private final int[] rankCounts;
    private final int[] rankSeen;
    private final int[] parityCounts;
    private final int[] colorParityCounts;
    private final Random random;
    protected boolean active2;
    private boolean sorted;

    /**
     * Chooses one check from the number of open slots and the type of each slot, read in slot
     * order, and returns that check's answer. Any layout that no branch names returns false.
     * canTakeDiscard uses this to judge the top discard.
     */
    private boolean canExtendWith(CardActor card) {
        // Picks the check that matches the layout of the open phase slots.
        if (playerArea.getOpenSlotCount() == 1) {
            CardStack type = playerArea.getSlot(0);

            if (type.isAscending())
                return canExtendSetWithRank(card);
            else if (type.isReversed())
                return isSafeDiscard(card);
            else if (type.isSingleColor())
                return canPlayColorGroup(card);
            else if (type.isBlocking())
                return canExtendSuitRun(card);
            else if (type.isPassable())
                return canPlayParityGroup(card);
            else if (type.isLocked())
                return canPlayColorParity(card);
        }
        else if (playerArea.getOpenSlotCount() ==  2) {
             CardStack type0 = playerArea.getSlot(0);
            CardStack type1 = playerArea.getSlot(1);

            if (type0.isReversed()) {
                if (type1.isReversed())
                    return canPlayTopTwo(card);
                else if (type1.isAscending())
                    return canAddToTypeRun(card);
                else if (type1.isSingleColor())
                    return canFormSetWith(card);
                else if (type1.isBlocking())
                    return canAddToColorRun(card);
            }
            else if (type0.isAscending()) {
                if (type1.isAscending())
                    return canPlayTwoGroups(card);
                else if (type1.isSingleColor())
                    return canFormRunWith(card);
            }
            else {
                if (type0.isSingleColor() && type1.isSingleColor())
                    return canPlayTwoSingleColor(card);
                if (type0.isPassable() && type1.isPassable())
                    return canAddToParityGroup(card);
            }
        }
        else if (playerArea.getOpenSlotCount() == 3) {
            CardStack type0 = playerArea.getSlot(0);
            CardStack type1 = playerArea.getSlot(1);
            CardStack type2 = playerArea.getSlot(2);

            // With three slots, only two reversed slots followed by a reversed or an ascending
            // slot have a check.
            if (type0.isReversed() && type1.isReversed()) {
                if (type2.isReversed())
                    return isSafeCard(card);
                else if (type2.isAscending())
                    return canPlayFaceTriple(card);
            }
        }
        else {
            CardStack type0 = playerArea.getSlot(0);
            CardStack type1 = playerArea.getSlot(1);
            CardStack type2 = playerArea.getSlot(2);
            CardStack type3 = playerArea.getSlot(3);

            if (type0.isReversed() && type1.isReversed() && type2.isReversed()) {
                if (type3.isReversed())
                    return canPlayFourSlotRanks(card);
                else if (type3.isBlocking())
                    return isSafeRunCard(card);
            }
        }

        // Reached when no branch matched the slot layout.
        return false;
    }

    /**
     * Static bridge that the anonymous Timer task in takeTurn calls for the three-reversed-slot
     * layout.
     */
    static ArrayList<ArrayList<CardActor>> getGroups(AiPlayer p) {
        return p.arrangeThreeSets();
    }

    /**
     * Returns three lists sized to the slot capacities (two same-rank sets, then a run), or null
     * when no arrangement fills them all. Ranks are ordinals 0 to 11, and the set counts include
     * only face cards plus the result of countWildCards.
     */
    private ArrayList<ArrayList<CardActor>> arrangeThreeMelds() {
        // The first two slots take same-rank cards and the third a run of
        // consecutive ranks; wild cards fill whatever is still missing.
        int slot1 = playerArea.getSlot(0).getCapacity();
        int slot2 = playerArea.getSlot(1).getCapacity();
        int slot3 = playerArea.getSlot(2).getCapacity();
        int wilds = countWildCards();
        fillTwelve(rankSeen, 0);
        countFaceRanks(rankSeen);
        boolean hasSet = false;

        // Early exit: some rank must be present and, with every wild added, reach the first slot's
        // capacity. Otherwise null is returned before any window is tried.
        for (int i = 0; i < 12; i++) {
            if (rankSeen[i] > 0 && rankSeen[i] + wilds >= slot1) {
                hasSet = true;
                break;
            }
        }

        if (!hasSet) {
            return null;
        }

        int t1 = -1;
        int t2 = -1;
        int t3 = -1;
        int value3 = -1;

        // Slides a window of slot3 consecutive ranks over ordinals 0 to 11, with start - 1 as its
        // low end. For example, with slot3 = 4 the windows run from 0-3 up to 8-11.
        for (int start = 1; start <= 12 - slot3 + 1; start++) {
            fillTwelve(rankSeen, 0);
            int low = start - 1;
            int high = low + slot3 - 1;
            ArrayList<CardActor> list1 = new ArrayList<>();
            int fromHand = 0;

            // fromHand counts the distinct ranks inside the window. A second card of a rank
            // already seen in the window is neither counted nor added to list1, so it is left out
            // of the set counts too.
            for (CardActor c : hand) {
                int rank = c.getType().ordinal();

                if (rank >= low && rank <= high) {
                    if (rankSeen[rank] == 0) {
                        rankSeen[rank] = 1;
                        fromHand++;
                    }
                }
                else {
                    list1.add(c);
                }
            }

            // Counts the face cards outside the window by rank, then takes two picks from
            // pickMaxRankExcluding; the second call excludes the first pick.
            fillTwelve(rankCounts, 0);

            for (CardActor c : list1) {
                if (c.isFaceCard()) {
                    rankCounts[c.getType().ordinal()] += 1;
                }
            }

            ArrayList<Integer> list2 = new ArrayList<>();
            int firstSelection = pickMaxRankExcluding(list2);
            list2.add(firstSelection);
            int secondSelection = pickMaxRankExcluding(list2);
            list2.add(secondSelection);
            // value1 fills both sets from the first pick alone, capped at slot1 + slot2. value2
            // fills each set from its own pick, capped at that slot. Example: slot1 = slot2 = 3,
            // slot3 = 4, fromHand = 3, pick counts 3 and 2, one wild. Then value1 = 3+3+1 = 7 and
            // value2 = 3+3+2+1 = 9, both below the 10 needed, so the window is skipped. With two
            // wilds value2 reaches 10 and the window qualifies.
            int firstValue1 = rankCounts[firstSelection];
            int firstValue1a = Math.min(firstValue1, slot1 + slot2);
            int value1 = fromHand + firstValue1a + wilds;
            int value2 = fromHand + Math.min(rankCounts[firstSelection], slot1) + Math.min(rankCounts[secondSelection], slot2) + wilds;

            // A window qualifies through the one-rank plan (scores above value2 and holds at least
            // two of that rank) or through the two-rank plan (both ranks present). Either way at
            // least one run card must come from the hand. Qualifying windows are compared by
            // value1 only, and ties keep the earlier window.
            if ((value1 > value2 && fromHand > 0 && rankCounts[firstSelection] >= 2 && 
                                value1 >= slot1 + slot2 + slot3) || (fromHand > 0 && rankCounts[firstSelection] > 0 && 
                                rankCounts[secondSelection] > 0 && value2 >= slot1 + slot2 + slot3)) {
                if (value1 > value3) {
                    t1 = firstSelection;
                    t2 = secondSelection;
                    t3 = low;
                    value3 = value1;
                }
            }
        }

        // value3 stays -1 only when no window qualified.
        if (value3 == -1) {
            return null;
        }

        ArrayList<ArrayList<CardActor>> final1 = new ArrayList<>(3);
        ArrayList<CardActor> run1 = new ArrayList<>(slot1);
        ArrayList<CardActor> run2 = new ArrayList<>(slot2);
        ArrayList<CardActor> run3 = new ArrayList<>(slot3);
        final1.add(run1); final1.add(run2); final1.add(run3);

        // The lists are pre-filled with nulls so set(index) can place cards at fixed positions.
        // Any null left afterwards marks a gap for the wild pass.
        for (int i = 0; i < slot1; i++) run1.add(null);
        for (int i = 0; i < slot2; i++) run2.add(null);
        for (int i = 0; i < slot3; i++) run3.add(null);

        int max3 = t3 + slot3 - 1;
        ArrayList<CardActor> list3 = new ArrayList<>();
    
        // Each run rank goes to index rank - t3. A second card of a rank already placed falls
        // through to list3 along with the rest of the hand.
        for (CardActor c : hand) {
            if (c.getType().ordinal() >= t3 && c.getType().ordinal() <= max3 && run3.get(c.getType().ordinal() - t3) == null) {
                run3.set(c.getType().ordinal() - t3, c);
            }
            else {
                list3.add(c);
            }
        }

        Iterator<CardActor> iter = list3.iterator();
        int max1 = 0;
        int max2 = 0;

        // When both picks are the same rank, run1 is filled first and the overflow goes to run2.
        // If nothing overflowed, the last card put in run1 is also set as run2's first card. max1
        // is then stepped back so the wild pass below can overwrite that run1 index.
        if (t1 == t2) {
            while (iter.hasNext()) {
                CardActor c = iter.next();

                if (c.getType().ordinal() == t1) {
                    if (max1 < slot1) {
                        run1.set(max1++, c);
                    }
                    else if (max2 < slot2) {
                        run2.set(max2++, c);
                    }
                }
            }

            if (max2 == 0) {
                run2.set(max2++, run1.get(--max1));
            }
        }
        else {
            while (iter.hasNext()) {
                CardActor c = iter.next();

                if (c.getType().ordinal() == t1) {
                    if (max1 < slot1) {
                        run1.set(max1++, c);
                    }
                }
                else if (c.getType().ordinal() == t2) {
                    if (max2 < slot2) {
                        run2.set(max2++, c);
                    }
                }
            }
        }

        // Wilds fill the two sets first. Only wilds left over once both sets are full go into
        // wild_cards.
        ArrayList<CardActor> wild_cards = new ArrayList<>();

        for (CardActor c : list3) {
            if (c.getType() == CardRank.WILD) {
                if (max1 < slot1) {
                    run1.set(max1++, c);
                }
                else if (max2 < slot2) {
                    run2.set(max2++, c);
                }
                else {
                    wild_cards.add(c);
                }
            }
        }

        // Each remaining null in the run takes the next card from wild_cards, in order.
        int check = 0;

        for (int i = 0; i < run3.size(); i++) {
            if (run3.get(i) == null) {
                run3.set(i, wild_cards.get(check++));
            } 
        }

        return final1;
    }

    /**
     * Used for the layout of four reversed slots. Takes four picks from pickMaxRankExcluding over
     * face-card counts, each pick excluding the earlier ones, and compares the card's rank and
     * those counts with the capacities max to max4. A card whose rank matches none of the four
     * picks gives false.
     */
    private boolean canPlayFourSlotRanks(CardActor card) {
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);
        ArrayList<Integer> list = new ArrayList<>();
        int value = pickMaxRankExcluding(list);
        list.add(value);
        int value2 = pickMaxRankExcluding(list);
        list.add(value2);
        int value3 = pickMaxRankExcluding(list);
        list.add(value3);
        int value4 = pickMaxRankExcluding(list);
        list.add(value4);
        int max = playerArea.getSlot(0).getCapacity();
        int max2 = playerArea.getSlot(1).getCapacity();
        int max3 = playerArea.getSlot(2).getCapacity();
        int max4 = playerArea.getSlot(3).getCapacity();

        // For the first pick, need is how many of that rank are held. It fits if need fits slot 0.
        // Otherwise each branch assumes the rank spreads over a group of slots and compares the
        // spare room in that group (amount) with the room another slot has left after its own
        // pick. Example: capacities 3, 3, 3, 3 and four held. 4 exceeds 3 but fits 6, so amount =
        // 2, and the result is true only if 2 < 3 minus the third pick's count.
        if (card.getType().ordinal() == value) {
            int need = rankCounts[value];

            if (need <= max) 
                return true;
            else if (need <= max2 + max3) {
                int amount = max2 + max3 - need;

                return amount < max3 - rankCounts[value3];
            }
            else if (need <= max + max2) {
                int amount = max + max2 - need;

                return amount < max2 - rankCounts[value2];
            }
            else if (need <= max2 + max3 + max4) {
                int amount = max2 + max3 + max4 - need;

                return amount < max4 - rankCounts[value3];
            }
            else if (need <= max + max2 + max3) {
                int amount = max + max2 + max3 - need;

                return amount < max3 - rankCounts[value2];
            }
            else {
                int amount = max + max2 + max3 + max4 - need;

                return amount < max4 - rankCounts[value2];
            }
        }
        else if (card.getType().ordinal() == value2) {
            int known = max + max2;
            int have = rankCounts[value];
            int got = rankCounts[value2];

            if (known + max3 + max4 - have < max4 - got) {
                return false;
            }
            else if (known - have <= max2 - got && got <= max3 + max4) {
                return true;
            }
            else if (got <= max2) 
                return true;
        }
        else if (card.getType().ordinal() == value3) {
            int known = max + max2 + max3;
            int have = rankCounts[value];
            int got = rankCounts[value2];

            if (known + max4 - have < max4 - got) {
                return false;
            }
            else if (known - have <= max3 - got) {
                return false;
            }
            else if (max2 + max3 + max4 - have <= max4 - rankCounts[value3]) {
                return false;
            }
            else if (rankCounts[value3] <= max3) 
                return true;
        }
        else if (card.getType().ordinal() == value4) {
            int known = max + max2 + max3;
            int have = rankCounts[value];
            int got = rankCounts[value2];

            if (known + max4 - have < max4 - got) {
                return false;
            }
            else if (known - have <= max3 - got) {
                return false;
            }
            else if (max2 + max3 + max4 - have <= max4 - rankCounts[value3]) {
                return false;
            }
            else if (max + max2 - have <= max2 - got) {
                return false;
            }
            else if (max2 + max3 - have <= max3 - rankCounts[value3]) {
                return false;
            }
            else if (rankCounts[value4] <= max4) 
                return true;
        }

        return false;
    }

    /**
     * Removes the first element equal to the card; a card not in the hand leaves it unchanged.
     */
    public void removeCard(CardActor card) {
        hand.remove(card);
    }

    public void removeFromScreen() {
        game.getScreen().getPlayerLayer().removeActor(this);
    }

    /**
     * Face cards are tried before wilds, so a wild is offered only when no face card can be hit.
     * Returns the shared hitResult or null, and the flag is copied from the target stack's
     * isActive.
     */
    public CardChoice findHitCandidate() {
        for (CardActor card : hand) {
            if (card.isFaceCard()) {
                CardStack type = game.canBeHit(card);

                if (type != null) {
                    hitResult.set(type, card, type.isActive());
                    return hitResult;
                }
            }
        }

        for (CardActor card : hand) {
            if (card.getType() == CardRank.WILD) {
                CardStack type = game.canBeHit(card);

                if (type != null) {
                    hitResult.set(type, card, type.isActive());
                    return hitResult;
                }
            }
        }

        return null;
    }

    /**
     * Delegates to playerArea.undoPlay; the hand list is not touched here.
     */
    public void addToHand(CardActor card) {
        playerArea.undoPlay(card);
    }

    /**
     * Appends the card to the hand first, then registers this player on the card with the flag
     * passed through.
     */
    public void addCard3(CardActor card, boolean context) {
        hand.add(card);
        card.addPlayer(this, context);
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public void insertCard(CardActor card, int index, boolean face) {
        playerArea.playCard(card, index, face);
    }

    public boolean isActive() {
        return active2;
    }

    public void setLocked(boolean context) {
        sorted = context;
    }

    /**
     * Has no effect in this class.
     */
    public void refresh() {}

    public String getAreaText() {
        return playerArea.getString();
    }

    /**
     * An empty pile or a SKIP on top gives false, and a WILD always gives true. After laying down,
     * the card is wanted only if it can be hit onto some meld.
     */
    public boolean canTakeDiscard() {
        if (game.getPlayedDeck().getCardsSize() == 0)
            return false;

        CardActor card = game.getPlayedDeck().peekCard();

        if (card.getType() == CardRank.SKIP)
            return false;
        if (card.getType() == CardRank.WILD)
            return true;
        if (hasLaidDown())
            return game.canBeHit(card) != null;

        // Worth taking only if it helps and would not be discarded straight away.
        hand.add(card);

        // The card must be in the hand while canExtendWith and chooseDiscard run, and it is
        // removed on both paths so the hand returns unchanged. If chooseDiscard would throw this
        // very card away, taking it gains nothing and the answer is false.
        if (canExtendWith(card)) {
            CardActor discard = chooseDiscard();
            hand.remove(card);
            return card != discard;
        }

        hand.remove(card);
        return false;
    }

    public Bounds getCornerBounds() {
        // Builds a fresh square on each call, with side one twentieth of the screen width,
        // centered vertically on cornerBounds. On a 1000-pixel-wide screen the side is 50 and the
        // square's left edge sits 10 pixels inside cornerBounds' right edge.
        float width2 = Gdx.graphics.getWidth() / 20.0F;
        float x = cornerBounds.x + cornerBounds.width - Gdx.graphics.getWidth() / 100.0F;
        float y = cornerBounds.y + (cornerBounds.height - width2) / 2.0F;
        Bounds block = new Bounds(x, y, 0.0F, 0.0F, width2, width2, 1.0F, 1.0F, 0.0F);
    
        return block;
    }

    /**
     * A player that has already laid down ends its turn at once. Otherwise Timer.schedule with
     * zero delay runs the task on a later timer update rather than inside this call, so the phase
     * is not yet formed when takeTurn returns.
     */
    public void takeTurn() {
        if (hasLaidDown()) {
            finishTurn();
            return;
        }

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Uses the same slot-type dispatch as canExtendWith, with each layout mapped to a
                // static meld builder. The three-reversed case goes through getGroups.
                int slots = playerArea.getOpenSlotCount();
                ArrayList list = null;

                if (slots == 1) {
                    CardStack type = playerArea.getSlot(0);

                    if (type.isAscending())
                        list = AiPlayer.meldsForAscending(AiPlayer.this);
                    else if (type.isReversed())
                        list = AiPlayer.meldsForReversed(AiPlayer.this);
                    else if (type.isSingleColor())
                        list = AiPlayer.meldsForSingleColor(AiPlayer.this);
                    else if (type.isBlocking())
                        list = AiPlayer.meldsForBlocking(AiPlayer.this);
                    else if (type.isPassable())
                        list = AiPlayer.meldsForPassable(AiPlayer.this);
                    else if (type.isLocked())
                        list = AiPlayer.meldsForLocked(AiPlayer.this);
                }
                else if (playerArea.getOpenSlotCount() == 2) {
                    CardStack type0 = playerArea.getSlot(0);
                    CardStack type1 = playerArea.getSlot(1);

                    if (type0.isReversed()) {
                        if (type1.isReversed())
                            list = AiPlayer.meldsForTwoReversed(AiPlayer.this);
                        else if (type1.isAscending())
                            list = AiPlayer.meldsForReversedAscending(AiPlayer.this);
                        else if (type1.isSingleColor())
                            list = AiPlayer.meldsForReversedSingleColor(AiPlayer.this);
                        else if (type1.isBlocking())
                            list = AiPlayer.meldsForReversedBlocking(AiPlayer.this);
                    }
                    else if (type0.isAscending()) {
                        if (type1.isAscending())
                            list = AiPlayer.meldsForTwoAscending(AiPlayer.this);
                        else if (type1.isSingleColor())
                            list = AiPlayer.meldsForAscendingSingleColor(AiPlayer.this);
                    }
                    else if (type0.isSingleColor() && type1.isSingleColor())
                        list = AiPlayer.meldsForTwoSingleColor(AiPlayer.this);
                    else if (type0.isPassable() && type1.isPassable())
                        list = AiPlayer.meldsForTwoPassable(AiPlayer.this);
                }
                else if (playerArea.getOpenSlotCount() == 3) {
                    CardStack type0 = playerArea.getSlot(0);
                    CardStack type1 = playerArea.getSlot(1);
                    CardStack type2 = playerArea.getSlot(2);

                    if (type0.isReversed() && type1.isReversed()) {
                        if (type2.isReversed())
                            list = AiPlayer.getGroups(AiPlayer.this);
                        else if (type2.isAscending())
                            list = AiPlayer.meldsForTwoReversedAscending(AiPlayer.this);
                    }
                }
                else {
                    CardStack type0 = playerArea.getSlot(0);
                    CardStack type1 = playerArea.getSlot(1);
                    CardStack type2 = playerArea.getSlot(2);
                    CardStack type3 = playerArea.getSlot(3);

                    if (type0.isReversed() && type1.isReversed() && type2.isReversed()) {
                        if (type3.isReversed())
                            list = AiPlayer.meldsForFourReversed(AiPlayer.this);
                        else if (type3.isBlocking())
                            list = AiPlayer.meldsForThreeReversedBlocking(AiPlayer.this);
                    }
                }

                // A null from a builder, or a layout with no builder, ends the turn. Otherwise the
                // lists go to aiFormPhase.
                if (list == null) {
                    finishTurn();
                    return;
                }

                game.aiFormPhase(list);
            }
        }, 0.0F);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Stores the back region and its bounds, and replaces countLabel with a new instance before
     * updateCountLabel is called.
     */
    public void setup(y1.n_2 source, Bounds dest) {
        backSprite = source;
        backBounds = dest;
        countLabel = new y1.d_2();
        updateCountLabel();
    }

    public void flash() {
        // Passes hideAction and showAction alternately, four entries in all, with o2.a_2.c(0.3F)
        // between each pair. The list ends with showAction.
        addAction(o2.a_2.s(hideAction, o2.a_2.c(0.3F), showAction, o2.a_2.c(0.3F), hideAction, o2.a_2.c(0.3F), showAction));
    }

    public void setEnabled(boolean context) {
        active = context;
    }

    public CardStack getHitFor(CardActor card) {
        return playerArea.findSlot(card);
    }

    /**
     * Scores 5 per card up to NINE, 10 per card up to TWELVE, 15 per SKIP, and 25 for anything
     * else, such as WILD. Example: a hand of NINE, TWELVE and WILD is 5 + 10 + 25 = 40.
     */
    public int getHandPoints() {
        int points = 0;

        for (CardActor card : hand) {
            if (card.getType().ordinal() <= CardRank.NINE.ordinal())
                points += 5;
            else if (card.getType().ordinal() <= CardRank.TWELVE.ordinal())
                points += 10;
            else if (card.getType() == CardRank.SKIP)
                points += 15;
            else
                points += 25;
        }

        return points;
    }

    public void placeActor(com.badlogic.gdx.scenes.scene2d.b_2 actor) {
        // Sizes and places the actor from getXWidth, getMarginY, getXPos and getYPos. Origin and
        // scale are reset so earlier transforms on the actor do not carry over.
        actor.setWidth(getXWidth());
        actor.setHeight(getMarginY());
        actor.setOrigin(0, 0);
        actor.setPosition(getXPos(), getYPos());
        actor.setScale(1, 1);
    }

    public boolean isComplete() {
        return playerArea.isFull();
    }

    public void setSourceRegion(y1.n_2 pic, Bounds area) {
        leftPanel = pic;
        canvas = game.getScreen().getAssets().getPanelRegion();
        leftBounds = area;
        // pileBounds copies the area's x, width and height but sits lower by one fiftieth of the
        // screen height, for example 20 pixels on a 1000-pixel-high screen. It is rebuilt on every
        // call, and the pile getters read it.
        pileBounds = new Bounds(area.x, area.y - Gdx.graphics.getHeight() / 50.0F, 0.0F, 0.0F, leftBounds.width, leftBounds.height, 1.0F, 1.0F, 0.0F);
    }

    public CardStack findHitAt(float x, float y, CardActor card) {
        return playerArea.slotAt(x, y, card);
    }

    public void setTexture(m_2 texture) {
        image = new y1.n_2(texture);
    }

    public void setDropArea(Bounds area) {
        dropArea = area;
    }

    public void setActive(boolean context) {
        active2 = context;
    }

    public void setDestination(y1.n_2 dest, Bounds area) {
        countLabel2 = dest;
        cornerBounds = area;
    }

    public void arrange() {
        this.playerArea.reset();
    }

    public void onClick(PlayerArea area) {
        // Ignores the click.
        return;
    }

    public void setLabel(String context) {
        label = context;
    }

    public void raiseFocused() {
        // Does nothing when no card is focused.
        if (focusedCard != null) 
            focusedCard.bringToFront();
    }

    public float getPileHeight() {
        return pileBounds.height;
    }

    public void placeOnPile(com.badlogic.gdx.scenes.scene2d.b_2 actor) {
        // Same steps as placeActor, but uses the pile size, the pile x and getTargetY.
        actor.setWidth(getPileWidth());
        actor.setHeight(getPileHeight());
        actor.setOrigin(0, 0);
        actor.setPosition(getPileX(), getTargetY());
        actor.setScale(1, 1);
    }

    public float getPileWidth() {
        return pileBounds.width;
    }

    public void setFocusedCard(CardActor card) {
        focusedCard = card;
    }

    public float getPileX() {
        return pileBounds.x;
    }

    public void setFaceUp(boolean context) {
        // Gives the same result as showAction or hideAction, but applies it at once instead of
        // through the action queue.
        playerArea.setActiveTexture(context);
    }

}
