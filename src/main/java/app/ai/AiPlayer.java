/*
 * Judges an AI player's hand against a contract of two groups whose sizes come from the capacities
 * of contract slots 0 and 1. splitIntoGroups tries to split the hand into two same-rank groups
 * padded with wilds. The four can... methods each score every color, rank and start position, keep
 * the best layout, and then test whether one given card adds to it. These evaluators share the
 * scratch arrays rankCounts, rankSeen, colorCounts and colorRankCounts, so each one resets them
 * before use and none may run while another is in progress. receiveCard schedules a Timer task
 * that adds a picked card to the hand and sends it as a move message.
 */
package app.ai;

import app.panels.PlayerArea;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import app.pile.CardStack;
import app.cards.Bounds;
import app.cards.CardRank;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;
import app.cards.GameEvent;
import app.cards.GameState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import java.util.Collections;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A player in the card game, with heuristics that judge which cards in hand
 * help to fill the two groups of the current contract.
 */
public class AiPlayer extends Actor {

    /**
     * Orders cards by type in enum declaration order, and breaks ties between equal types by
     * colour order.
     *
     * Orders cards by rank, and by color only when the ranks are equal. Both getters return enums,
     * so compareTo follows declaration order, for example two cards of the same rank fall back to
     * their color ordinals.
     */
    protected static class CardOrderComparator implements Comparator<CardActor>
    {
        CardOrderComparator() {}

        public int compare(CardActor arg0, CardActor arg1)
        {
            Comparable a, b;
            // Enum constants are singletons, so comparing references with != is the same as
            // comparing by value here.
            if (arg0.getType() != arg1.getType())
            {
                a = arg0.getType();
                b = arg1.getType();
            }
            else
            {
                a = arg0.getCardColor();
                b = arg1.getCardColor();
            }
            return a.compareTo(b);
        }
    }

    /**
     * Mutable result holder, so a search can return a slot, a card and a flag without allocating a
     * new object.
     *
     * Carries a lay-off decision, meaning the target stack, the card, and the fromWild flag, to
     * game.throwHit or game.aiThrowHit. set lets one instance be refilled instead of creating a
     * new one.
     *
     * Mutable holder for a stack, a card and a flag; hitResult keeps one preallocated instance,
     * and set refills it in place instead of allocating a new one.
     */
    private static class CardChoice
    {
        public CardStack hit;
        public CardActor card;
        public boolean fromWild;
        public CardChoice(CardStack hit, CardActor card, boolean fromWild)
        {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }
        public void set(CardStack hit, CardActor card, boolean fromWild)
        {
            this.hit = hit;
            this.card = card;
            this.fromWild = fromWild;
        }
    }

    /**
     * Plain mutable holder of three int values, all set by the constructor.
     *
     * Candidate layout for canAddToTypeRun: type is the set's rank ordinal, start is the rank
     * ordinal where the run window begins, and count is the combined score.
     */
    private static class Triple
    {
        public int type, start, count;
        public Triple(int type, int start, int count)
        {
            this.type = type;
            this.start = start;
            this.count = count;
        }
    }

    /**
     * Plain mutable holder of four int values, all set by the constructor.
     *
     * Same as Triple, with the color ordinal that the run in canAddToColorRun must keep.
     */
    private static class ColorRun
    {
        public int color, type, start, count;
        public ColorRun(int color, int type, int start, int count)
        {
            this.color = color;
            this.type = type;
            this.start = start;
            this.count = count;
        }
    }

    protected TextureRegion leftPanel;
    protected Bounds dropArea;
    protected GlyphLayout countLabel;
    /**
     * Supplies each group's required size through getSlot(index).getCapacity(); slot 0 is the top
     * group, and each arranging method reads as many slots as it builds groups.
     *
     * Holds the requirement per slot; each chooser reads the slots in its own order, so a slot
     * index means something different in each method.
     *
     * Slot sizes drive every method: slots 0 and 1 everywhere, slots 2 and 3 only in pickMeldCard.
     *
     * The source of the slot capacities that every builder and fitsCard read on each call.
     */
    protected PlayerArea contract;
    protected Bounds leftBounds;
    protected CardActor focusedCard;
    private boolean busy;
    private String label;
    protected String name;
    protected TextureRegion image, backSprite, currentPanel, namePlate;
    protected Bounds cornerBounds, passButton, backBounds;
    protected GlyphLayout nameLabel;
    protected Vector2 namePosition;

    /**
     * act sets the area's active texture and returns true, so the action finishes after one step.
     * hideAction below does the same with false, and flash chains the two.
     *
     * Each act call switches contract's active texture on and returns true, so the action ends
     * after one frame.
     *
     * Returning true tells scene2d that the action is complete after one act call, so it only
     * flips the contract texture once.
     */
    private final Action showAction = new Action()
    {
        public boolean act(float delta)
        {
            contract.setActiveTexture(true);
            return true;
        }
    };

    /**
     * Same one-frame action as showAction, but it switches the active texture off.
     */
    private final Action hideAction = new Action()
    {
        public boolean act(float delta)
        {
            contract.setActiveTexture(false);
            return true;
        }
    };

    /**
     * Supplies the current and next non-skipped player and the canBeHit check that pickDiscard
     * uses to hold back cards while the next player is throwing.
     *
     * Supplies turn order (getNextNonSkippedPlayer), the hit test canBeHit, the played deck and
     * the player to be skipped.
     */
    protected GameController game;
    protected int playerIndex, phase;
    /**
     * cards in the player's hand
     *
     * The cards every routine here iterates; each routine only reads it and never changes it.
     *
     * Scanned in list order by every method, so when several cards qualify the earliest one in the
     * list wins.
     */
    protected ArrayList<CardActor> hand;
    private final BitmapFont nameFont;
    private final BitmapFont countFont;
    protected TextureRegion skipImage;
    protected Comparator<CardActor> comparator, reverseComparator, cardOrder;
    protected Vector2 countPosition;
    /**
     * One instance is shared by every findHitCandidate call, so a caller that keeps the returned
     * object sees it overwritten by the next search.
     */
    private final CardChoice hitResult;
    /**
     * Reusable working arrays
     *
     * Sized 12 for per-rank tallies and 4 for per-color tallies. The 48-entry arrays index a color
     * and rank pair as color*12+rank, for example color 2 with rank 5 lands at 29. The 2 and 8
     * entries give a parity per rank, and 4 colors times 2 parities.
     *
     * Sizes follow the fill loops and index formulas: rank and window tallies have 12 entries,
     * colorRankCounts has 48 (color times 12 plus rank), parityCounts has 2 (rank ordinal mod 2),
     * colorParityCounts has 8 (color times 2 plus parity), and colorCounts is indexed by color
     * ordinal.
     *
     * card count per face value
     *
     * Per-rank 0/1 flags for the run window being scored; they are cleared for every window so
     * that duplicate ranks count once.
     *
     * Scratch array indexed by rank ordinal, read at indices 0 to 11. It holds face-rank counts in
     * some passes and per-window distinct counts in others, so its meaning depends on the last
     * fill.
     *
     * Per-rank tallies indexed by ordinal; depending on the method they hold face-card counts,
     * distinct-rank flags or window scores, so they are valid only inside one call.
     *
     * Scratch counters indexed by rank ordinal. They keep their values between calls, so each
     * method clears the first twelve entries with fillTwelve before it counts.
     *
     * Shared scratch array of 12 per-rank or per-window values. Each method refills it with 0 or -1
     * before use, so its contents are only meaningful right after the last fill and count.
     */
    private final int[] rankCounts;
    /**
     * Face cards per rank, filled by countFaceRanks before the set-rank prefilter in the pair
     * builders.
     *
     * Per-rank flags, reset for each window scan, so that a rank with several copies counts only
     * once toward a window's distinct ranks.
     *
     * Scratch array indexed by rank ordinal, used as a seen-once flag per rank inside a window,
     * and in arrangeMelds first as a face-rank count.
     *
     * Flags ranks already counted inside the current window, so duplicate cards of one rank add to
     * a run only once.
     */
    private final int[] rankSeen;
    /**
     * card count per color
     *
     * Face cards per color, filled by countFaceColors; it is read by buildSetPair, buildColorGroup
     * and fitsCard.
     *
     * Per-suit tallies indexed by card color ordinal, set through fillSuitCounts and
     * countFaceColors.
     */
    private final int[] colorCounts;
    /**
     * Indexed color * 12 + rank; in buildSetPair it holds, for each color, the cards of that rank
     * in the other colors.
     *
     * Run-window scores for each colour, indexed as colour * 12 + window start. Four colours times
     * 12 starts gives the 48 entries scanned in canExtendSuitRun.
     *
     * One value per suit and rank or per suit and window start, at index suit * ALL_RANKS_COUNT +
     * rank.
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
     *
     * Eight counters indexed as colour ordinal * 2 + rank parity. This index is the same one
     * canPlayColorParity builds from a card.
     */
    private final int[] colorParityCounts;
    private final Random random;
    /**
     * Only setEnabled writes this flag. isActive reports active2, which only setActive writes, so
     * the two flags never affect each other.
     */
    protected boolean active;
    private boolean active2;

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
    private boolean humanControlled;
    protected int limit;
   private boolean shouldReverseSort;
   protected Comparator<CardActor> sortFn;
   protected boolean isAI;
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
    protected int roundCount;

