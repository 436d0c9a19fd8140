/*
 * Deals a two-seat hand on TableHost until the computer holds no skip, lets the human draw and
 * discard, and checks the counts after the computer's turn.
 */
package com.dalrenex.facex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ai.HandPanel;
import app.ai.TopCenterPanel;
import app.cards.CardRank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {

    @Test
    public void dealsAHandAndTheComputerPlaysAfterTheHumanDiscards() throws Exception {
        TableHost host = new TableHost();
        // A skip is the one discard that goes beside the pile: the computer is to hold none.
        HandPanel human = host.dealUntil(() -> host.find(TopCenterPanel.class).findCard("0#" + CardRank.SKIP.ordinal(), null) == null);
        assertEquals(10, (int) host.onGlThread(human::getHandCount));
        DrawPile pile = host.onGlThread(() -> host.find(DrawPile.class));
        // Read before the turn; the human's discard is dragged onto this pile, so it must grow.
        int pileBefore = host.onGlThread(pile::getCardsSize);

        host.playHumanTurn(human);
        // Returns once the human seat is active again and has not drawn, which is after the
        // computer's turn.
        host.awaitHumanTurn(false);

        assertEquals(10, (int) host.onGlThread(human::getHandCount));
        TopCenterPanel computer = host.onGlThread(() -> host.find(TopCenterPanel.class));
        assertTrue(host.onGlThread(computer::getHandCount) <= 10);
        assertTrue(host.onGlThread(pile::getCardsSize) > pileBefore);
        host.stop();
    }
}
