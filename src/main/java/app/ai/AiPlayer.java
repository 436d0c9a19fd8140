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
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.f_2;
import com.badlogic.gdx.utils.Timer;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import app.pile.CardStack;
import app.cards.Bounds;
import app.cards.CardRank;
import app.cards.Position;
import q2.TapListener;
import y1.Atlas;
import y1.Font;
import y1.Label;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

/**
 * A player in the card game, with heuristics that judge which cards in hand
 * help to fill the two groups of the current contract.
 */
public class AiPlayer extends b_2 {

    /**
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

    protected Atlas leftPanel;
    protected Bounds dropArea;
    protected Label countLabel;
    protected PlayerArea contract;
    protected Bounds leftBounds;
    protected CardActor focusedCard;
    private boolean busy;
    private String label;
    protected String name;
    protected Atlas image, backSprite, canvas, cachedBox;
    protected Bounds cornerBounds, passButton, backBounds;
    protected Label countLabel2;
    protected Position layout;

    /**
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

    private final Action hideAction = new Action()
    {
        public boolean act(float delta)
        {
            contract.setActiveTexture(false);
            return true;
        }
    };

    protected GameController game;
    protected int playerIndex, playerCount;
    protected ArrayList<CardActor> hand;
    private final Font cardTexture;
    private final Font backTexture;
    protected Atlas hintLabel;
    protected Comparator<CardActor> comparator, reverseComparator, cardOrder;
    protected Position countPosition;
    private final CardChoice hitResult;
    /**
     * Sized 12 for per-rank tallies and 4 for per-color tallies. The 48-entry arrays index a color
     * and rank pair as color*12+rank, for example color 2 with rank 5 lands at 29. The 2 and 8
     * entries give a parity per rank, and 4 colors times 2 parities.
     */
    private final int[] rankCounts, rankSeen, colorCounts, colorRankCounts, bestScores, parityCounts, colorParityCounts;
    private final Random random;
    protected boolean active;
    private boolean active2;

    /**
     * Takes its textures and atlas from the game's screen, so the controller's screen must already
     * hold its fonts and atlases when a player is built.
     */
    public AiPlayer(int playerIndex, int playerCount, GameController game)
    {
        this.game = game;
        this.playerIndex = playerIndex;
        this.playerCount = playerCount;
        hand = new ArrayList<>();

        cardTexture = game.getScreen().getFonts().getCardFont();
        backTexture = game.getScreen().getFonts().getBackFont();
        hintLabel = game.getScreen().getAtlases().getHintAtlas();

        comparator = new CardOrderComparator();
        reverseComparator = new WildSkipLastComparator();
        cardOrder = new ParityComparator();

        countPosition = new Position(0.0F, 0.0F);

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
        this.addListener(new TapListener()
        {
            @Override
            public void clicked(f_2 event, float x, float y)
            {
                super.clicked(event, x, y);
                if (event.p() > 0) return;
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
}