    /**
     * Takes its textures and atlas from the game's screen, so the controller's screen must already
     * hold its fonts and atlases when a player is built.
     */
    public AiPlayer(int playerIndex, int phase, GameController game)
    {
        this.game = game;
        this.playerIndex = playerIndex;
        this.phase = phase;
        hand = new ArrayList<>();

        nameFont = game.getScreen().getFonts().getLargeFont();
        countFont = game.getScreen().getFonts().getSmallFont();
        skipImage = game.getScreen().getAtlases().getSkipImage();

        comparator = new CardOrderComparator();
        reverseComparator = new WildSkipLastComparator();
        cardOrder = new ParityComparator();

        countPosition = new Vector2(0.0F, 0.0F);

        hitResult = new CardChoice(null, null, false);

        rankCounts = new int[12];
        rankSeen = new int[12];
        colorCounts = new int[4];
        colorRankCounts = new int[48];
        bestScores = new int[48];
        parityCounts = new int[2];
        colorParityCounts = new int[8];
        random = new Random();

        active = false;
        active2 = false;

        // Tapping the actor asks the controller to show this player's stats, keyed by getLabel().
        this.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                if (event.getPointer() > 0) return;
                AiPlayer.this.game.showPlayerStats(getLabel());
            }
        });
    }

    static void runTakeTurn(AiPlayer player)
    {
        player.takeTurn();
    }

    /**
     * Returns two lists sized to the capacities of slots 0 and 1, with null wherever no card was
     * placed, or null when no two ranks plus wilds can cover both groups. Example: capacities 3
     * and 3, ranks with 2 and 2 natural cards and 1 wild give min(2,3)+min(2,3)+1=5<6, so the
     * result is null.
     */
    private ArrayList<ArrayList<CardActor>> splitIntoGroups()
    {
        ArrayList<ArrayList<CardActor>> output;
        ArrayList<CardActor> top, bottom;
        int i, j;
        int limit0 = contract.getSlot(0).getCapacity();
        int limit1 = contract.getSlot(1).getCapacity();
        int wilds = countWildCards();

        // rankCounts is shared scratch space, so it is zeroed before this call's tallies go in.
        fillTwelve(rankCounts, 0);
        countFaceRanks(rankCounts);

        // Each pick is added to the ignore list, so the second call returns a rank different from
        // the first.
        ArrayList<Integer> ignore = new ArrayList<>();
        int bestRank = pickMaxRankExcluding(ignore);
        ignore.add(bestRank);
        int secondRank = pickMaxRankExcluding(ignore);
        ignore.add(secondRank);

        // If the best rank alone, at least two natural cards plus the wilds, fills both groups,
        // both groups use that rank. Example: capacities 3 and 3, 4 natural cards and 2 wilds give
        // 4+2>=6.
        if (rankCounts[bestRank] >= 2 && rankCounts[bestRank]+wilds >= limit0+limit1) secondRank = bestRank;

        if (bestRank == secondRank || (rankCounts[bestRank] > 0 && rankCounts[secondRank] > 0 &&
                Math.min(rankCounts[bestRank], limit0) + Math.min(rankCounts[secondRank], limit1) + wilds >= limit0 + limit1))
        {
            output = new ArrayList<>(2);
            top = new ArrayList<>(limit0);
            bottom = new ArrayList<>(limit1);
            output.add(top);
            output.add(bottom);

            // Pre-filling with null gives the lists their full size, so set(index, card) is valid
            // for every slot, and unfilled slots stay null in the result.
            for (i = 0; i < limit0; ++i) top.add(null);
            for (i = 0; i < limit1; ++i) bottom.add(null);

            // Both groups are built from the same rank
            if (bestRank == secondRank)
            {
                i = j = 0;

                // Add all non-wild cards of the given pair type
                for (CardActor card : hand)
                {
                    if (card.getType().ordinal() == bestRank)
                    {
                        // Natural cards fill the top group first and overflow into the bottom;
                        // cards beyond both capacities are left out.
                        if (i < limit0) top.set(i++, card);
                        else if (j < limit1) bottom.set(j++, card);
                    }
                }

                // Makes sure the bottom group starts with a natural card by copying the last one
                // placed in top. Decrementing i makes the wild loop below write its first top card
                // over that slot.
                if (j == 0)
                {
                    j = 0;
                    bottom.set(j++, top.get(--i));
                }
                // Wilds go into the remaining top slots first, then into the bottom, until both
                // are full.
                for (CardActor card : hand)
                {
                    if (card.getType() == CardRank.WILD)
                    {
                        if (i < limit0) top.set(i++, card);
                        else if (j < limit1) bottom.set(j++, card);
                    }
                }
            }
            else
            {
                i = j = 0;
                // Shortfall of natural cards in each group, which is how many wilds it should
                // receive. Example: capacity 3 with 2 natural cards gives 1. A count above the
                // capacity makes this negative, so that group gets no wilds.
                int take0 = limit0-rankCounts[bestRank];
                int take1 = limit1-rankCounts[secondRank];

                for (CardActor card : hand)
                {
                    if (card.getType().ordinal() == bestRank)
                    {
                        if (i < limit0) top.set(i++, card);
                    }
                    else if (card.getType().ordinal() == secondRank)
                    {
                        if (j < limit1) bottom.set(j++, card);
                    }
                    else if (card.getType() == CardRank.WILD)
                    {
                        // Wilds cover the top group's shortfall before the bottom's; wilds beyond
                        // both shortfalls are not placed.
                        if (take0 > 0)
                        {
                            top.set(i++, card);
                            --take0;
                        }
                        else if (take1 > 0)
                        {
                            bottom.set(j++, card);
                            --take1;
                        }
                    }
                }
            }
        }
        else
        {
            output = null;
        }
        return output;
    }

    /**
     * Assumes group 0 is a run of limit0 consecutive ranks and group 1 holds runCapacity cards of
     * one color. It scores every color and window start, then reports whether the given card fits
     * the best scoring layout.
     */
    private boolean canFormRunWith(CardActor card)
    {
        boolean found = false;
        int takeColor, bestColor, bestStart, setValue, limit0 = contract.getSlot(0).getCapacity();
        int runCapacity = contract.getSlot(1).getCapacity();

        fillFortyEight(colorRankCounts, 0);
        fillSuitCounts(0);
        countFaceColors();

        // Try every color with every start position of a run
        for (takeColor = 0; takeColor < 4; ++takeColor)
        {
            int colorNeeded = colorCounts[takeColor];
            // Scan all the possible locations for a run
            for (bestStart = 1; bestStart <= 12-limit0+1; ++bestStart)
            {
                fillTwelve(rankCounts, 0);

                int needCards = bestStart-1;
                int endPos = needCards+limit0-1;
                // Cards of this color beyond what the color group can hold; only these spare cards
                // may fill gaps in the run.
                int cardChecks = colorCounts[takeColor]-runCapacity;
                int colorWinTrick = 0;

                // Count the distinct ranks in the range among cards of other colors
                for (CardActor boardCard : hand)
                {
                    setValue = boardCard.getType().ordinal();
                    if (setValue >= needCards && setValue <= endPos)
                    {
                        if (boardCard.getCardColor().ordinal() != takeColor && rankCounts[setValue] == 0)
                        {
                            ++colorWinTrick;
                            rankCounts[setValue] = 1;
                        }
                    }
                }

                // Fill the gaps with cards of this color that the second group can spare
                if (cardChecks > 0 && colorWinTrick < limit0)
                {
                    for (CardActor boardCard : hand)
                    {
                        setValue = boardCard.getType().ordinal();
                        if (setValue >= needCards && setValue <= endPos)
                        {
                            if (boardCard.getCardColor().ordinal() == takeColor && cardChecks > 0)
                            {
                                if (rankCounts[setValue] == 0)
                                {
                                    ++colorWinTrick;
                                    rankCounts[setValue] = 1;
                                    --cardChecks;
                                }
                            }
                        }
                    }
                }

                // Score is the number of distinct ranks the run can cover plus the color group's
                // fill, capped at its capacity.
                colorRankCounts[takeColor*12+bestStart-1] = colorWinTrick+Math.min(runCapacity,colorNeeded);
            }
        }

        // Find the color/position with the max score
        bestColor = bestStart = -1;
        // Strict > keeps the first maximum, so ties favor the lowest color and then the earliest
        // window.
        for (takeColor = 0, setValue = -1; takeColor < 48; ++takeColor)
        {
            if (colorRankCounts[takeColor] > setValue)
            {
                setValue = colorRankCounts[takeColor];
                bestColor = takeColor;
            }
        }

        // Decodes the flat index. Example: index 27 gives start rank ordinal 3 and color 2, so the
        // window is 3 to 3+limit0-1.
        bestStart = bestColor%12;
        int endPos = bestStart+limit0-1;
        int runColor = bestColor/12;

        setValue = card.getType().ordinal();

        // A card of the chosen color counts only if that color's cards all fit in the color group.
        // Otherwise the result stays false even when the card's rank is inside the window.
        if (card.getCardColor().ordinal() == runColor)
        {
            if (colorCounts[runColor] <= runCapacity) found = true;
        }
        else if (setValue >= bestStart && setValue <= endPos)
        {
            // At most one card of this rank may be in hand outside of the run color
            setValue = 0;
            // The card itself is not of the run color here, so it is counted too. A total of 1
            // means no other card of its rank outside that color competes for the run slot.
            for (CardActor boardCard : hand)
            {
                if (boardCard.getType() == card.getType() && boardCard.getCardColor().ordinal() != runColor)
                {
                    ++setValue;
                }
            }

            if (setValue <= 1) found = true;
        }
        else
        {
            found = false;
        }

        return found;
    }

    /**
     * Assumes group 0 is a set of limit0 cards of one rank and group 1 holds runCapacity cards of
     * one color. It scores every color and rank pair, then checks whether the given card helps the
     * best one.
     */
    private boolean canFormSetWith(CardActor card)
    {
        boolean output = false;
        int n, needColor, needRank, setValue, limit0 = contract.getSlot(0).getCapacity();
        int runCapacity = contract.getSlot(1).getCapacity();

        fillFortyEight(colorRankCounts, 0);

        // Iterate on all the possible ranks and suits for the set
        for (needColor = 0; needColor < 4; ++needColor)
        {
            // needRank is 1-based in this loop, so needRank-1 is compared with rank ordinals.
            for (needRank = 1; needRank <= 12; ++needRank)
            {
                n = 0;
                int colorWinTrick = 0;

                // Count cards of the target rank in other colors, and cards of the target color
                for (CardActor boardCard : hand)
                {
                    // Only face cards count, so wilds add nothing to either tally.
                    if (boardCard.isFaceCard())
                    {
                        if (boardCard.getType().ordinal() == needRank-1 && boardCard.getCardColor().ordinal() != needColor)
                        {
                            if (n < limit0)
                            {
                                ++n;
                            }
                        }
                        else if (boardCard.getCardColor().ordinal() == needColor)
                        {
                            // Same-rank cards of the target color also land here. The next loop
                            // moves them into the set when there is room and takes them back out
                            // of this tally.
                            ++colorWinTrick;
                        }
                    }
                }

                // Add in all cards not already added in the set that is of the proper color
                for (CardActor boardCard : hand)
                {
                    if (boardCard.isFaceCard())
                    {
                        if (boardCard.getType().ordinal() == needRank-1 && boardCard.getCardColor().ordinal() == needColor)
                        {
                            if (n < limit0)
                            {
                                ++n;
                                --colorWinTrick;
                            }
                        }
                    }
                }

                // Score is the set size plus the same-color cards the second group can use
                colorRankCounts[needColor*12+needRank-1] = n + Math.min(runCapacity,colorWinTrick);
            }
        }

        int bestIndex = -1;
        for (needColor = 0, setValue = -1; needColor < 48; ++needColor)
        {
            if (colorRankCounts[needColor] > setValue)
            {
                setValue = colorRankCounts[needColor];
                bestIndex = needColor;
            }
        }
        // The index modulo 12 is already the 0-based rank ordinal, unlike the 1-based loop
        // variable above.
        needRank = bestIndex%12;
        needColor = bestIndex/12;

        // Recount for the best rank and color, leaving out the given card
        n = 0;
        setValue = 0;
        // Recomputes the best layout's tallies without the given card, so the checks below ask
        // whether that card would fill a place that is still open.
        for (CardActor boardCard : hand)
        {
            if (boardCard.isFaceCard())
            {
                if (boardCard != card && boardCard.getType().ordinal() == needRank && boardCard.getCardColor().ordinal() != needColor)
                {
                    if (n < limit0)
                    {
                        ++n;
                    }
                }
                else if (boardCard.getCardColor().ordinal() == needColor && boardCard != card)
                {
                    ++setValue;
                }
            }
        }

        // Add in all cards not already added in the set that is of the proper color
        for (CardActor boardCard : hand)
        {
            if (boardCard.isFaceCard() && boardCard != card)
            {
                if (boardCard.getType().ordinal() == needRank && boardCard.getCardColor().ordinal() == needColor)
                {
                    if (n < limit0)
                    {
                        ++n;
                        --setValue;
                    }
                }
            }
        }

        // Example: limit0 3 with two other cards of the best rank gives n=2<3, so a card of that
        // rank is accepted.
        if (n < limit0 && card.getType().ordinal() == needRank)
        {
            // Card has correct rank
            output = true;
        }
        else if (setValue < runCapacity && card.getCardColor().ordinal() == needColor)
        {
            // Card has correct color
            output = true;
        }
        // Otherwise the card does not help the best set

        return output;
    }

    /**
     * Assumes group 0 is a set of limit0 cards of one rank and group 1 is a run of runCapacity
     * consecutive ranks in one color, built from the cards the set leaves over. It then tests
     * whether the given card fits the best combination.
     */
    private boolean canAddToColorRun(CardActor card)
    {
        boolean output = false;
        ArrayList<CardActor> reduced;
        int n, size, takeSet, takeRank, limit0 = contract.getSlot(0).getCapacity();
        int runCapacity = contract.getSlot(1).getCapacity();

        // Possible combinations for a long color run
        ArrayList<ColorRun> candidates = new ArrayList<>();

        // Best score found so far
        int topScore = -1;

        // Iterate on all the possible runs possible
        for (takeSet = 0; takeSet < 4; ++takeSet)
        {
            for (n = 1; n <= 12; ++n)
            {
                // reduced collects every card not taken by the set, including wilds and cards of
                // the rank beyond limit0, and is what the run is scored from.
                reduced = new ArrayList<>();
                size = 0;
                // Take up to the first group's size of this rank, other colors first
                for (CardActor boardCard : hand)
                {
                    if (boardCard.isFaceCard() && boardCard.getType().ordinal() == n-1 && boardCard.getCardColor().ordinal() != takeSet)
                    {
                        if (size < limit0)
                        {
                            ++size;
                        }
                        else
                        {
                            reduced.add(boardCard);
                        }
                    }
                    else
                    {
                        reduced.add(boardCard);
                    }
                }

                // Cards of the run color are taken into the set only after the other colors, so
                // they stay free for the run as long as possible; remove drops them from reduced
                // again.
                for (CardActor boardCard : hand)
                {
                    if (boardCard.isFaceCard() && boardCard.getType().ordinal() == n-1 && boardCard.getCardColor().ordinal() == takeSet)
                    {
                        if (size < limit0)
                        {
                            ++size;
                            reduced.remove(boardCard);
                        }
                    }
                }

                // -1 marks run windows with fewer than 2 distinct ranks, so they can never reach
                // the best score.
                fillTwelve(rankCounts, -1);
                // topScore is not reset for each color and rank, so a combination adds candidates
                // only when it reaches or beats the best score found so far.
                for (takeRank = 1; takeRank <= 12-runCapacity+1; ++takeRank)
                {
                    fillTwelve(rankSeen, 0);
                    int min = takeRank-1;
                    int max = min+runCapacity-1;
                    int wildVariety = 0;
                    for (CardActor boardCard : reduced)
                    {
                        int comp = boardCard.getType().ordinal();
                        if (comp >= min && comp <= max && boardCard.getCardColor().ordinal() == takeSet)
                        {
                            if (rankSeen[comp] == 0)
                            {
                                rankSeen[comp] = 1;
                                ++wildVariety;
                            }
                        }
                    }

                    // If run variety could actually be higher than 1 then this is a place worth storing
                    if (wildVariety >= 2) rankCounts[takeRank-1] = wildVariety;
                    if (rankCounts[takeRank-1] > 0)
                    {
                        if (rankCounts[takeRank-1]+size > topScore)
                        {
                            topScore = rankCounts[takeRank-1]+size;
                        }
                    }
                }

                // Every window start whose score equals the current best is recorded with this
                // color and set rank. The start is stored as a 0-based rank ordinal.
                if (topScore != -1)
                {
                    for (takeRank = 0; takeRank < 12; ++takeRank)
                    {
                        if (rankCounts[takeRank]+size == topScore)
                        {
                            candidates.add(new ColorRun(takeSet, n-1, takeRank, topScore));
                        }
                    }
                }
            }
        }

        // Pick the best color run to try to construct and try to build it with the given card
        if (candidates.size() > 0)
        {
            // Pick the candidate with the highest score
            n = -1;
            topScore = -1;
            // Strict > keeps the earliest candidate among equal counts.
            for (size = 0; size < candidates.size(); ++size)
            {
                if (candidates.get(size).count > n)
                {
                    n = candidates.get(size).count;
                    topScore = size;
                }
            }
            ColorRun pick = candidates.get(topScore);
            size = 0;
            reduced = new ArrayList<>();

            // Reconstruct the cards to add into the color run for evaluation with the chosen card
            for (CardActor boardCard : hand)
            {
                if (boardCard.isFaceCard() && boardCard.getType().ordinal() == pick.type &&
                        boardCard.getCardColor().ordinal() != pick.color && size < limit0 && boardCard != card)
                {
                    size++;
                }
                else
                {
                    reduced.add(boardCard);
                }
            }

            for (CardActor boardCard : hand)
            {
                if (boardCard.isFaceCard() && boardCard.getType().ordinal() == pick.type &&
                        boardCard.getCardColor().ordinal() == pick.color && size < limit0 && boardCard != card)
                {
                    size++;
                    reduced.remove(boardCard);
                }
            }

            // Check if the card is usable
            if (card.getType().ordinal() == pick.type && size < limit0)
            {
                output = true;
            }
            else if (card.getCardColor().ordinal() == pick.color)
            {
                // Verify the type is in the scored range
                int comp = card.getType().ordinal();
                if (comp >= pick.start && comp <= pick.start+runCapacity-1)
                {
                    // Count the cards of this rank left outside the set
                    int ownRankCount = 0;
                    // The card itself is in reduced, so a count of 1 means no other face card of
                    // its rank is left to take the run slot.
                    for (CardActor boardCard : reduced)
                    {
                        if (boardCard.isFaceCard() && boardCard.getType().ordinal() == comp)
                        {
                            ++ownRankCount;
                        }
                    }

                    // With at most one such card, the card can go in the run
                    if (ownRankCount <= 1) output = true;
                }
            }
        }

        return output;
    }

    /**
     * Same scheme as canAddToColorRun, except that neither the set nor the run is tied to a color:
     * the set takes up to limit0 cards of a rank, and the run is scored from the distinct ranks
     * left in any color.
     */
    private boolean canAddToTypeRun(CardActor card)
    {
        boolean output = false;
        ArrayList<CardActor> reduced;
        int size, topScore, takeSet, takeRank, n, limit0 = contract.getSlot(0).getCapacity();
        int runCapacity = contract.getSlot(1).getCapacity();

        // Candidate combinations of a set rank and a run start
        ArrayList<Triple> candidates = new ArrayList<>();

        // Best score found so far
        topScore = -1;

        // Iterate on all ranks possible
        for (takeSet = 1; takeSet <= 12; ++takeSet)
        {
            reduced = new ArrayList<>();
            size = 0;
            // Take up to the first group's size of this rank out of the hand
            for (CardActor boardCard : hand)
            {
                // Cards of the rank beyond limit0, and all non-face cards, stay in reduced for the
                // run.
                if (boardCard.isFaceCard() && boardCard.getType().ordinal() == takeSet-1 && size < limit0)
                {
                    ++size;
                }
                else
                {
                    reduced.add(boardCard);
                }
            }

            fillTwelve(rankCounts, -1);
            // Window starts run from 1 to 13-runCapacity. Example: runCapacity 5 gives starts 1 to
            // 8, the last window covering ordinals 7 to 11.
            for (takeRank = 1; takeRank <= 12-runCapacity+1; ++takeRank)
            {
                fillTwelve(rankSeen, 0);
                int min = takeRank-1;
                int max = min+runCapacity-1;
                int wildVariety = 0;
                for (CardActor boardCard : reduced)
                {
                    int comp = boardCard.getType().ordinal();
                    if (comp >= min && comp <= max)
                    {
                        if (rankSeen[comp] == 0)
                        {
                            rankSeen[comp] = 1;
                            ++wildVariety;
                        }
                    }
                }

                // If run variety could actually be higher than 1 then this is a place worth storing
                if (wildVariety >= 2) rankCounts[takeRank-1] = wildVariety;
                // topScore carries over from earlier ranks, so a later rank adds candidates only
                // when it ties or beats them.
                if (rankCounts[takeRank-1] > 0)
                {
                    if (rankCounts[takeRank-1]+size > topScore)
                    {
                        topScore = rankCounts[takeRank-1]+size;
                    }
                }
            }

            // Keep every run start that reaches the best score
            if (topScore != -1)
            {
                for (takeRank = 0; takeRank < 12; ++takeRank)
                {
                    if (rankCounts[takeRank]+size == topScore)
                    {
                        candidates.add(new Triple(takeSet-1, takeRank, topScore));
                    }
                }
            }
        }

        // Pick the candidate with the highest score
        if (candidates.size() > 0)
        {
            n = -1;
            topScore = -1;
            for (size = 0; size < candidates.size(); ++size)
            {
                if (candidates.get(size).count > n)
                {
                    n = candidates.get(size).count;
                    topScore = size;
                }
            }
            Triple pick = candidates.get(topScore);
            size = 0;
            reduced = new ArrayList<>();

            // Rebuild the hand without the chosen set, leaving out the given card
            for (CardActor boardCard : hand)
            {
                // The given card is kept out of the set, so the test below asks whether it would
                // add to the set or to the run.
                if (boardCard.isFaceCard() && boardCard.getType().ordinal() == pick.type && size < limit0 && boardCard != card)
                {
                    ++size;
                }
                else
                {
                    reduced.add(boardCard);
                }
            }

            // Check if the card is usable
            if (card.getType().ordinal() == pick.type && size < limit0)
            {
                output = true;
            }
            else
            {
                // Verify the type is in the scored range
                n = card.getType().ordinal();
                // No color test here, since this run may mix colors. The card only needs a rank
                // inside the window, with no other face card of that rank left over.
                if (n >= pick.start && n <= pick.start+runCapacity-1)
                {
                    // Count the cards of this rank left outside the set
                    int ownRankCount = 0;
                    for (CardActor boardCard : reduced)
                    {
                        if (boardCard.isFaceCard() && boardCard.getType().ordinal() == n)
                        {
                            ++ownRankCount;
                        }
                    }

                    // With at most one such card, the card can go in the run
                    if (ownRankCount <= 1) output = true;
                }
            }
        }

        return output;
    }

    /**
     * Scheduling with zero delay runs the pick and send on the libGDX Timer rather than inside the
     * caller.
     */
    private void receiveCard()
    {
        Timer.schedule(new Timer.Task()
        {
            public void run()
            {
                CardActor card = pickCardToPlay();
                hand.add(card);
                if (card.getType() == CardRank.SKIP) {
                    AiPlayer nextPlayer = game.getPlayerToBeSkipped();
                    if (nextPlayer != null) {
                        // A skip card with a target sends a message prefixed 6 that carries the
                        // target's label. Resetting the target afterwards means the next skip has
                        // none unless one is set again.
                        game.sendMoveMessage("6~" + card.getString() + "~" + nextPlayer.getLabel(), false);
                        game.resetPlayerToBeSkipped();
                    } else {
                        game.sendMoveMessage("5~" + card.getString(), false);
                    }
                } else {
                    // Every other card is sent with prefix 5 and the card's string form.
                    game.sendMoveMessage("5~" + card.getString(), false);
                }
            }
        }, 0.0F);
    }

    /*
     * Splits the AI player's hand into the groups whose sizes the contract gives, returning one list
     * of cards per group, or null when the hand cannot cover them. arrangeFourGroups tallies cards per
     * face value and picks the four best-stocked faces. It then decides which face feeds each of the
     * four groups and fills fixed-size slot lists with natural cards, topping them up with wildcards.
     * arrangeTwoGroups searches for a window of consecutive face values for the first group and a
     * color for the second, then fills both lists the same way. Both methods read group sizes from
     * contract, walk hand in its stored order and use the shared rankCounts array as scratch space, so
     * each resets it before use.
     */
    /**
     * The arranging code here only reads hand and places references to its cards into newly built
     * lists, so the returned groups share CardActor objects with the hand.
     */

    
    /** manage the case where there are four groups
     * always starts with group with biggest size
     */
    private ArrayList<ArrayList<CardActor>> arrangeFourGroups() {
        // read the four sizes from the contract
        int minG1 = contract.getSlot(0).getCapacity(); // top set size
        int minG2 = contract.getSlot(1).getCapacity(); // 2nd set size
        int minG3 = contract.getSlot(2).getCapacity(); // 3rd set size
        int minG4 = contract.getSlot(3).getCapacity(); // bottom set size
        // JO counts wildcards; the feasibility tests below add it to the natural cards, treating
        // every wildcard as free to go to whichever group is short.
        int JO = countWildCards(); // wildcards can fill any set in a quad
        // tally how many cards share each face value
        fillTwelve(rankCounts, 0);
        // rankCounts is indexed by face ordinal, the same index compared with
        // card.getType().ordinal() in every fill loop below; the reset keeps counts from an
        // earlier call, or from arrangeTwoGroups' flag use, out of this tally.
        countFaceRanks(rankCounts);

        // pick the four face values with the most cards, best first
        ArrayList<Integer> values = new ArrayList<>();
        // values grows after each pick and is passed to the next pick as the faces to skip, so
        // set1 to set4 start as four different faces.
        int set1 = pickMaxRankExcluding(values);
        values.add(set1);
        int set2 = pickMaxRankExcluding(values);
        values.add(set2);
        int set3 = pickMaxRankExcluding(values);
        values.add(set3);
        int set4 = pickMaxRankExcluding(values);
        values.add(set4);

        // the best face (with wildcards) can fill all four sets
        int maxCount = rankCounts[set1];
        // The layout tests below run in priority order. Each one that succeeds makes set1 equal
        // set2 or set2 equal set3, which fails the guards of every later test, so the first layout
        // that fits is kept; set1 to set4 then name the face for groups one to four.
        if (maxCount >= 4
            && maxCount + JO >= minG1 + minG2 + minG3 + minG4) {
            // One face for all four groups: with sizes 3,3,3,3 the groups need 12 cards, so 10 of
            // the best face plus 2 wildcards qualify; maxCount >= 4 leaves one natural card per
            // group.
            set2 = set1; set3 = set1; set4 = set1; // just use the best group
        }
        // best face for the top three sets, second face for the bottom set
        if (set1 != set2 && maxCount >= 3
            && rankCounts[set2] > 0) {
            int topThreeSize = minG1 + minG2 + minG3;
            // Each face counts only up to what its groups can take. With sizes 3,3,3,3, 7 cards of
            // the best face, 4 of the second and 2 wildcards: min(7,9)=7 plus min(4,3)=3 plus 2
            // gives 12, which reaches 9+3, so the layout becomes best, best, best, second.
            int usable = 
                Math.min(maxCount, topThreeSize)
                + Math.min(rankCounts[set2], minG4)
                + JO;
            if (usable >= topThreeSize + minG4) {
                // The three assignments yield old set1, old set1, old set1, old set2; set3 is
                // written first so set2 can copy the best face from it.
                set3 = set1;
                set4 = set2;
                set2 = set3;
            } 
        }
        // second face for the top set, best face for the three bottom sets
        if (set1 != set2
            && maxCount >= 3
            && rankCounts[set2] > 0) {
            int totalSize = minG1 + minG2 + minG3 + minG4;
            // The target is the total of all four sizes; the best face is capped at the bottom
            // three sizes and the second face at the top size.
            int usable = 
                Math.min(maxCount,     minG2 + minG3 + minG4)
                + Math.min(rankCounts[set2], minG1)
                + JO;
            if (usable >= totalSize) {
                // Yields old set2, old set1, old set1, old set1: set3 and set4 hold the best face
                // before set1 is overwritten, and set2 takes it back from set4.
                set3 = set1;
                set4 = set3;
                set1 = set2;
                set2 = set4;
            } 
        }
        
        // best face for the top two sets, second face for the bottom two
        if (set1 != set2 
            && set2 != set3
            && maxCount >= 2
            && rankCounts[set2] >= 2) {
            int topTwoSize = minG1 + minG2;
            int bottomTwoSize = minG3 + minG4;
            // The best face is capped at the top two sizes and the second face at the bottom two.
            int usable =
                Math.min(maxCount,     topTwoSize)
                + Math.min(rankCounts[set2], bottomTwoSize)
                + JO;
            if (usable >= topTwoSize + bottomTwoSize) {
                // Yields old set1, old set1, old set2, old set2.
                set3 = set2;
                set4 = set2;
                set2 = set1;
            } 
        }
        // best face for the top two sets, second and third faces for the bottom two
        if (set1 != set2 && set2 != set3) {
            if (maxCount >= 2
                && rankCounts[set2] > 0
                && rankCounts[set3] > 0) {
                int topTwoSize = minG1 + minG2;
                int bottomTwoSize = minG3 + minG4;
                // The best face is capped at the top two sizes, the second and third faces at the
                // third and fourth sizes. With sizes 2,2,3,3, counts 4, 2, 1 and 2 wildcards:
                // 4+2+1+2 = 9 falls short of 10, so this layout is rejected.
                int usable =
                    Math.min(maxCount,     topTwoSize)
                    + Math.min(rankCounts[set2], minG3)
                    + Math.min(rankCounts[set3], minG4)
                    + JO;
                if (usable >= topTwoSize + bottomTwoSize) {
                    // Yields old set1, old set1, old set2, old set3; set4 is written first so the
                    // third face survives the shift.
                    set4  = set3;
                    set3  = set2;
                    set2  = set1;
                }
            }
        }

        // second face for the top set, best face for the middle two, third face for the bottom set
        if (set1 != set2 && set2 != set3) {
            if (maxCount >= 2
                && rankCounts[set2] > 0
                && rankCounts[set3] > 0) {
                int middleTwoSize = minG2 + minG3;
                // middleTwoSize holds minG2 + minG3, the capacity of the two middle
                // groups that take the best face.
                int usable = 
                    Math.min(maxCount,     middleTwoSize)
                    + Math.min(rankCounts[set2], minG1) // top group
                    + Math.min(rankCounts[set3], minG4) // fourth group
                    + JO;
                if (usable >= minG1 + minG2 + minG3 + minG4) {
                    // Yields old set2, old set1, old set1, old set3: set3 parks the best face
                    // before set1 is overwritten, and set2 copies it back.
                    set4  = set3;
                    set3  = set1;
                    set1  = set2;
                    set2  = set3;
                } 
            }
        }

        // four different faces: each one needs a card of its own and
        // the wildcards must cover the rest
        if (set1 != set2 && set2 != set3) {
            // Reached only when no shared-face layout fit. Every face needs a natural card: counts
            // 2,2,1,1 with sizes 3 each need 12 - (2+2+1+1) = 6 wildcards to be valid.
            int count1 = maxCount;
            int count2 = rankCounts[set2];
            int count3 = rankCounts[set3];
            int count4 = rankCounts[set4];
            boolean valid =
                count1 > 0 && count2 > 0 && count3 > 0 && count4 > 0
                && Math.min(count1, minG1)
                    + Math.min(count2, minG2)
                    + Math.min(count3, minG3)
                    + Math.min(count4, minG4)
                    + JO >= minG1 + minG2 + minG3 + minG4;
            if (!valid) {
                // Returned before any list is built, so null alone signals that the hand cannot
                // meet this contract.
                return null; // no specific groups can be formed
            }
        }

        // one list per set, with a slot for each card
        ArrayList<ArrayList<CardActor>> rets = new ArrayList<>(4);
        ArrayList<CardActor> refG1 = new ArrayList<>(minG1);
        ArrayList<CardActor> refG2 = new ArrayList<>(minG2);
        ArrayList<CardActor> refG3 = new ArrayList<>(minG3);
        ArrayList<CardActor> refG4 = new ArrayList<>(minG4);
        rets.add(refG1);
        rets.add(refG2);
        rets.add(refG3);
        rets.add(refG4);
        // Pre-filling with null lets cards be placed by index with set; a slot no card reaches
        // stays null.
        for (int i = 0; i < minG1; i++) {
            refG1.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG2; i++) {
            refG2.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG3; i++) {
            refG3.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG4; i++) {
            refG4.add(null); // just create empty slots in the referenced list
        }

            // the four best groups are all the same
        if (set1 == set2 && set1 == set3 && set1 == set4) {
            // n, m, o and p count the cards placed in groups 1, 2, 3 and 4; the first pass fills
            // the groups top to bottom with the face's cards, each up to its size.
            int m = 0, n = 0, o = 0, p = 0;
            for(CardActor card: hand) {
                if (card.getType().ordinal() == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // When the face runs out before a group gets a card, the last card placed higher up is
            // copied down. Its old slot is then counted as free and becomes the next one the
            // wildcard pass fills. For example, with 4 cards and a top size of 4, the pass leaves
            // n=4 and m=0, and the move makes n=3 and m=1.
            if (m == 0) { // 2nd group still empty
                n--; // one card taken from first group
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (o == 0) { // 3rd group still empty
                // n > 1 keeps at least one natural card in group 1; otherwise group 2 gives up its
                // last card.
                if (n > 1) { // one card taken from first group
                    n--;  
                    refG3.set(o, refG1.get(n));
                    o++;
                } else { // take last from 2nd one
                    m--;
                    refG3.set(o, refG2.get(m));
                    o++;
                }
            }
            if (p == 0) { // 4th group still empty
                // Group 1 is tried first, then group 2, then group 3, each only while it keeps a
                // natural card of its own.
                if (n > 1) { // one card taken from first group
                    n--;  
                    refG4.set(p, refG1.get(n));
                    p++;
                } else if (m > 1) { // last from 2nd one
                    m--;
                    refG4.set(p, refG2.get(m));
                    p++;
                } else { //last from 3rd one
                    o--;
                    refG4.set(p, refG3.get(o));
                    p++;
                }
            }
            // Wildcards fill the remaining slots, top group first, each counter marking the next
            // free index of its group.
            for (CardActor card : hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set1 == set2 && set1 == set3) {
            // cards of face (set4) go to the bottom group
            int m = 0, n = 0, o = 0, p = 0;
            // The top three groups share the best face, filled in order; cards of set4 go only to
            // group 4, up to its size.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    }
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // Only groups 2 and 3 may need a moved card, since the layout test that produces this
            // pattern required at least one card of set4.
            if (m == 0) { // 2nd group still empty
                n--; // one card taken from first group
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (o == 0) {
                if (n > 1) {
                    n--;
                    refG3.set(o, refG1.get(n));
                    o++;
                } 
                else {
                    m--;
                    refG3.set(o, refG2.get(m));
                    o++;
                }
            }
            // Wildcards follow the same top-to-bottom order, so group 1's freed slots are refilled
            // before any lower group's.
            for (CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    }  else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set2 == set3 && set2 == set4) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped differently here: n counts group 2, m group 3, o group 4 and
            // p group 1. The best face, now set2, fills groups 2 to 4, and set1 fills only group
            // 1.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set2) {
                    if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (o < minG4) {
                        refG4.set(o, card);
                        o++;
                    }
                } else if (kind == set1) {
                    if (p < minG1) {
                        refG1.set(p, card);
                        p++;
                    }
                }
            }
            // Moves the last card placed in group 2 down to group 3 when group 3 got none.
            if (m == 0) {
                n--;  
                refG3.set(m, refG2.get(n));
                m++; // one card taken from 2nd group
            }
            // Group 4 takes from group 2 while group 2 keeps a natural card, otherwise from group
            // 3.
            if (o == 0) {
                if (n > 1) {
                    n--;
                    refG4.set(o, refG2.get(n));
                    o++;
                } else {
                    m--;
                    refG4.set(o, refG3.get(m));
                    o++;
                }
            }
            // Wildcards start with group 1, then groups 2, 3 and 4, using the counters mapped
            // above.
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (p < minG1) {
                        refG1.set(p, card);
                        p++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (o < minG4) {
                        refG4.set(o, card);
                        o++;
                    }
                }
            }
        }
        else if (set1 == set2 && set3 == set4) {
            int m = 0, n = 0, o = 0, p = 0;
            // Face set1 fills groups 1 and 2 and face set3 fills groups 3 and 4; the layout test
            // required two cards of each face.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } 
                } else if (kind == set3) {
                    if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
            // A moved card always comes from the upper group of the same pair, so each face stays
            // within its own two groups.
            if (m == 0) {
                n--;
                refG2.set(m, refG1.get(n));
                m++;
            }
            if (p == 0) {
                o--;
                refG4.set(p, refG3.get(o));
                p++;
            }
            // Wildcards then close the gaps group by group, including any slot freed by a move.
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (n < minG1) {
                        refG1.set(n, card);
                        n++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (o < minG3) {
                        refG3.set(o, card);
                        o++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
        }
        else if (set1 == set2) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped here as o for group 1, n for group 2, m for group 3 and p
            // for group 4. set1 fills groups 1 and 2, while set3 and set4 fill one group each.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set1) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } 
                } else if (kind == set3) {
                    if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } 
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
               // Only group 2 may need a moved card, since the layout test required a card each of
               // set3 and set4.
               if (n == 0) {
                   o--;
                   refG2.set(n, refG1.get(o));
                   n++;
            }
            for(CardActor card: hand) {
                if (card.getType() == CardRank.WILD) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (n < minG2) {
                        refG2.set(n, card);
                        n++;
                    } else if (m < minG3) {
                        refG3.set(m, card);
                        m++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }                
                }
            }
        }
        else if (set2 == set3) {
            int m = 0, n = 0, o = 0, p = 0;
            // The counters are mapped here as o for group 1, m for group 2, n for group 3 and p
            // for group 4; the best face, now set2, fills groups 2 and 3.
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                if (kind == set2) {
                    if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (n < minG3) {
                        refG3.set(n, card);
                        n++;
                    } 
                } else if (kind == set1) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } 
                } else if (kind == set4) {
                    if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }
                }
            }
               // Group 3 gets the last card placed in group 2 when the face ran out before
               // reaching it.
               if (n == 0) {
                   m--;
                   refG3.set(n, refG2.get(m));
                   n++;
            }
            for(CardActor card: hand) {
                final CardRank type = card.getType();
                if (type == CardRank.WILD) {
                    if (o < minG1) {
                        refG1.set(o, card);
                        o++;
                    } else if (m < minG2) {
                        refG2.set(m, card);
                        m++;
                    } else if (n < minG3) {
                        refG3.set(n, card);
                        n++;
                    } else if (p < minG4) {
                        refG4.set(p, card);
                        p++;
                    }                
                }
            }
        }
        else {
                // cards of face rank1 in refG1, cards of face rank 2 in refG2
            int shortfall1 = minG1 - rankCounts[set1];
            // A shortfall is what a group's face leaves open: size 3 with 1 card gives 2,
            // so two wildcards go there. A zero or negative value means the face covers the group
            // and it takes no wildcard.
            int shortfall2 = minG2 - rankCounts[set2];
            int shortfall3 = minG3 - rankCounts[set3];
            int shortfall4 = minG4 - rankCounts[set4];
            // The counters are mapped here as i for group 1, j for group 2, k for group 3 and m
            // for group 4.
            int m = 0, i = 0, j = 0, k = 0;
            for(CardActor card: hand) {
                final int kind = card.getType().ordinal();
                final CardRank type = card.getType();
                if (kind == set1) {
                    if (i < minG1) {
                        refG1.set(i, card);
                        i++;
                    }
                } else if (kind == set2) {
                    if (j < minG2) {
                        refG2.set(j, card);
                        j++;
                    } 
                } else if (kind == set3) {
                    if (k < minG3) {
                        refG3.set(k, card);
                        k++;
                    } 
                } else if (kind == set4) {
                    if (m < minG4) {
                        refG4.set(m, card);
                        m++;
                    }
                } else if (type == CardRank.WILD) {
                    // Wildcards are placed in the same pass as natural cards, at the group's
                    // current index. Since a group takes exactly its shortfall, shortfall plus its
                    // face count equals its size, and later natural cards still have room.
                    if (shortfall1 > 0) {
                        refG1.set(i, card);
                        shortfall1--;
                        i++;
                    } else if (shortfall2 > 0) {
                        refG2.set(j, card);
                        shortfall2--;
                        j++;
                    } else if (shortfall3 > 0) {
                        refG3.set(k, card);
                        shortfall3--;
                        k++;
                    } else if (shortfall4 > 0) {
                        refG4.set(m, card);
                        shortfall4--;
                        m++;
                    }
                }

            }
        }
        // Each inner list keeps the length of its contract size; any slot no card reached is still
        // null here.
        return rets;
    }

    /**
     * Group 1 takes one card of each face in a window of minG1 consecutive face ordinals, and
     * group 2 takes minG2 cards of one color. Returns null when no window-and-color pair reaches
     * minG1 + minG2 cards with wildcards counted.
     */
    private ArrayList<ArrayList<CardActor>> arrangeTwoGroups() {
        int minG1 = contract.getSlot(0).getCapacity();
        int minG2 = contract.getSlot(1).getCapacity();
        int JO = countWildCards(); // wildcards can fill any set
        // tally the cards of each of the four colors
        fillSuitCounts(0);
        // colorCounts is read by color ordinal 0 to 3, the same index compared with
        // getCardColor().ordinal() below.
        countFaceColors();
        // find the run of face values for the 1st group and the color for
        // the 2nd group that together cover the most cards
        int g11 = 0, g1Rank2 = -1, g1Rank1 = -1, allG1 = -1, r1, r2, potentialSet2;
        // Every color that wildcards can complete to minG2 is tried with every window start. For
        // example, minG1 = 4 gives i from 1 to 9, so the windows run from 0..3 up to 8..11 and
        // ordinals stay within 0..11.
        for (int rank = 0; rank < 4; rank++) {
            if (colorCounts[rank] + JO >= minG2) {
                for (int i = 1; i <= 12 - minG1 + 1; i++) {
                    // Here rankCounts serves as a seen flag per face in the window rather than a
                    // tally, so each face counts once toward g11.
                    fillTwelve(rankCounts, 0);
                    g11 = 0;
                    r1 = i - 1; r2 = r1 + minG1 - 1;
                    // Cards of the color beyond the minG2 that group 2 needs are spare; zero or a
                    // negative value means there are none.
                    int useColor = colorCounts[rank] - minG2;
                    for (CardActor cardActor : hand) {
                        final int kind = cardActor.getType().ordinal();
                        if (kind >= r1 && kind <= r2) {
                            // Cards of other colors are counted first, so the color group keeps
                            // its own cards.
                            if (cardActor.getCardColor().ordinal() != rank) {
                                if (rankCounts[kind] == 0) {
                                    rankCounts[kind] = 1;
                                    g11 ++;
                                }
                            }
                        }
                    }
                    // spare cards of the 2nd group's color may fill the run too
                    if (useColor > 0 && g11 < minG1) {
                        // Spare color cards cover faces that no other card covered, one spare per
                        // face, until the spares run out.
                        for (CardActor cardActor : hand) {
                            final int kind = cardActor.getType().ordinal();
                            if (kind >= r1 && kind <= r2 && cardActor.getCardColor().ordinal() == rank && useColor > 0) { 
                                if (rankCounts[kind] == 0) {
                                    rankCounts[kind] = 1;
                                    g11 ++; useColor --;
                                }
                            }
                        }
                    }
                    // Adds the color cards up to minG2, the distinct faces covered in the window
                    // and all wildcards. With minG1 = 4, minG2 = 3, one wildcard, five cards of
                    // the color and four faces covered, 3 + 4 + 1 = 8 meets 7.
                    potentialSet2 = Math.min(colorCounts[rank], minG2) + g11 + JO;
                    // Only a strictly greater total replaces the best, so ties keep the earliest
                    // color and window start.
                    if (g11 > 0 && colorCounts[rank] > 0 && potentialSet2 >= minG1 + minG2 && (allG1 == -1 || potentialSet2 > allG1)) {
                        g1Rank2 = rank;
                        g1Rank1 = r1;
                        allG1 = potentialSet2; // store max of all
                    }
                    g11 = 0;
                }
            }
        }
        // no run and color can be covered
        if (allG1 == -1) {
            return null;
        }
        ArrayList<ArrayList<CardActor>> rets = new ArrayList<>(2);
        ArrayList<CardActor> toG1 = new ArrayList<>(minG1);
        ArrayList<CardActor> g2 = new ArrayList<>(minG2);
        rets.add(toG1);
        rets.add(g2);
        for (int i = 0; i < minG1; i++) {
            toG1.add(null); // just create empty slots in the referenced list
        }
        for (int i = 0; i < minG2; i++) {
            g2.add(null); // just create empty slots in the referenced list
        }
        // Rebuilds the chosen window: slot j of toG1 holds the card of face r1 + j, so the run
        // comes out ordered by face.
        r1 = g1Rank1; r2 = r1 + minG1 - 1;
        for (CardActor cardActor : hand) {
            final int kind = cardActor.getType().ordinal();
            if (kind >= r1 && kind <= r2
                && cardActor.getCardColor().ordinal() != g1Rank2) {
                // The first card of each face wins its slot; later cards of the same face are
                // skipped.
                if (toG1.get(cardActor.getType().ordinal() - r1) == null) {
                    toG1.set(cardActor.getType().ordinal() - r1, cardActor);
                }
            }
        }
        // m2 recomputes the spare count for the chosen color, the same value the search used as
        // useColor.
        int m2 = colorCounts[g1Rank2] - minG2, n2 = 0;
        if (m2 > 0) {
            n2 = 0;
            for (CardActor cardActor : hand) {
                final int kind = cardActor.getType().ordinal();
                if (kind >= r1 && kind <= r2
                    && cardActor.getCardColor().ordinal() == g1Rank2
                    && m2 > 0) {
                // A spare color card fills an empty window slot and uses up one spare; a color
                // card whose face is already covered goes to group 2 instead.
                if (toG1.get(cardActor.getType().ordinal()
                    - r1) == null) {
                    toG1.set(cardActor.getType().ordinal()
                        - r1, cardActor);
                    m2 --;
                } else {
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
                } else if (cardActor.isFaceCard()
                    && cardActor.getCardColor().ordinal() == g1Rank2) {
                    // Color cards outside the window, or inside it once the spares are used up, go
                    // to group 2 when isFaceCard() holds, up to minG2.
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
            }
        } else {
            // With no spares, every color card for which isFaceCard() holds goes to group 2 in
            // hand order, up to minG2.
            for (CardActor cardActor : hand) {
                if (cardActor.isFaceCard() && cardActor.getCardColor().ordinal() == g1Rank2) {
                    if (n2 < minG2) {
                        g2.set(n2, cardActor);
                        n2 ++;
                    }
                }
            }
        }
        // wildcards first complete the 2nd group, the rest fill the gaps of the 1st
        int p = minG2 - n2;
        // p is the number of group 2 slots still empty; wildcards close those first, and the rest
        // are kept in wTrackG1 for the run's gaps.
        ArrayList<CardActor> wTrackG1 = new ArrayList<>();
        for (CardActor card : hand) {
            if (card.getType() == CardRank.WILD) {
                if (p > 0) {
                    g2.set(n2, card);
                    p --; n2 ++;
                } else { // keep aside
                    wTrackG1.add(card);
                }
            }
        }
        int q = 0;
        // Remaining wildcards fill the empty run slots from the lowest face up, one per gap.
        for (int i = 0; i < toG1.size(); i++) {
            if (toG1.get(i) == null) {
                toG1.set(i, wTrackG1.get(q));
                q++;
            }
        }
        return rets;
    }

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
    /**
     * The builders never change hand; they copy card references out of it into new lists, and the
     * removals they make act on those lists only.
     */

    // Slot 0 takes one rank in colors other than the chosen color, slot 1 takes the chosen color;
    // wild cards fill what is left. Returns null when no rank/color pair can fill both slots.
    private ArrayList<ArrayList<CardActor>> buildSetPair() {
        // Capacities are read on every call, so the pile sizes always follow the current slots.
        int slat0 = contract.getSlot(0).getCapacity();
        int slat1 = contract.getSlot(1).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
        int slat1 = contract.getSlot(1).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
        int slat1 = contract.getSlot(1).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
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
        int slat0 = contract.getSlot(0).getCapacity();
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

        CardStack slot0 = contract.getSlot(0);
        CardStack slot1 = contract.getSlot(1);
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

    /*
     * Chooses which card a computer-controlled player plays, based on how the slots of its play area
     * are set up. findBestPlay reads the number of open slots and each slot stack's flags, then hands
     * off to a picking method for that layout. The can... predicates check whether one card belongs to
     * the hand's best run, set, colour or parity grouping, given the slot capacities. The build...
     * methods assemble a concrete run or set, using wild cards to fill gaps. All of these share
     * scratch count arrays that each method refills before reading, so calls must not interleave, and
     * a reader such as pickMaxRankExcluding must run right after the counts it reads are filled.
     */

   /**
    * Picks the window of len consecutive ranks, where len is slot 0's capacity, that holds the
    * most distinct ranks. The window qualifies only if the hand's wild cards can fill its missing
    * ranks. Returns a single group with one card per rank in rank order and wilds in the gaps, or
    * null when no window qualifies.
    */
   private ArrayList<ArrayList<CardActor>> buildRunGroups() {
      PlayerArea params = this.contract;
      int len = params.getSlot(0).getCapacity();
      int wildCount = this.countWildCards();
      int bestStart = 0;
      int bestMatching = -1;

      // Find the run window that already holds the most distinct ranks
      for(int startContactRank = 1; startContactRank <= 12 - len + 1; ++startContactRank) {
         // Window bounds are zero-based ordinals. With len 3, startContactRank runs 1..10, giving
         // lowerBound 0..9 and windows 0-2 up to 9-11.
         fillTwelve(this.rankCounts, 0);
         int lowerBound = startContactRank - 1;
         int upperBound = lowerBound + len - 1;
         int matchingUnique = 0;
         Iterator<CardActor> cardIterator = this.hand.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            int rankIndex = card.getType().ordinal();
            if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankCounts[rankIndex] == 0) {
               this.rankCounts[rankIndex] = 1;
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
         Iterator<CardActor> cardIterator = this.hand.iterator();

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

      CardStack parityStack = this.contract.getSlot(0);
      CardStack otherStack = this.contract.getSlot(1);
      int parityCapacity = parityStack.getCapacity();
      int otherCapacity = otherStack.getCapacity();
      if (faceCard.getType().ordinal() % 2 == majorParity) {
         if (this.parityCounts[majorParity] <= parityCapacity) {
            return true;
         }

         // Compares the room left in both slots after all major-parity cards with the room left in
         // slot 1 after all minor-parity cards.
         if (parityCapacity + otherCapacity - this.parityCounts[majorParity] < otherCapacity - this.parityCounts[minorParity]) {
            return true;
         }
      } else if (faceCard.getType().ordinal() % 2 == minorParity) {
         if (parityCapacity + otherCapacity - this.parityCounts[majorParity] < otherCapacity - this.parityCounts[minorParity]) {
            return false;
         }

         if (this.parityCounts[minorParity] <= otherCapacity) {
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
      PlayerArea params = this.contract;
      int index = 0;
      int len = params.getSlot(0).getCapacity();
      int wildCount = this.countWildCards();
      fillTwelve(this.rankCounts, 0);
      this.countFaceRanks(this.rankCounts);
      int bestRank = -1;

      for(int i = 0; i < 12; ++i) {
         // The strict comparison keeps the lowest rank ordinal when two ranks have the same count.
         if (this.rankCounts[i] > 0 && this.rankCounts[i] + wildCount >= len && (bestRank == -1 || this.rankCounts[i] > this.rankCounts[bestRank])) {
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
         int wildcardsNeeded = len - this.rankCounts[bestRank];
         Iterator<CardActor> cardIterator = this.hand.iterator();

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
      Iterator<CardActor> cardIterator = this.hand.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType()) {
            ++cardCt;
         }
      }

      if (cardCt > 2) {
         return false;
      } else {
         int len = this.contract.getSlot(0).getCapacity();
         // Windows with fewer than two distinct ranks keep -1, so they never count as candidates.
         fillTwelve(this.rankCounts, -1);
         int startUtilityBonus = -1;

         for(int i = 1; i <= 12 - len + 1; ++i) {
            fillTwelve(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + len - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.hand.iterator();

            while(rangeIterator.hasNext()) {
               CardActor card = rangeIterator.next();
               int rankIndex = card.getType().ordinal();
               if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++matchingUnique;
               }
            }

            if (matchingUnique >= 2) {
               this.rankCounts[lowerBound] = matchingUnique;
            }

            // Tracks the largest window score so far. It stays -1 when no window reaches two
            // distinct ranks.
            if (this.rankCounts[lowerBound] > startUtilityBonus) {
               startUtilityBonus = this.rankCounts[lowerBound];
            }
         }

         if (startUtilityBonus == -1) {
            return false;
         } else {
            ArrayList<Integer> startCardSet = new ArrayList<>();

            for(int i = 0; i < 12; ++i) {
               if (this.rankCounts[i] == startUtilityBonus) {
                  startCardSet.add(i);
               }
            }

            // Slot 1's capacity is used as the length of the second run.
            int startOfSecondGroup = this.contract.getSlot(1).getCapacity();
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

               Iterator<CardActor> runIterator = this.hand.iterator();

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
               fillTwelve(this.rankCounts, -1);

               for(int i = 1; i <= 12 - startOfSecondGroup + 1; ++i) {
                  fillTwelve(this.rankSeen, 0);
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
                     this.rankCounts[lowerBound] = matchingUnique;
                  }

                  // groupILeft keeps the best second-run score across all first-run candidates.
                  // indexOfGroupRight records which first run produced it, and on ties the earlier
                  // pair wins.
                  if (this.rankCounts[lowerBound] > groupILeft) {
                     indexOfGroupLeft = lowerBound;
                     groupILeft = this.rankCounts[lowerBound];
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
      int LenOfGroupLeft = this.contract.getSlot(0).getCapacity();
      int LenOfGroupMid = this.contract.getSlot(1).getCapacity();
      int runLen = this.contract.getSlot(2).getCapacity();
      int indexOfRunGroupStart = -1;
      int i = -1;
      int indexOfCardLeft = -1;
      int indexOfCardRight = -1;

      // Score every run window together with the two strongest face ranks outside of it
      for(int startRun = 1; startRun <= 12 - runLen + 1; ++startRun) {
         fillTwelve(this.rankSeen, 0);
         int lowerBound = startRun - 1;
         int upperBound = lowerBound + runLen - 1;
         // Cards outside the window, whose face ranks feed the two group slots.
         ArrayList<CardActor> outsideCards = new ArrayList<>();
         int runCardCt = 0;
         Iterator<CardActor> cardIterator = this.hand.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            int rankIndex = card.getType().ordinal();
            if (rankIndex >= lowerBound && rankIndex <= upperBound) {
               if (this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++runCardCt;
               }
            } else {
               outsideCards.add(card);
            }
         }

         fillTwelve(this.rankCounts, 0);
         cardIterator = outsideCards.iterator();

         while(cardIterator.hasNext()) {
            CardActor card = cardIterator.next();
            if (card.isFaceCard()) {
               ++this.rankCounts[card.getType().ordinal()];
            }
         }

         ArrayList<Integer> skipRanks = new ArrayList<>();
         // pickMaxRankExcluding reads rankCounts, so it must follow the recount above.
         int secondHeaviestRank = this.pickMaxRankExcluding(skipRanks);
         skipRanks.add(secondHeaviestRank);
         int highId = this.pickMaxRankExcluding(skipRanks);
         skipRanks.add(highId);
         // Example: run score 3, top rank 4 copies, next rank 2 copies, both capacities 2. Plan A
         // scores 3 + 2 + 2 = 7. Plan B scores 3 + min(4, 4) = 7. The tie goes to plan A.
         int contributionPlayA = runCardCt + Math.min(LenOfGroupLeft, this.rankCounts[secondHeaviestRank]);
         contributionPlayA += Math.min(LenOfGroupMid, this.rankCounts[highId]);
         int contributionPlayB = runCardCt + Math.min(LenOfGroupLeft + LenOfGroupMid, this.rankCounts[secondHeaviestRank]);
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
         fillTwelve(this.rankCounts, 0);
         this.countFaceRanks(this.rankCounts);
         if (cardId >= i && cardId <= i + runLen - 1) {
            if (cardId == indexOfCardLeft) {
               return true;
            } else if (cardId == indexOfCardRight) {
               return true;
            } else {
               // A run-window rank that is neither chosen group rank passes only if the hand holds
               // at most one copy.
               return this.rankCounts[cardId] <= 1;
            }
         } else if (cardId != indexOfCardLeft && cardId != indexOfCardRight) {
            return false;
         } else if (indexOfCardLeft == indexOfCardRight) {
            // Plan B was chosen, so one rank fills both group slots.
            return this.rankCounts[indexOfCardLeft] <= LenOfGroupLeft + LenOfGroupMid;
         } else if (cardId == indexOfCardLeft) {
            return this.rankCounts[indexOfCardLeft] <= LenOfGroupLeft;
         } else {
            return this.rankCounts[indexOfCardRight] <= LenOfGroupMid;
         }
      }
   }

   /**
    * Tests whether a card belongs to one of the two most common face ranks, where slot 0 holds the
    * top rank and slot 1 the second. The capacity checks mirror canAddToParityGroup, with ranks in
    * place of parities.
    */
   private boolean canPlayTopTwo(CardActor refCard) {
      fillTwelve(this.rankCounts, 0);
      this.countFaceRanks(this.rankCounts);
      ArrayList<Integer> skipRanks = new ArrayList<>();
      // On equal counts the lower rank ordinal is picked first.
      int firstHighestRank = this.pickMaxRankExcluding(skipRanks);
      skipRanks.add(firstHighestRank);
      int secondHighestRank = this.pickMaxRankExcluding(skipRanks);
      skipRanks.add(secondHighestRank);
      CardStack stackForTopRank = this.contract.getSlot(0);
      CardStack stackForSecondRank = this.contract.getSlot(1);
      int firstStacklen = stackForTopRank.getCapacity();
      int secondStacklen = stackForSecondRank.getCapacity();
      int cardId = refCard.getType().ordinal();
      if (cardId == firstHighestRank) {
         if (this.rankCounts[firstHighestRank] <= firstStacklen) {
            return true;
         }

         if (firstStacklen + secondStacklen - this.rankCounts[firstHighestRank] < secondStacklen - this.rankCounts[secondHighestRank]) {
            return true;
         }
      } else if (cardId == secondHighestRank) {
         if (firstStacklen + secondStacklen - this.rankCounts[firstHighestRank] < secondStacklen - this.rankCounts[secondHighestRank]) {
            return false;
         }

         if (this.rankCounts[secondHighestRank] <= secondStacklen) {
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
      if (this.contract.getOpenSlotCount() == 1) {
         CardStack stack = this.contract.getSlot(0);
         if (stack.isAscending()) {
            bestCard = this.pickRunCard();
            return bestCard;
         }

         if (stack.isSet()) {
            bestCard = this.pickLowestRankCard();
            return bestCard;
         }

         if (stack.isSingleColor()) {
            bestCard = this.chooseFewestSuitCard();
            return bestCard;
         }

         if (stack.isColorRun()) {
            bestCard = this.pickSetCard();
            return bestCard;
         }

         if (stack.isParity()) {
            bestCard = this.pickParityByType();
            return bestCard;
         }

         if (stack.isParityColor()) {
            bestCard = this.pickParityCard();
            return bestCard;
         }
      } else {
         CardStack leftStack;
         CardStack rightStack;
         if (this.contract.getOpenSlotCount() == 2) {
            leftStack = this.contract.getSlot(0);
            rightStack = this.contract.getSlot(1);
            if (leftStack.isSet()) {
               if (rightStack.isSet()) {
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

               if (rightStack.isColorRun()) {
                  bestCard = this.chooseBestSetDiscard();
                  return bestCard;
               }
            } else if (leftStack.isAscending()) {
               if (rightStack.isAscending()) {
                  bestCard = this.pickDiscard();
                  return bestCard;
               }

               if (rightStack.isSingleColor()) {
                  bestCard = this.chooseColorRunDiscard();
                  return bestCard;
               }
            } else {
               if (leftStack.isSingleColor() && rightStack.isSingleColor()) {
                  bestCard = this.findLowestFaceCard();
                  return bestCard;
               }

               if (leftStack.isParity() && rightStack.isParity()) {
                  bestCard = this.findLowestParityFace();
                  return bestCard;
               }
            }
         } else if (this.contract.getOpenSlotCount() == 3) {
            leftStack = this.contract.getSlot(0);
            rightStack = this.contract.getSlot(1);
            CardStack thirdStack = this.contract.getSlot(2);
            if (leftStack.isSet() && rightStack.isSet()) {
               if (thirdStack.isSet()) {
                  bestCard = this.pickLowestRankCardAlt();
                  return bestCard;
               }

               if (thirdStack.isAscending()) {
                  bestCard = this.chooseRunDiscard();
                  return bestCard;
               }
            }
         } else {
            leftStack = this.contract.getSlot(0);
            rightStack = this.contract.getSlot(1);
            CardStack thirdStack = this.contract.getSlot(2);
            CardStack fourthStack = this.contract.getSlot(3);
            if (leftStack.isSet() && rightStack.isSet() && thirdStack.isSet()) {
               if (fourthStack.isSet()) {
                  bestCard = this.chooseRarestFaceCard();
                  return bestCard;
               }

               if (fourthStack.isColorRun()) {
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
      int copies = 0;
      Iterator<CardActor> cardIterator = this.hand.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType() && cardo.getCardColor() == refCard.getCardColor()) {
            ++copies;
         }
      }

      if (copies > 1) {
         return false;
      }

      // Every entry starts at -1, so only windows with at least two same-colour distinct ranks get
      // a score.
      fillFortyEight(this.colorRankCounts, -1);
      int runLen = this.contract.getSlot(0).getCapacity();
      int startingPoint = -1;

      // Run windows per colour, stored at color * 12 + start rank
      for(int color = 0; color < 4; ++color) {
         for(int i = 1; i <= 12 - runLen + 1; ++i) {
            fillTwelve(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + runLen - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.hand.iterator();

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
         if (cardId < startIdx || cardId > startIdx + runLen - 1 || refCard.getCardColor().ordinal() != grp) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the first face card, in hand order, whose colour has the smallest non-zero face
    * count. When the next non-skipped player isInHitMode, only cards for which game.canBeHit
    * returns null are allowed. Returns null if nothing qualifies.
    */
   private CardActor findLowestFaceCard() {
      CardActor bestCard = null;
      AiPlayer aiProfile = this.game.getNextNonSkippedPlayer(this.game.getCurrentPlayer());
      this.fillSuitCounts(0);
      this.countFaceColors();
      // Starts above any count expected here, so the first positive colour count replaces it.
      int lowestNonZero = 100;

      for(int index = 0; index < 4; ++index) {
         if (this.colorCounts[index] > 0 && this.colorCounts[index] < lowestNonZero) {
            lowestNonZero = this.colorCounts[index];
         }
      }

      Iterator<CardActor> cardIterator = this.hand.iterator();

      while(cardIterator.hasNext()) {
         CardActor card = cardIterator.next();
         if (card.isFaceCard() && this.colorCounts[card.getCardColor().ordinal()] == lowestNonZero && (!aiProfile.isInHitMode() || this.game.canBeHit(card) == null)) {
            bestCard = card;
            break;
         }
      }

      return bestCard;
   }

   /**
    * Returns the rank with the highest count in rankCounts that is not in skipRanks,
    * keeping the lowest ordinal on ties. Callers must fill that array first.
    */
   private int pickMaxRankExcluding(ArrayList<Integer> skipRanks) {
      int maxRank = -1;

      for(int i = 0; i < 12; ++i) {
         if ((maxRank == -1 || this.rankCounts[i] > this.rankCounts[maxRank]) && !skipRanks.contains(i)) {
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
      Iterator<CardActor> cardIterator = this.hand.iterator();

      while(cardIterator.hasNext()) {
         CardActor cardo = cardIterator.next();
         if (cardo.getType() == refCard.getType()) {
            ++cardCt;
         }
      }

      if (cardCt > 1) {
         return false;
      } else {
         fillTwelve(this.rankCounts, -1);
         int runLen = this.contract.getSlot(0).getCapacity();
         int bestScore = -1;

         for(int i = 1; i <= 12 - runLen + 1; ++i) {
            fillTwelve(this.rankSeen, 0);
            int lowerBound = i - 1;
            int upperBound = lowerBound + runLen - 1;
            int matchingUnique = 0;
            Iterator<CardActor> rangeIterator = this.hand.iterator();

            while(rangeIterator.hasNext()) {
               CardActor card = rangeIterator.next();
               int rankIndex = card.getType().ordinal();
               if (rankIndex >= lowerBound && rankIndex <= upperBound && this.rankSeen[rankIndex] == 0) {
                  this.rankSeen[rankIndex] = 1;
                  ++matchingUnique;
               }
            }

            if (matchingUnique >= 2) {
               this.rankCounts[lowerBound] = matchingUnique;
            }

            if (this.rankCounts[lowerBound] > bestScore) {
               bestScore = this.rankCounts[lowerBound];
            }
         }

         if (bestScore == -1) {
            return false;
         } else {
            ArrayList<Integer> cardSet = new ArrayList<>();

            for(int i = 0; i < 12; ++i) {
               if (this.rankCounts[i] == bestScore) {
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
            } while(cardId >= startIdx && cardId <= startIdx + runLen - 1);

            return false;
         }
      }
   }

   /**
    * Parity version of findLowestFaceCard. It returns the first face card whose rank parity has
    * the smaller non-zero count, applying the same canBeHit filter when the next player
    * isInHitMode.
    */
   private CardActor findLowestParityFace() {
      CardActor bestCard = null;
      AiPlayer aiProfile = this.game.getNextNonSkippedPlayer(this.game.getCurrentPlayer());
      this.fillPairCounts(0);
      this.countFaceParity();
      int lowestNonZero = 100;

      for(int index = 0; index < 2; ++index) {
         if (this.parityCounts[index] > 0 && this.parityCounts[index] < lowestNonZero) {
            lowestNonZero = this.parityCounts[index];
         }
      }

      Iterator<CardActor> cardIterator = this.hand.iterator();

      while(cardIterator.hasNext()) {
         CardActor card = cardIterator.next();
         if (card.isFaceCard() && this.parityCounts[card.getType().ordinal() % 2] == lowestNonZero && (!aiProfile.isInHitMode() || this.game.canBeHit(card) == null)) {
            bestCard = card;
            break;
         }
      }

      return bestCard;
   }

    /*
     * Decides how an AI player melds and discards from its hand of CardActor cards. Each routine reads
     * meld slot sizes from contract and tallies the ranks in hand into the shared scratch arrays
     * rankCounts and rankSeen. It then picks ranks or a run that, with wild cards, cover those sizes.
     * arrangeMelds and arrangeThreeSets return one card list per meld slot, in slot order, or null
     * when the hand cannot fill them. pickDiscard and isSafeDiscard choose or judge a face card to
     * give up, asking game about the next player. Every pass refills the scratch arrays first, so
     * these routines must not run interleaved on one instance.
     */

    /**
     * Arranges the hand into three same-rank groups for the first three meld slots and a
     * same-colour run for the fourth, filling gaps with wild cards.
     * Tries every colour and run start and keeps the best score; returns null if no arrangement fits.
     */
    private ArrayList<ArrayList<CardActor>> arrangeMelds() {
        int meld0Size = this.contract.getSlot(0).getCapacity();
        int meld1Size = this.contract.getSlot(1).getCapacity();
        int meld2Size = this.contract.getSlot(2).getCapacity();
        int meld3Size = this.contract.getSlot(3).getCapacity();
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
                    if (score1 > bestScore) {
                        bestScore = score1;
                        bestRankA = r0;
                        bestRankB = r0;
                        bestRankC = r1;
                        bestRunColorIdx = colorIdx;
                        bestRunStart = runMin;
                    }
                } else if (best == score2 && runUnique > 0 && this.rankCounts[r0] > 0 && this.rankCounts[r1] > 0 && this.rankCounts[r2] > 0 && score2 >= meld0Size + meld1Size + meld2Size + meld3Size && score2 > bestScore) {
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
                if (nextPlayer.isInHitMode() && this.game.canBeHit(card) != null) {
                    continue;
                }
                return card;
            }
        }

        // For each window of sequenceLength ranks, count the distinct ranks held
        int sequenceLength = this.contract.getSlot(0).getCapacity();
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
        int offMeldLength = this.contract.getSlot(1).getCapacity();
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
            // leftover count is kept across all candidates. Until one is found, the first
            // candidate stands as the main window.
            this.fillTwelve(this.rankCounts, -1);
            if (alternateSequenceStart == -1) {
                alternateSequenceStart = longestSequenceStart;
            }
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
            if (nextPlayer.isInHitMode() && this.game.canBeHit(card) != null) {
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
    private ArrayList<ArrayList<CardActor>> arrangeThreeSets() {
        int meld0Size = this.contract.getSlot(0).getCapacity();
        int meld1Size = this.contract.getSlot(1).getCapacity();
        int meld2Size = this.contract.getSlot(2).getCapacity();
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

    /*
     * Chooses which face card a computer player discards, for several contract shapes. Each chooser
     * reads requirement counts from contract.getSlot(i).getCapacity() and scores every candidate run
     * window and same-rank group against the hand. It then returns the first face card of hand, in
     * hand order, that falls outside the winning plan. The count arrays are shared scratch space:
     * every chooser calls the fill helpers on the arrays it uses before counting. All choosers skip a
     * card that the next non-skipped player could hit, and return null when no card passes;
     * discardCard plays the card later through the libGDX Timer.
     */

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
        int firstReq    = contract.getSlot(0).getCapacity();
        int secondReq   = contract.getSlot(1).getCapacity();
        int sameColorReq = contract.getSlot(2).getCapacity();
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
        int firstReq     = contract.getSlot(0).getCapacity();
        int secondReq    = contract.getSlot(1).getCapacity();
        int thirdReq     = contract.getSlot(2).getCapacity();
        int sameColorReq = contract.getSlot(3).getCapacity();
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
        int runLengthReq = contract.getSlot(0).getCapacity();
        int sameColorReq = contract.getSlot(1).getCapacity();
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
        int firstReq  = contract.getSlot(0).getCapacity();
        int secondReq = contract.getSlot(1).getCapacity();
        int thirdReq  = contract.getSlot(2).getCapacity();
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
        int sameSuitReq   = contract.getSlot(0).getCapacity();
        int sameNumberReq = contract.getSlot(1).getCapacity();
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
        int sameNumberReq  = contract.getSlot(0).getCapacity();
        int sameColorReq   = contract.getSlot(1).getCapacity();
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
        int sameNumberReq = contract.getSlot(0).getCapacity();
        int sameColorReq  = contract.getSlot(1).getCapacity();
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


    /*
     * Chooses single face cards from the hand and splits the hand into groups for a
     * computer-controlled player, sizing everything from the contract's slot sizes. The pick methods
     * score the hand, often over windows of consecutive rank ordinals. Each returns the first face
     * card in hand order that meets its rule, or null when none does. The build methods return two
     * fixed-size lists, with wild cards filling the gaps, or null when the hand cannot cover both
     * sizes. All of them write into the same scratch arrays, so each resets what it reads first, and
     * no result survives into the next call.
     */
    /**
     * Carries the hand, the contract and the shared scratch tallies that every selection and grouping
     * method overwrites. Calls must not be interleaved, because a later method clears the counts an
     * earlier one is reading.
     */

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
        fillPairCounts(0);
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
     * setSize consecutive ranks in each color by that color's cards and returns a card that starts
     * a weakest window and is not covered by any best window.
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
        int setSize = contract.getSlot(0).getCapacity();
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
                    if (type < startIndex || type > endIndex || card.getCardColor().ordinal() != color) continue;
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

        int runSize = contract.getSlot(0).getCapacity();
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
        int cap0 = contract.getSlot(0).getCapacity();
        int cap1 = contract.getSlot(1).getCapacity();
        int cap2 = contract.getSlot(2).getCapacity();
        int run2 = contract.getSlot(3).getCapacity();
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
                        bestZ = bestRankCount3;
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
        int sizeA = contract.getSlot(0).getCapacity();
        int sizeB = contract.getSlot(1).getCapacity();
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
        int sizeA = contract.getSlot(0).getCapacity();
        int sizeB = contract.getSlot(1).getCapacity();
        int wildcards = countWildCards();
        fillPairCounts(0);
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
        int runSize = contract.getSlot(0).getCapacity();
        int setSize = contract.getSlot(1).getCapacity();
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

    /*
     * Drives a computer-controlled player: it holds the hand and the PlayerArea of phase slots,
     * decides whether to take the discard, picks cards to hit onto melds, and forms a phase on its
     * turn. takeTurn and canTakeDiscard both branch on the number and types of the open slots.
     * takeTurn hands the lists from the matching meld builder to GameController.aiFormPhase.
     * canTakeDiscard puts the candidate card into the hand for a moment and asks canExtendWith and
     * findBestPlay about it. The rank-count arrays and the hitResult holder are scratch state reused
     * across calls. The placement helpers size and place actors from bounds that the setter methods
     * derive from the screen size.
     */
    /**
     * Actor for one computer player. The bounds read by the placement getters are filled in by
     * setSourceRegion and setDestination, so those setters must run before getPileX, getPileWidth,
     * getPileHeight or getCornerBounds are used.
     */

    /**
     * Chooses one check from the number of open slots and the type of each slot, read in slot
     * order, and returns that check's answer. Any layout that no branch names returns false.
     * canTakeDiscard uses this to judge the top discard.
     */
    private boolean canExtendWith(CardActor card) {
        // Picks the check that matches the layout of the open phase slots.
        if (contract.getOpenSlotCount() == 1) {
            CardStack type = contract.getSlot(0);

            if (type.isAscending())
                return canExtendSetWithRank(card);
            else if (type.isSet())
                return isSafeDiscard(card);
            else if (type.isSingleColor())
                return canPlayColorGroup(card);
            else if (type.isColorRun())
                return canExtendSuitRun(card);
            else if (type.isParity())
                return canPlayParityGroup(card);
            else if (type.isParityColor())
                return canPlayColorParity(card);
        }
        else if (contract.getOpenSlotCount() ==  2) {
             CardStack type0 = contract.getSlot(0);
            CardStack type1 = contract.getSlot(1);

            if (type0.isSet()) {
                if (type1.isSet())
                    return canPlayTopTwo(card);
                else if (type1.isAscending())
                    return canAddToTypeRun(card);
                else if (type1.isSingleColor())
                    return canFormSetWith(card);
                else if (type1.isColorRun())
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
                    return fitsCard(card);
                if (type0.isParity() && type1.isParity())
                    return canAddToParityGroup(card);
            }
        }
        else if (contract.getOpenSlotCount() == 3) {
            CardStack type0 = contract.getSlot(0);
            CardStack type1 = contract.getSlot(1);
            CardStack type2 = contract.getSlot(2);

            // With three slots, only two set slots followed by a set or an ascending
            // slot have a check.
            if (type0.isSet() && type1.isSet()) {
                if (type2.isSet())
                    return isSafeSetCard(card);
                else if (type2.isAscending())
                    return canPlayFaceTriple(card);
            }
        }
        else {
            CardStack type0 = contract.getSlot(0);
            CardStack type1 = contract.getSlot(1);
            CardStack type2 = contract.getSlot(2);
            CardStack type3 = contract.getSlot(3);

            if (type0.isSet() && type1.isSet() && type2.isSet()) {
                if (type3.isSet())
                    return canPlayFourSlotRanks(card);
                else if (type3.isColorRun())
                    return isSafeRunCard(card);
            }
        }

        // Reached when no branch matched the slot layout.
        return false;
    }

    /**
     * Static bridge that the anonymous Timer task in takeTurn calls for the three-set-slot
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
    private ArrayList<ArrayList<CardActor>> planFormation() {
        // The first two slots take same-rank cards and the third a run of
        // consecutive ranks; wild cards fill whatever is still missing.
        int slot1 = contract.getSlot(0).getCapacity();
        int slot2 = contract.getSlot(1).getCapacity();
        int slot3 = contract.getSlot(2).getCapacity();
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
            // value1 only, and ties keep the earlier window. Through the one-rank plan both sets
            // take the first pick.
            if ((value1 > value2 && fromHand > 0 && rankCounts[firstSelection] >= 2 && 
                                value1 >= slot1 + slot2 + slot3) || (fromHand > 0 && rankCounts[firstSelection] > 0 && 
                                rankCounts[secondSelection] > 0 && value2 >= slot1 + slot2 + slot3)) {
                if (value1 > value3) {
                    t1 = firstSelection;
                    t2 = value1 > value2 ? firstSelection : secondSelection;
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
     * Used for the layout of four set slots. Takes four picks from pickMaxRankExcluding over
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
        int max = contract.getSlot(0).getCapacity();
        int max2 = contract.getSlot(1).getCapacity();
        int max3 = contract.getSlot(2).getCapacity();
        int max4 = contract.getSlot(3).getCapacity();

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
        game.getScreen().getStage().addActor(this);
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
     * Delegates to contract.undoPlay; the hand list is not touched here.
     */
    public void addToHand(CardActor card) {
        contract.undoPlay(card);
    }

    /**
     * Appends the card to the hand first, then registers this player on the card with the flag
     * passed through.
     */
    public void addCard(CardActor card, boolean animate) {
        hand.add(card);
        card.addPlayer(this, animate);
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public void insertCard(CardActor card, int index, boolean face) {
        contract.playCard(card, index, face);
    }

    public boolean isActive() {
        return active2;
    }

    public void setHumanControlled(boolean humanControlled) {
        this.humanControlled = humanControlled;
    }

    /**
     * Has no effect in this class.
     */
    public void arrangeCards() {}

    public String getAreaText() {
        return contract.getString();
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
        if (isInHitMode())
            return game.canBeHit(card) != null;

        // Worth taking only if it helps and would not be discarded straight away.
        hand.add(card);

        // The card must be in the hand while canExtendWith and findBestPlay run, and it is
        // removed on both paths so the hand returns unchanged. If findBestPlay would throw this
        // very card away, taking it gains nothing and the answer is false.
        if (canExtendWith(card)) {
            CardActor discard = findBestPlay();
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
        return new Bounds(x, y, 0.0F, 0.0F, width2, width2, 1.0F, 1.0F, 0.0F);
    }

    /**
     * A player that has already laid down ends its turn at once. Otherwise Timer.schedule with
     * zero delay runs the task on a later timer update rather than inside this call, so the phase
     * is not yet formed when takeTurn returns.
     */
    public void takeTurn() {
        if (isInHitMode()) {
            throwCard();
            return;
        }

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Uses the same slot-type dispatch as canExtendWith, with each layout mapped to a
                // static meld builder. The three-set case goes through getGroups.
                int slots = contract.getOpenSlotCount();
                ArrayList list = null;

                if (slots == 1) {
                    CardStack type = contract.getSlot(0);

                    if (type.isAscending())
                        list = buildRunGroups();
                    else if (type.isSet())
                        list = buildSetGroups();
                    else if (type.isSingleColor())
                        list = buildColorGroup();
                    else if (type.isColorRun())
                        list = buildRunGroup();
                    else if (type.isParity())
                        list = buildParityGroup();
                    else if (type.isParityColor())
                        list = buildColorParityGroup();
                }
                else if (contract.getOpenSlotCount() == 2) {
                    CardStack type0 = contract.getSlot(0);
                    CardStack type1 = contract.getSlot(1);

                    if (type0.isSet()) {
                        if (type1.isSet())
                            list = splitIntoGroups();
                        else if (type1.isAscending())
                            list = buildRunPair();
                        else if (type1.isSingleColor())
                            list = buildSetPair();
                        else if (type1.isColorRun())
                            list = buildSetAndRunPair();
                    }
                    else if (type0.isAscending()) {
                        if (type1.isAscending())
                            list = buildRunAndSetGroups();
                        else if (type1.isSingleColor())
                            list = arrangeTwoGroups();
                    }
                    else if (type0.isSingleColor() && type1.isSingleColor())
                        list = buildGroupsByColor();
                    else if (type0.isParity() && type1.isParity())
                        list = buildGroupsByParity();
                }
                else if (contract.getOpenSlotCount() == 3) {
                    CardStack type0 = contract.getSlot(0);
                    CardStack type1 = contract.getSlot(1);
                    CardStack type2 = contract.getSlot(2);

                    if (type0.isSet() && type1.isSet()) {
                        if (type2.isSet())
                            list = AiPlayer.getGroups(AiPlayer.this);
                        else if (type2.isAscending())
                            list = planFormation();
                    }
                }
                else {
                    CardStack type0 = contract.getSlot(0);
                    CardStack type1 = contract.getSlot(1);
                    CardStack type2 = contract.getSlot(2);
                    CardStack type3 = contract.getSlot(3);

                    if (type0.isSet() && type1.isSet() && type2.isSet()) {
                        if (type3.isSet())
                            list = arrangeFourGroups();
                        else if (type3.isColorRun())
                            list = arrangeMelds();
                    }
                }

                // A null from a builder, or a layout with no builder, ends the turn. Otherwise the
                // lists go to aiFormPhase.
                if (list == null) {
                    throwCard();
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
    public void setup(TextureRegion source, Bounds dest) {
        backSprite = source;
        backBounds = dest;
        countLabel = new GlyphLayout();
        updateCountLabel();
    }

    public void flash() {
        // Passes hideAction and showAction alternately, four entries in all, with Actions.delay(0.3F)
        // between each pair. The list ends with showAction.
        addAction(Actions.sequence(hideAction, Actions.delay(0.3F), showAction, Actions.delay(0.3F), hideAction, Actions.delay(0.3F), showAction));
    }

    public void setEnabled(boolean enabled) {
        active = enabled;
    }

    public CardStack getHitFor(CardActor card) {
        return contract.findSlot(card);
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

    public void placeActor(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        // Sizes and places the actor from getXWidth, getMarginY, getXPos and getYPos. Origin and
        // scale are reset so earlier transforms on the actor do not carry over.
        actor.setWidth(getXWidth());
        actor.setHeight(getMarginY());
        actor.setOrigin(0, 0);
        actor.setPosition(getXPos(), getYPos());
        actor.setScale(1, 1);
    }

    public boolean isComplete() {
        return contract.isFull();
    }

    public void setSourceRegion(TextureRegion pic, Bounds area) {
        leftPanel = pic;
        currentPanel = game.getScreen().getAtlases().getFrameHighlight();
        leftBounds = area;
        // passButton copies the area's x, width and height but sits lower by one fiftieth of the
        // screen height, for example 20 pixels on a 1000-pixel-high screen. It is rebuilt on every
        // call, and the pile getters read it.
        passButton = new Bounds(area.x, area.y - Gdx.graphics.getHeight() / 50.0F, 0.0F, 0.0F, leftBounds.width, leftBounds.height, 1.0F, 1.0F, 0.0F);
    }

    public CardStack findHitAt(float x, float y, CardActor card) {
        return contract.slotAt(x, y, card);
    }

    public void setTexture(Texture texture) {
        image = new TextureRegion(texture);
    }

    public void setDropArea(Bounds area) {
        dropArea = area;
    }

    public void setActive(boolean context) {
        active2 = context;
    }

    public void setDestination(TextureRegion dest, Bounds area) {
        namePlate = dest;
        cornerBounds = area;
    }

    public void arrange() {
        this.contract.reset();
    }

    public void onClick(PlayerArea area) {
        // Ignores the click.
        return;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void raiseFocused() {
        // Does nothing when no card is focused.
        if (focusedCard != null) 
            focusedCard.bringToFront();
    }

    public float getPileHeight() {
        return passButton.height;
    }

    public void placeOnPile(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        // Same steps as placeActor, but uses the pile size, the pile x and getTargetY.
        actor.setWidth(getPileWidth());
        actor.setHeight(getPileHeight());
        actor.setOrigin(0, 0);
        actor.setPosition(getPileX(), getTargetY());
        actor.setScale(1, 1);
    }

    public float getPileWidth() {
        return passButton.width;
    }

    public void setFocusedCard(CardActor card) {
        focusedCard = card;
    }

    public float getPileX() {
        return passButton.x;
    }

    public void setFaceUp(boolean context) {
        // Gives the same result as showAction or hideAction, but applies it at once instead of
        // through the action queue.
        contract.setActiveTexture(context);
    }


    /*
     * Runs a computer-controlled seat in the card game: it picks which pile to draw from, which card
     * to discard or lay off, and which groups to form for its contract. It also draws its side panel,
     * card count and name label. Turn actions are started through libGDX Timer tasks whose delay comes
     * from game.speed(). In online play the move is only computed when this seat is driven locally;
     * the game then waits for the next move state. Hand decisions read and change the shared hand
     * list, with contract deciding whether the player is in hit mode.
     */
    /**
     * Holds the seat's hand, screen rectangles and textures. Layout setters update the Bounds objects
     * in place, so the draw methods see new positions on the next frame.
     */

    /**
     * Chooses between the discard pile and the remaining deck, and the draw call into game is the
     * only effect. An empty played pile, or a SKIP on top, always sends the draw to the remaining
     * deck, while a WILD on top is always taken.
     */
    public void drawForTurn() {
        if (game.getPlayedDeck().getCardsSize() == 0) {
            game.drawFromRemainingDeck(this);
            return;
        }
        CardActor topCard = game.getPlayedDeck().peekCard();
        if (topCard.getType() == CardRank.SKIP) {
            game.drawFromRemainingDeck(this);
            return;
        }
        if (topCard.getType() == CardRank.WILD) {
            game.drawFromPlayedDeck(this);
            return;
        }
        // In hit mode the top card is taken only when game.canBeHit finds somewhere for it, that
        // is, when it returns a non-null value.
        if (isInHitMode()) {
            if (game.canBeHit(topCard) != null) {
                game.drawFromPlayedDeck(this);
            } else {
                game.drawFromRemainingDeck(this);
            }
            return;
        }
        // The top card is added to the hand for a moment so that canExtendWith and findBestPlay
        // judge the hand as if it held that card. It is removed again on both branches before any
        // draw call, so the hand comes out unchanged.
        hand.add(topCard);
        if (canExtendWith(topCard)) {
            CardActor bestCard = findBestPlay();
            hand.remove(topCard);
            // If the card the player would then discard is not the top card itself, taking the top
            // card is worth it. If the best discard is the top card, the player draws from the
            // deck instead.
            if (topCard != bestCard) {
                game.drawFromPlayedDeck(this);
                return;
            }
        } else {
            hand.remove(topCard);
        }
        game.drawFromRemainingDeck(this);
    }

    public float getTargetY() {
        return passButton.y;
    }

    /**
     * Draws the panel pieces shifted by yOffset, which centres them vertically inside contract's
     * area. The offset starts from what is left of contract's height after cornerBounds and
     * leftBounds, halves it, adds contract's Y and subtracts cornerBounds' origin.
     */
    public void drawHand(Batch canvas) {
        float yOffset = (contract.getHeight() - this.cornerBounds.height - this.leftBounds.height) / 2.0f + contract.getY() - this.cornerBounds.y;
        contract.drawInactiveBackground(canvas);
        canvas.draw(this.leftPanel, this.leftBounds.x, this.leftBounds.y + yOffset,
                0.0f, 0.0f, this.leftBounds.width, this.leftBounds.height,
                1.0f, 1.0f, 0.0f);
        canvas.draw(this.image, this.dropArea.x, this.dropArea.y + yOffset,
                0.0f, 0.0f, this.dropArea.width, this.dropArea.height,
                1.0f, 1.0f, 0.0f);
        canvas.draw(this.backSprite, this.backBounds.x, this.backBounds.y + yOffset,
                0.0f, 0.0f, this.backBounds.width, this.backBounds.height,
                1.0f, 1.0f, 0.0f);
        this.countFont.draw(canvas, this.countLabel, this.countPosition.x, this.countPosition.y + yOffset);
        canvas.draw(this.namePlate, this.cornerBounds.x, this.cornerBounds.y + yOffset,
                0.0f, 0.0f, this.cornerBounds.width, this.cornerBounds.height,
                1.0f, 1.0f, 0.0f);
        this.nameFont.draw(canvas, this.nameLabel, this.namePosition.x, this.namePosition.y + yOffset);
        contract.drawLabel(canvas);
        // A focused card adds a square hint graphic. On a 1000-pixel-high screen with a contract
        // height of 200, the square is 160 wide, centred horizontally, and sits 20 pixels above
        // contract's bottom edge.
        if (focusedCard != null) {
            float buttonSize = contract.getHeight() - Gdx.graphics.getHeight() / 25.0f;
            float buttonX = contract.getX() + (contract.getWidth() - buttonSize) / 2.0f;
            float buttonY = contract.getY() + Gdx.graphics.getHeight() / 50.0f;
            canvas.draw(skipImage, buttonX, buttonY, 0.0f, 0.0f, buttonSize, buttonSize,
                    1.0f, 1.0f, 0.0f);
        }
    }

    public Bounds getHandBounds() {
        return new Bounds(contract.getX(), contract.getY(), 0.0f, 0.0f,
                contract.getWidth(), contract.getHeight(), 1.0f, 1.0f, 0.0f);
    }

    /**
     * Removes the chosen card from the hand and returns it. The hand must hold at least one card,
     * because the last step removes index 0 with no check.
     */
    public CardActor pickCardToPlay() {
        if (hand.size() == 1) {
            return hand.remove(0);
        }
        // Half the time a SKIP is played first if one is held. Removing it inside the for-each is
        // only safe because the method returns at once, before the iterator moves on.
        if (random.nextBoolean()) {
            for (CardActor card : hand) {
                if (card.getType() == CardRank.SKIP) {
                    hand.remove(card);
                    return card;
                }
            }
        }
        // When not in hit mode, findBestPlay gets the next say. A null result falls through to the
        // later rules.
        if (!isInHitMode()) {
            CardActor bestCard = findBestPlay();
            if (bestCard != null) {
                hand.remove(bestCard);
                return bestCard;
            }
        }
        // This repeats the SKIP check without the coin flip, so a held SKIP is always played
        // before the sorted fallback.
        for (CardActor card : hand) {
            if (card.getType() == CardRank.SKIP) {
                hand.remove(card);
                return card;
            }
        }
        // As a last resort the hand is sorted in place with the current comparator and the first
        // card is played. This also leaves the hand in that order.
        Collections.sort(hand, this.comparator);
        return hand.remove(0);
    }

    public Bounds getHandArea() {
        return new Bounds(contract.getX(), contract.getY(), 0.0f, 0.0f,
                contract.getWidth(), contract.getHeight(), 1.0f, 1.0f, 0.0f);
    }

    /**
     * The delay follows game speed: speed 2 gives 0.3 s, speed 1 gives 0.6 s, and anything else
     * gives 1.2 s. Offline, the timer calls drawForTurn.
     */
    public void scheduleDrawCard() {
        float delay = game.speed() == 2 ? 0.3f : (game.speed() == 1 ? 0.6f : 1.2f);
        if (game.isOnline()) {
            // Online, a move message is sent only when isHumanControlled() is true and
            // getHumanPlayerId(playerIndex) returns 0. The message string depends on
            // canTakeDiscard(). Every online seat then waits for WAITING_DRAW_CARD, whoever moves.
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (canTakeDiscard()) {
                            game.sendMoveMessage("2~", false);
                        } else {
                            game.sendMoveMessage("1~", false);
                        }
                    }
                }, delay);
            }
            game.waitForNextMove(GameState.WAITING_DRAW_CARD);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    AiPlayer.this.drawForTurn();
                }
            }, delay);
        }
    }

    /**
     * Same delay table as scheduleDrawCard. Offline it goes on to chooseFormation, and online the
     * locally driven seat runs takeTurn before the game waits for WAITING_THROW_CARD.
     */
    public void scheduleThrowCard() {
        float delay = game.speed() == 2 ? 0.3f : (game.speed() == 1 ? 0.6f : 1.2f);
        if (game.isOnline()) {
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        takeTurn();
                    }
                }, delay);
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    AiPlayer.this.chooseFormation();
                }
            }, delay);
        }
    }

    /**
     * Drawing order matters. The panel, drop area, back sprite and count go under contract's own
     * drawing, while the corner texture and name label are drawn after it so they sit on top.
     * contract's label is always drawn last, even when hidden.
     */
    @Override
    public void draw(Batch canvas, float parentAlpha) {
        super.draw(canvas, parentAlpha);
        TextureRegion leftPanelTexture;
        float leftX, leftY, leftWidth, leftHeight, originX, originY, scaleX, scaleY, rotation;
        if (!isHidden()) {
            if (game.getCurrentPlayer() == this) {
                // The current player's panel is drawn enlarged around its centre
                leftPanelTexture = this.currentPanel;
                leftX = this.leftBounds.x;
                leftY = this.leftBounds.y;
                leftWidth = this.leftBounds.width;
                leftHeight = this.leftBounds.height;
                rotation = this.leftBounds.rotation;
                originX = leftWidth / 2.0f;
                originY = leftHeight / 2.0f;
                scaleX = 1.2f;
                scaleY = 1.2f;
            } else {
                // Other players use leftBounds' own origin, scale and rotation unchanged.
                leftPanelTexture = this.leftPanel;
                leftX = this.leftBounds.x;
                leftY = this.leftBounds.y;
                originX = this.leftBounds.originX;
                originY = this.leftBounds.originY;
                leftWidth = this.leftBounds.width;
                leftHeight = this.leftBounds.height;
                scaleX = this.leftBounds.scaleX;
                scaleY = this.leftBounds.scaleY;
                rotation = this.leftBounds.rotation;
            }
            canvas.draw(leftPanelTexture, leftX, leftY, originX, originY,
                    leftWidth, leftHeight, scaleX, scaleY, rotation);
            canvas.draw(this.image, this.dropArea.x, this.dropArea.y, this.dropArea.originX, this.dropArea.originY,
                    this.dropArea.width, this.dropArea.height, this.dropArea.scaleX, this.dropArea.scaleY, this.dropArea.rotation);
            canvas.draw(this.backSprite, this.backBounds.x, this.backBounds.y, this.backBounds.originX, this.backBounds.originY,
                    this.backBounds.width, this.backBounds.height, this.backBounds.scaleX, this.backBounds.scaleY, this.backBounds.rotation);
            this.countFont.draw(canvas, this.countLabel, this.countPosition.x, this.countPosition.y);
        }
        contract.draw(canvas, parentAlpha);
        if (!isHidden()) {
            canvas.draw(this.namePlate, this.cornerBounds.x, this.cornerBounds.y, this.cornerBounds.originX, this.cornerBounds.originY,
                    this.cornerBounds.width, this.cornerBounds.height, this.cornerBounds.scaleX, this.cornerBounds.scaleY, this.cornerBounds.rotation);
            this.nameFont.draw(canvas, this.nameLabel, this.namePosition.x, this.namePosition.y);
        }
        contract.drawLabel(canvas);
    }

    /**
     * One eighth of the screen height, for example 100 on an 800-pixel screen.
     */
    public float getMarginY() {
        return Gdx.graphics.getHeight() / 8.0f;
    }

    public boolean canAcceptCard(CardActor card) {
        return contract.containsCard(card);
    }

    public void setHandLocked(boolean enabled) {
        contract.setEnabledAll(enabled);
    }

    public float getXPos() {
        return backBounds.x;
    }

    /**
     * One twentieth of the screen width, for example 64 on a 1280-pixel screen.
     */
    public float getXWidth() {
        return Gdx.graphics.getWidth() / 20.0f;
    }

    public float getYPos() {
        return backBounds.y;
    }

    public void setHandHighlighted(boolean highlighted) {
        contract.setSlotsSelectable(highlighted);
    }

    /**
     * Needs a focused card: hasHitCard() must be true first, or focusedCard is null here.
     */
    public void unskipHitCard() {
        focusedCard.setState(GameEvent.UNSKIP, true);
    }

    /**
     * Both branches centre the name label on cornerBounds. The visible branch only moves the
     * existing position, so it relies on an earlier hidden call having already built nameLabel and
     * namePosition. The hidden branch rebuilds the label from the current name, which is how a setName
     * change reaches the screen.
     */
    public void setLabelVisible(boolean visible) {
        if (!isHidden()) {
            if (visible) {
                namePosition.set(cornerBounds.x + cornerBounds.width / 2.0f - nameLabel.width / 2.0f,
                        cornerBounds.y + cornerBounds.height / 2.0f + nameLabel.height / 2.0f);
            } else {
                nameLabel = new GlyphLayout();
                nameLabel.setText(nameFont, name);
                namePosition = new Vector2(cornerBounds.x + cornerBounds.width / 2.0f - nameLabel.width / 2.0f,
                        cornerBounds.y + cornerBounds.height / 2.0f + nameLabel.height / 2.0f);
            }
        }
        contract.initialize(visible);
        // The first, hidden call puts the seat on the stage once contract has been initialised.
        if (!visible) {
            removeFromScreen();
        }
    }

    /**
     * The text is the current hand size, centred inside backBounds. Call it after every change to
     * the hand, or the shown count goes stale.
     */
    public void updateCountLabel() {
        if (!isHidden()) {
            countLabel.setText(countFont, Integer.toString(hand.size()));
            countPosition.set(backBounds.x + backBounds.width / 2.0f - countLabel.width / 2.0f,
                    backBounds.y + backBounds.height / 2.0f + countLabel.height / 2.0f);
        }
    }

    /**
     * Copies the new bounds into the existing object rather than replacing it. Nothing happens
     * until backBounds exists.
     */
    public void setCountBounds(Bounds bounds) {
        if (backBounds != null) {
            backBounds.set(bounds);
            updateCountLabel();
        }
    }

    public void setLeftBounds(Bounds bounds) {
        if (leftBounds != null) {
            leftBounds.set(bounds);
        }
        // passButton tracks leftBounds, shifted down by one fiftieth of the screen height.
        // getTargetY reads its value from passButton.
        if (passButton != null && leftBounds != null) {
            passButton.set(leftBounds.x, leftBounds.y - Gdx.graphics.getHeight() / 50.0f,
                    leftBounds.width, leftBounds.height);
        }
    }

    public void setRightBounds(Bounds bounds) {
        if (dropArea != null) {
            dropArea.set(bounds);
        }
    }

    public void setLastBounds(Bounds bounds) {
        if (cornerBounds != null) {
            cornerBounds.set(bounds);
        }
    }

    public boolean isHumanControlled() {
        return humanControlled;
    }

    /**
     * Repositions the name label, lets each card recompute its own size, and then re-lays out the
     * hand. The order matters because arrangeCards runs after the cards have resized.
     */
    public void onResize() {
        setLabelVisible(true);
        for (CardActor card : hand) {
            card.onResize();
        }
        arrangeCards();
        if (contract != null) {
            contract.onResize();
        }
    }

    public boolean isFinished() {
        return active;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isInHitMode() {
        return contract.isActive();
    }

    public float getBaseRotation() {
        return 0.0f;
    }

    public int getTableCount() {
        return contract.getActionCount();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first hand card matching cardName that is not in exclude, or null if none
     * matches. Exclusion compares by identity (==), so a different object for the same card is not
     * skipped. A null exclude list means nothing is skipped.
     */
    public CardActor findCard(String cardName, ArrayList<CardActor> exclude) {
        for (CardActor card : hand) {
            if (card.getCard(cardName)) {
                if (exclude != null) {
                    boolean excluded = false;
                    for (CardActor excludeCard : exclude) {
                        if (excludeCard == card) {
                            excluded = true;
                            break;
                        }
                    }
                    if (excluded) {
                        continue;
                    }
                }
                return card;
            }
        }
        return null;
    }

    public boolean hasHitCard() {
        return focusedCard != null;
    }

    public int getHandCount() {
        return hand.size();
    }

    public void onTurnEnd() {
    }

    /**
     * In hit mode this is contract's index, and otherwise one less. An index of 3 gives 3 while
     * hitting and 2 otherwise.
     */
    public int getLimit() {
        return isInHitMode() ? contract.getIndex() : contract.getIndex() - 1;
    }

    /**
     * In hit mode no formation is tried and the method goes straight to throwCard. Otherwise a
     * zero-delay timer task runs the choice on a later timer pass, outside the current call.
     */
    public void chooseFormation() {
        if (isInHitMode()) {
            throwCard();
            return;
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The group finder is chosen from the number of open slots and each slot's kind.
                // Any slot combination not listed leaves groups null, and the player then just
                // throws a card.
                ArrayList groups = null;
                if (contract.getOpenSlotCount() == 1) {
                    CardStack slot = contract.getSlot(0);
                    if (slot.isAscending()) {
                        groups = buildRunGroups();
                    } else if (slot.isSet()) {
                        groups = buildSetGroups();
                    } else if (slot.isSingleColor()) {
                        groups = buildColorGroup();
                    } else if (slot.isColorRun()) {
                        groups = buildRunGroup();
                    } else if (slot.isParity()) {
                        groups = buildParityGroup();
                    } else if (slot.isParityColor()) {
                        groups = buildColorParityGroup();
                    }
                } else if (contract.getOpenSlotCount() == 2) {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    if (slot1.isSet()) {
                        if (slot2.isSet()) {
                            groups = splitIntoGroups();
                        } else if (slot2.isAscending()) {
                            groups = buildRunPair();
                        } else if (slot2.isSingleColor()) {
                            groups = buildSetPair();
                        } else if (slot2.isColorRun()) {
                            groups = buildSetAndRunPair();
                        }
                    } else if (slot1.isAscending()) {
                        if (slot2.isAscending()) {
                            groups = getPairCandidates(AiPlayer.this);
                        } else if (slot2.isSingleColor()) {
                            groups = arrangeTwoGroups();
                        }
                    } else if (slot1.isSingleColor() && slot2.isSingleColor()) {
                        groups = getSetCandidates(AiPlayer.this);
                    } else if (slot1.isParity() && slot2.isParity()) {
                        groups = getRunCandidates(AiPlayer.this);
                    }
                } else if (contract.getOpenSlotCount() == 3) {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    CardStack slot3 = contract.getSlot(2);
                    if (slot1.isSet() && slot2.isSet()) {
                        if (slot3.isSet()) {
                            groups = getGroups(AiPlayer.this);
                        } else if (slot3.isAscending()) {
                            groups = getMixedCandidates(AiPlayer.this);
                        }
                    }
                } else {
                    CardStack slot1 = contract.getSlot(0);
                    CardStack slot2 = contract.getSlot(1);
                    CardStack slot3 = contract.getSlot(2);
                    CardStack slot4 = contract.getSlot(3);
                    if (slot1.isSet() && slot2.isSet() && slot3.isSet()) {
                        if (slot4.isSet()) {
                            groups = arrangeFourGroups();
                        } else if (slot4.isColorRun()) {
                            groups = arrangeMelds();
                        }
                    }
                }
                if (groups == null) {
                    throwCard();
                } else {
                    game.formPhase(groups);
                }
            }
        }, 0.0f);
    }

    /**
     * Online, only the locally driven seat computes a throw, and every online seat then waits for
     * WAITING_THROW_CARD. Offline, outside hit mode the method discards. In hit mode it lays off
     * the candidate from findHitCandidate, or refreshes the hand when there is none.
     */
    public void throwCard() {
        if (game.isOnline()) {
            if (isHumanControlled() && game.getHumanPlayerId(playerIndex) == 0) {
                if (!isInHitMode()) {
                    receiveCard();
                } else {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            CardChoice choice = findHitCandidate();
                            if (choice == null) {
                                receiveCard();
                            } else {
                                game.aiThrowHit(choice.card, choice.hit, choice.fromWild);
                            }
                        }
                    }, 0.0f);
                }
            }
            game.waitForNextMove(GameState.WAITING_THROW_CARD);
        } else if (!isInHitMode()) {
            discardCard();
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    CardChoice choice = findHitCandidate();
                    if (choice == null) {
                        discardCard();
                    } else {
                        game.throwHit(choice.card, choice.hit, choice.fromWild);
                    }
                }
            }, 0.0f);
        }
    }

    public void updateCardState(CardActor card) {
        contract.updateState(card);
    }

    /**
     * Cards that are neither WILD nor SKIP are ordered by colour first, then by type. Any WILD or
     * SKIP in the first argument is reported as greater, which pushes these cards to the end of a
     * sort.
     */
    protected static class WildSkipLastComparator implements Comparator<CardActor> {
        WildSkipLastComparator() {
        }

        @Override
        public int compare(CardActor card1, CardActor card2) {
            if (card1.getType() == CardRank.WILD || card1.getType() == CardRank.SKIP) {
                return 1;
            }
            if (card2.getType() == CardRank.WILD || card2.getType() == CardRank.SKIP) {
                return -1;
            }
            Enum type1, type2;
            if (card1.getCardColor() != card2.getCardColor()) {
                type1 = card1.getCardColor();
                type2 = card2.getCardColor();
            } else {
                type1 = card1.getType();
                type2 = card2.getType();
            }
            return type1.compareTo(type2);
        }
    }

    /**
     * WILD and SKIP go last, as in WildSkipLastComparator. Types with an even ordinal come before
     * odd ones: a type with ordinal 4 sorts before one with ordinal 3, because their parities are
     * 0 and 1. Within the same parity, cards are ordered by type, then colour.
     */
    protected static class ParityComparator implements Comparator<CardActor> {
        ParityComparator() {
        }

        @Override
        public int compare(CardActor card1, CardActor card2) {
            if (card1.getType() == CardRank.WILD || card1.getType() == CardRank.SKIP) {
                return 1;
            }
            if (card2.getType() == CardRank.WILD || card2.getType() == CardRank.SKIP) {
                return -1;
            }
            int parity1 = card1.getType().ordinal() % 2;
            int parity2 = card2.getType().ordinal() % 2;
            if (parity1 != parity2) {
                return parity1 > parity2 ? 1 : -1;
            }
            Enum type1, type2;
            if (card1.getType() != card2.getType()) {
                type1 = card1.getType();
                type2 = card2.getType();
            } else {
                type1 = card1.getCardColor();
                type2 = card2.getCardColor();
            }
            return type1.compareTo(type2);
        }
    }
}
