/*
 * Runs a live two-seat table under Robolectric: the setup hosts a TableHost and waits for the
 * human's turn, and the teardown stops the host. Every step that touches cards, stacks or panels
 * is handed to host.onGlThread, and the value it returns is then asserted on the test thread. The
 * helpers build cards from short names, check what a stack takes and swap the computer's hand,
 * while contract and group spell out an area's open slots in the wording of the rules dialog so
 * that the two texts can be compared exactly.
 */
package app.ai;

import static app.cards.CardRank.*;
import static app.cards.PlayerColor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cards.CardRank;
import app.cards.GameData;
import app.cards.PlayerColor;
import app.dialogs.RulesDialog;
import app.panels.PlayerArea;
import app.pile.CardStack;
import app.pile.ColorRunStack;
import app.pile.ColorStack;
import app.pile.ParityColorStack;
import app.pile.ParityStack;
import app.pile.RunStack;
import app.pile.SetStack;

import com.badlogic.gdx.graphics.Texture;
import com.dalrenex.facex.R;
import com.dalrenex.facex.game.BackgroundActor;
import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import com.dalrenex.facex.game.TableHost;

import game.assets.FontHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the table rests on, on a running two-seat table: stacks, hand points, the phase contracts, the computer's turn. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {
    private TableHost host;
    private HandPanel human;
    /**
     * Reassigned when a test moves to a fresh hand, because card() builds every card for whatever
     * controller this field holds.
     */
    private GameController game;

    @Before
    public void hostTheTable() throws Exception {
        host = new TableHost();
        human = host.awaitHumanTurn(false);
        game = human.game;
    }

    @After
    public void stopTheTable() {
        host.stop();
    }

    private CardActor card(PlayerColor color, CardRank rank) {
        return new CardActor(color, rank, game);
    }

    /**
     * The red colour is only what CardActor needs; eachStackKindTakesItsCards has a blue colour
     * run take this card.
     */
    private CardActor wild() {
        return card(RED, WILD);
    }

    // Drops the held cards onto the human's stack one by one, then asks whether it takes the next.
    private boolean takes(CardStack stack, CardActor next, CardActor... held) {
        // The bounds contain (50, 50), the point where every check drops its card; each held card
        // is asserted playable first, so a false result can only come from next.
        stack.setBounds(0, 0, 100, 100);
        for (CardActor card : held) {
            assertTrue(stack.canPlayAt(50, 50, card));
            stack.addCard(card, true);
        }
        return stack.canPlayAt(50, 50, next);
    }

    // Takes the computer's hand away and deals it these cards instead.
    private void deal(AiPlayer seat, CardActor... cards) {
        // The old cards are removed one by one before the list is cleared, then addCard gives the
        // seat the new cards in the order they are passed.
        for (CardActor card : seat.hand) {
            card.remove();
        }
        seat.hand.clear();
        for (CardActor card : cards) {
            seat.addCard(card, false);
        }
    }

    // A card written as its colour's initial and its number, or W for a wild.
    private CardActor card(String name) {
        // The letter indexes BGRY into the colour names, and the number counts positions in
        // CardRank.values() from 1: "Y10" gives YELLOW with values()[9], while a letter outside
        // BGRY makes indexOf return -1, which fails with an ArrayIndexOutOfBoundsException.
        return name.equals("W") ? wild() : card(PlayerColor.valueOf(
                new String[] {"BLUE", "GREEN", "RED", "YELLOW"}["BGRY".indexOf(name.charAt(0))]),
                CardRank.values()[Integer.parseInt(name.substring(1)) - 1]);
    }

    // One group as the rules name it, given how many equal groups follow one another.
    private static String group(CardStack stack, int count) {
        int n = stack.getCapacity();
        String one = stack instanceof ColorRunStack ? "a run of " + n + " in one colour"
                : stack instanceof RunStack ? "a run of " + n
                : stack instanceof SetStack ? "a set of " + n
                : stack instanceof ColorStack ? n + " cards of one colour"
                : stack instanceof ParityStack ? n + " cards all even or all odd"
                : stack instanceof ParityColorStack ? n + " cards of one colour all even or all odd" : "nothing";
        if (count == 1) return one;
        // A repeated group is worded in one of two ways: a SetStack of 3 twice turns "a set of 3"
        // into "2 sets of 3" by dropping the article and pluralising before " of", while a
        // ColorStack of 4 twice reads "2 groups of 4 cards of one colour".
        return one.startsWith("a ") ? count + one.substring(1).replaceFirst(" of", "s of") : count + " groups of " + one;
    }

    // The open slots of an area in the rules' words; the locked ones hold nothing.
    private static String contract(PlayerArea area) {
        StringBuilder words = new StringBuilder();
        int open = area.getOpenSlotCount();
        // count numbers the slots in the current run of equal slots; it is reset to 0 after each
        // group is written, so the loop's increment starts the next run at 1.
        for (int i = 0, count = 1; i < open; i++, count++) {
            CardStack slot = area.getSlot(i);
            CardStack next = i + 1 < open ? area.getSlot(i + 1) : null;
            // Slots count as equal when both class and capacity match; for open slots Set 3, Set
            // 3, Run 4 this writes "2 sets of 3" at i = 1 and then " and a run of 4" at i = 2.
            if (next == null || next.getClass() != slot.getClass() || next.getCapacity() != slot.getCapacity()) {
                words.append(words.length() == 0 ? "" : i + 1 == open ? " and " : ", ").append(group(slot, count));
                count = 0;
            }
        }
        // An area has four slots; any past the open ones must have capacity 0, otherwise the test
        // fails rather than leaving them out of the text.
        for (int i = open; i < 4; i++) {
            assertEquals(0, area.getSlot(i).getCapacity());
        }
        return words.toString();
    }

    @Test
    public void everyPhaseOfEverySetLaysOutWhatItsRulesSay() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int set = 1; set <= 5; set++) {
            RulesDialog rules = new RulesDialog(activity, set);
            rules.show();
            assertTrue(((TextView) rules.findViewById(R.id.rulesTitle)).getText().toString().startsWith("Phase set " + set));
            RecyclerView list = rules.findViewById(R.id.rulesScroller);
            assertEquals(10, list.getAdapter().getItemCount());
            for (int phase = 1; phase <= 10; phase++) {
                // The adapter is driven directly with view type 0, so an item's text can be read
                // without a layout pass.
                RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(item, phase - 1);
                host.nextHand(set, phase, phase);
                // The same sentence must come from the dialog, the human's area and the computer's
                // area, so all three agree for every set and phase.
                String said = "Phase " + phase + ": " + host.onGlThread(() -> contract(host.find(HandPanel.class).contract));
                assertEquals(said, ((TextView) item.itemView).getText().toString());
                assertEquals(said, "Phase " + phase + ": " + host.onGlThread(() -> contract(host.find(TopCenterPanel.class).contract)));
            }
            rules.dismiss();
        }
    }

    @Test
    public void theComputerLaysEachKindOfContractItHolds() throws Exception {
        // The phase set, the phase and the computer's ten cards, one case for each kind of contract
        // that the sets use beyond set 1's two sets (the test below).
        String[] cases = {
            "1 2 R3 G3 B3 Y5 G6 B7 R8 Y10 G12 B1", "1 4 R1 G2 B3 Y4 R5 W R7 G9 B11 Y12",
            "1 8 B1 B3 B5 B7 B9 B11 B12 R2 G4 Y6", "2 1 R9 G9 B9 Y1 Y4 Y6 Y11 R2 G5 B7",
            "2 2 G1 G3 G5 G8 R2 R6 R10 W B4 Y12", "2 3 R5 G6 B7 R8 Y1 Y3 Y11 Y12 B10 G2",
            "3 1 R1 G3 B5 Y7 R9 G11 B1 R2 G4 Y6", "3 2 R1 G2 B3 Y4 R7 G8 B9 Y10 B12 Y6",
            "3 4 Y1 Y3 Y5 Y9 R2 G4 B6 R8 G10 B12", "3 8 R1 G3 B5 Y7 R9 R2 G4 B6 Y8 R10",
            "4 4 B4 B5 W B7 R1 G3 Y9 R11 G12 Y2", "4 5 R10 G10 B10 G2 G3 G4 G5 Y8 B12 R7",
            "5 1 R1 G1 B5 Y5 R9 G9 B2 Y4 R7 G11", "5 3 R1 G1 B5 Y5 R9 G9 B12 Y12 R3 G7",
            "5 4 R1 G1 B11 Y11 R4 G5 B6 Y7 R9 G12", "5 10 R1 G1 B5 Y5 R10 G10 Y6 Y7 Y8 Y9",
            // both sets of phase 7 from one rank
            "5 7 R1 G1 B1 Y1 R1 G1 R4 G5 B6 Y7",
        };
        for (String line : cases) {
            // Word 0 is the set, word 1 is the phase, and words 2 to 11 are the ten cards given to
            // the computer.
            String[] words = line.split(" ");
            host.nextHand(Integer.parseInt(words[0]), 1, Integer.parseInt(words[1]));
            TopCenterPanel seat = host.onGlThread(() -> host.find(TopCenterPanel.class));
            // Dealt before anyone's first turn; the human plays first when the first turn is theirs.
            host.onGlThread(() -> {
                // Switched to the new hand's controller first, since card() builds its cards for
                // game.
                game = seat.game;
                deal(seat, Arrays.stream(words, 2, 12).map(this::card).toArray(CardActor[]::new));
                return null;
            });
            human = host.awaitHumanTurn(false);
            // If the computer's first turn came before the human's, it may already have laid its
            // phase; otherwise one human turn hands it the move.
            if (!host.onGlThread(seat::isInHitMode)) {
                host.playHumanTurn(human);
                host.awaitHumanTurn(false);
            }
            assertTrue(line, host.onGlThread(seat::isInHitMode));
        }
    }

    @Test
    public void eachStackKindTakesItsCards() throws Exception {
        assertTrue(host.onGlThread(() -> {
            // Each stack kind gets a legal and an illegal next card; for example, a set holding a
            // wild and a red five takes a green five but not a green six, and a parity stack
            // holding a red one takes a green three but not a red two.
            assertTrue(takes(new SetStack(game, human, 1, 4), card(GREEN, FIVE), wild(), card(RED, FIVE)));
            assertFalse(takes(new SetStack(game, human, 1, 4), card(GREEN, SIX), wild(), card(RED, FIVE)));
            assertFalse(takes(new SetStack(game, human, 1, 3), wild(), wild(), wild()));

            assertTrue(takes(new RunStack(game, human, 1, 5), wild(), wild(), card(RED, TWO), card(GREEN, THREE)));
            assertFalse(takes(new RunStack(game, human, 1, 5), card(RED, ONE), wild()));
            assertFalse(takes(new RunStack(game, human, 1, 5), card(RED, FIVE), card(RED, TWO)));

            assertTrue(takes(new ColorStack(game, human, 1, 4), card(RED, NINE), card(RED, THREE)));
            assertFalse(takes(new ColorStack(game, human, 1, 4), card(GREEN, THREE), card(RED, THREE)));

            assertTrue(takes(new ColorRunStack(game, human, 1, 5), wild(), card(BLUE, THREE), card(BLUE, FOUR)));
            assertFalse(takes(new ColorRunStack(game, human, 1, 5), card(GREEN, FIVE), card(BLUE, THREE), card(BLUE, FOUR)));
            assertFalse(takes(new ColorRunStack(game, human, 1, 5), card(BLUE, SIX), card(BLUE, THREE), card(BLUE, FOUR)));

            assertTrue(takes(new ParityStack(game, human, 1, 4), card(GREEN, THREE), card(RED, ONE)));
            assertFalse(takes(new ParityStack(game, human, 1, 4), card(RED, TWO), card(RED, ONE)));

            assertTrue(takes(new ParityColorStack(game, human, 1, 4), card(YELLOW, NINE), card(YELLOW, ONE)));
            assertFalse(takes(new ParityColorStack(game, human, 1, 4), card(GREEN, NINE), card(YELLOW, ONE)));
            assertFalse(takes(new ParityColorStack(game, human, 1, 4), card(YELLOW, TWO), card(YELLOW, ONE)));
            return true;
        }));
    }

    @Test
    public void theComputerKeepsItsRunsWhenItDiscardsOrLooksAtThePile() throws Exception {
        // Set 4 phase 4, a run of four in one colour: B1 B2 B3 are kept and R5, a lone red, goes.
        host.nextHand(4, 1, 4);
        assertEquals("2#4", host.onGlThread(() -> {
            deal(host.find(TopCenterPanel.class), Arrays.stream("B1 B2 B3 R5 G9 Y12 R11 G7 Y3 B10".split(" "))
                    .map(this::card).toArray(CardActor[]::new));
            return host.find(TopCenterPanel.class).pickCardToPlay().getString();
        }));
        // Set 3 phase 2, two runs of four: a four on the pile completes R1 G2 B3, so it is taken.
        host.nextHand(3, 1, 2);
        assertTrue(host.onGlThread(() -> {
            TopCenterPanel seat = host.find(TopCenterPanel.class);
            deal(seat, Arrays.stream("R1 G2 B3".split(" ")).map(this::card).toArray(CardActor[]::new));
            for (int i = 0; i < 7; i++) seat.addCard(card(RED, SKIP), false);
            seat.game.getPlayedDeck().addCard(card(YELLOW, FOUR));
            return seat.canTakeDiscard();
        }));
    }

    @Test
    public void theTableSizesItsFontsLaysOutAnAreaWithoutOwnerAndReleasesItsBackground() throws Exception {
        FontHolder fonts = host.onGlThread(() -> game.getScreen().getFonts());
        assertTrue(fonts.getLargeFont().getLineHeight() > fonts.getSmallFont().getLineHeight());
        host.onGlThread(() -> {
            // An area built with a null owner must lay itself out without throwing; the test
            // passes as long as this call returns.
            PlayerArea.createArea(1, game, null).initialize(false);
            return null;
        });
        // mTexture is private, so reflection opens it to reach the background's texture before the
        // hand changes.
        Field texture = BackgroundActor.class.getDeclaredField("mTexture");
        texture.setAccessible(true);
        Texture background = (Texture) texture.get(host.onGlThread(game::getBackground));
        host.nextHand(1, 1, 1);
        // libGDX sets a texture's handle to 0 when it is disposed, so 0 shows that nextHand
        // released the old background.
        assertEquals(0, (int) host.onGlThread(background::getTextureObjectHandle));
    }

    @Test
    public void anOnlineHandStartsWhenTheSeedFirstPicksASeatNoOneHolds() throws Exception {
        // Seats p1 and p3; seed 1 picks p2 first, then p1.
        GameData data = host.onGlThread(() -> game.getScreen().getGameData());
        // The saved-game fields are filled before nextHand so the new hand starts from them: seats
        // p1 and p3, each with a false flag.
        data.isSaved = true;
        data.timestamp = 1;
        data.messages = new ArrayList<>(Arrays.asList("p1", "p3"));
        data.flags = new ArrayList<>(Arrays.asList(false, false));
        host.nextHand(1, 1, 1);
        assertEquals("p1", host.onGlThread(() -> host.find(HandPanel.class).game.getCurrentPlayer().getLabel()));
    }

    @Test
    public void aHandScoresByItsCards() throws Exception {
        TopCenterPanel computer = host.onGlThread(() -> host.find(TopCenterPanel.class));
        int points = host.onGlThread(() -> {
            deal(computer, card(RED, ONE), card(RED, NINE), card(BLUE, TEN), card(BLUE, TWELVE), card(RED, SKIP), wild());
            return computer.getHandPoints();
        });
        // Ones and nines score 5, tens and twelves 10, a skip 15 and a wild 25, so this hand
        // totals 70.
        assertEquals(5 + 5 + 10 + 10 + 15 + 25, points);
    }

    @Test
    public void theComputerLaysThePhaseItHoldsAndDiscardsOtherwise() throws Exception {
        // Had the computer the first turn, it may have laid a phase from the hand it was dealt.
        human = host.dealUntil(() -> !host.find(TopCenterPanel.class).isInHitMode());
        // dealUntil returns the human of a hand in which the computer has not laid yet; game
        // follows it so that the cards below belong to that hand.
        game = human.game;
        TopCenterPanel computer = host.onGlThread(() -> host.find(TopCenterPanel.class));
        // Phase 1 of set 1 is two sets of three: no pair is dealt, so one card drawn can't make them.
        host.onGlThread(() -> {
            deal(computer, card(RED, ONE), card(GREEN, TWO), card(BLUE, THREE), card(YELLOW, FOUR), card(RED, SIX),
                    card(GREEN, SEVEN), card(BLUE, EIGHT), card(YELLOW, TEN), card(RED, ELEVEN), card(GREEN, TWELVE));
            return null;
        });
        host.playHumanTurn(human);
        human = host.awaitHumanTurn(false);
        assertFalse(host.onGlThread(computer::isInHitMode));
        // Still ten cards: with no pair to build on, it drew one and discarded one.
        assertEquals(10, (int) host.onGlThread(computer::getHandCount));

        host.onGlThread(() -> {
            deal(computer, card(RED, FIVE), card(GREEN, FIVE), card(BLUE, FIVE), card(RED, NINE), card(GREEN, NINE),
                    card(BLUE, NINE), card(YELLOW, ONE), card(YELLOW, TWO), card(YELLOW, THREE), card(YELLOW, FOUR));
            return null;
        });
        host.playHumanTurn(human);
        host.awaitHumanTurn(false);
        assertTrue(host.onGlThread(computer::isInHitMode));
        // Ten cards less the six laid in two sets leaves four, and anything more it plays only
        // lowers the count.
        assertTrue(host.onGlThread(computer::getHandCount) <= 4);
    }
}
