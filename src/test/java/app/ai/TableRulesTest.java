package app.ai;

import static app.cards.CardRank.*;
import static app.cards.PlayerColor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cards.CardRank;
import app.cards.PlayerColor;
import app.pile.CardStack;
import app.pile.ColorRunStack;
import app.pile.ColorStack;
import app.pile.ParityColorStack;
import app.pile.ParityStack;
import app.pile.RunStack;
import app.pile.SetStack;

import com.dalrenex.facex.game.CardActor;
import com.dalrenex.facex.game.GameController;
import com.dalrenex.facex.game.TableHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the table rests on, on a running two-seat table: stacks, hand points, the computer's turn. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {
    private TableHost host;
    private HandPanel human;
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

    private CardActor wild() {
        return card(RED, WILD);
    }

    // Drops the held cards onto the human's stack one by one, then asks whether it takes the next.
    private boolean takes(CardStack stack, CardActor next, CardActor... held) {
        stack.setBounds(0, 0, 100, 100);
        for (CardActor card : held) {
            assertTrue(stack.canPlayAt(50, 50, card));
            stack.addCard(card, true);
        }
        return stack.canPlayAt(50, 50, next);
    }

    // Takes the computer's hand away and deals it these cards instead.
    private void deal(AiPlayer seat, CardActor... cards) {
        for (CardActor card : seat.hand) {
            card.remove();
        }
        seat.hand.clear();
        for (CardActor card : cards) {
            seat.addCard3(card, false);
        }
    }

    @Test
    public void eachStackKindTakesItsCards() throws Exception {
        assertTrue(host.onGlThread(() -> {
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
    public void aHandScoresByItsCards() throws Exception {
        TopCenterPanel computer = host.onGlThread(() -> host.find(TopCenterPanel.class));
        int points = host.onGlThread(() -> {
            deal(computer, card(RED, ONE), card(RED, NINE), card(BLUE, TEN), card(BLUE, TWELVE), card(RED, SKIP), wild());
            return computer.getHandPoints();
        });
        assertEquals(5 + 5 + 10 + 10 + 15 + 25, points);
    }

    @Test
    public void theComputerLaysThePhaseItHoldsAndDiscardsOtherwise() throws Exception {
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
        assertEquals(10, (int) host.onGlThread(computer::getHandCount));

        host.onGlThread(() -> {
            deal(computer, card(RED, FIVE), card(GREEN, FIVE), card(BLUE, FIVE), card(RED, NINE), card(GREEN, NINE),
                    card(BLUE, NINE), card(YELLOW, ONE), card(YELLOW, TWO), card(YELLOW, THREE), card(YELLOW, FOUR));
            return null;
        });
        host.playHumanTurn(human);
        host.awaitHumanTurn(false);
        assertTrue(host.onGlThread(computer::isInHitMode));
        assertTrue(host.onGlThread(computer::getHandCount) <= 4);
    }
}
