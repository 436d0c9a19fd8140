/*
 * Plays single-player games against computer seats through AppDriver. One game is set up from the
 * home screen with two players, and the other is resumed from Preferences written before the app
 * starts. Each runs a hand to its ScoresDialog and then checks what follows: either the next
 * hand's deal and the best-score rule, or the game-over ranking and the stats dialog.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dalrenex.facex.game.TableHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ai.HandPanel;
import app.cards.Preferences;
import app.dialogs.PlayerCountDialog;
import app.dialogs.PlayerStatsDialog;
import app.dialogs.ScoresDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.TwoButtonDialog;
import app.fragments.GameFragment;
import app.fragments.HomeFragment;
import app.fragments.SinglePlayerSetupFragment;
import fragments.GameOverFragment;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

    @Test
    public void twoPlayerGameHandEndsWithScoresAndTheNextHandIsDealt() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.setting);
        Dialog settings = AppDriver.dialog();
        assertTrue(settings instanceof SettingsDialog);
        // Fast speed is chosen before the setup screen, so the hand played below uses it.
        app.click(settings, R.id.fast_type);
        app.click(settings, R.id.close_settings);

        app.click(R.id.computer);
        app.click(R.id.startGame);
        assertTrue(app.top() instanceof SinglePlayerSetupFragment);
        app.click(R.id.playerCount);
        Dialog count = AppDriver.dialog();
        assertTrue(count instanceof PlayerCountDialog);
        // Row 0, column 0 of the grid picks two players, as the label check below shows.
        app.clickRow(count.findViewById(R.id.imageGridView), 0, 0);
        assertEquals("2", ((TextView) app.activity.findViewById(R.id.playerCount)).getText().toString());
        app.click(R.id.play);

        TableHost table = app.table();
        ScoresDialog scores = app.playHand(table);
        assertEquals(app.activity.getString(R.string.you), ((TextView) scores.findViewById(R.id.name1)).getText().toString());
        // After one hand the game is still marked on, so it can go on through the dialog below.
        assertEquals(1, Preferences.getInstance().getHandsCompleted());
        assertTrue(Preferences.getInstance().isGameOn());

        app.click(scores, R.id.scores_ok);
        Dialog next = AppDriver.dialog();
        assertTrue(next instanceof TwoButtonDialog);
        app.click(next, R.id.yes_exitDialog);
        HandPanel human = table.awaitHumanTurn(false);
        // awaitHumanTurn(false) returns the human seat at its turn before it draws, and ten cards
        // is the fresh deal.
        assertEquals(10, (int) table.onGlThread(human::getHandCount));

        // a won game keeps the lower of its score and the best score, as the ranking counts scores
        Preferences.getInstance().setBestScore(30);
        app.game.getGameData().scores.set(0, 45);
        ((GameFragment) app.top()).setControls(true, true);
        // 45 is above 30, so the stored best stays 30 after setControls runs.
        assertEquals(30, Preferences.getInstance().getBestScore());
        app.finish();
    }

    @Test
    public void resumedGameAtPhaseTenEndsOnTheGameOverScreenAndCountsInTheStats() throws Exception {
        // Written before AppDriver starts the app, so Continue resumes four players on phase 10
        // with speed state 2 and scores 40 to 43 (40 + i for seats 0 to 3).
        Preferences saved = Preferences.getInstance();
        saved.setGameOn(true);
        saved.setPlayerCount(4);
        saved.setSpeedState(2);
        for (int i = 0; i < 4; i++) {
            saved.setPlayerPhase(i, 10);
            saved.setPlayerScore(i, 40 + i);
        }
        AppDriver app = new AppDriver();
        app.click(R.id.computer);
        app.click(R.id.continueGame);

        ScoresDialog scores = app.playHand(app.table());
        app.click(scores, R.id.scores_ok);
        assertTrue(app.top() instanceof GameOverFragment);
        assertTrue(!Preferences.getInstance().isGameOn());
        // Joins the first and fourth ranking lines with a bar, so one assertion checks both and
        // shows the joined text as its message.
        String ranking = ((TextView) app.activity.findViewById(R.id.name1_gameOver)).getText() + "|"
                + ((TextView) app.activity.findViewById(R.id.name4_gameOver)).getText();
        assertTrue(ranking, ranking.startsWith("1. ") && ranking.contains("|4. "));

        app.click(R.id.home_gameOver);
        assertTrue(app.top() instanceof HomeFragment);
        app.click(R.id.stats);
        Dialog stats = AppDriver.dialog();
        assertTrue(stats instanceof PlayerStatsDialog);
        // The computer-games total ends in /1, so this finished game is counted.
        assertTrue(((TextView) stats.findViewById(R.id.totalWonComputer)).getText().toString().endsWith("/1"));
        app.finish();
    }
}
