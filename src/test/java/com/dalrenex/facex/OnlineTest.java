/*
 * Drives the app through online play: signing in from the home screen, quick match with and
 * without a game server answering, and the friends-list invite share. Each test builds an
 * AppDriver with the remote-config map {"asi": "2"} where it needs server 2, clicks views, and
 * waits on the top fragment or the latest dialog. It then reads the results back from two
 * databases: the default instance holds the per-user "ps" and "U" entries, and server 2's app
 * holds the match data under "G". Every test ends with app.finish().
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrenex.facex.Wheel.WheelView;
import com.dalrenex.facex.game.TableHost;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.cards.ConfigManager;
import app.cards.Preferences;
import app.dialogs.QuickMatchRetryDialog;
import app.dialogs.ScoresDialog;
import app.fragments.HomeFragment;
import app.fragments.MultiPlayerFragment;
import fragments.GameOverFragment;
import server.GameServer;

/** Online play against the stand-ins of the token server and the game server (server ids "2" from remote config). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Test
    public void multiplayerFromHomeSignsInAnonymouslySignsInToTheGameServerAndOpensTheMultiplayerScreen() throws Exception {
        // no network at the start, so the splash leaves the user signed out
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so that it can be put back after the signed-out start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is cleared before AppDriver starts the activity, so the splash runs with no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        // The login state is checked as 0 here and as 4 once the multiplayer screen is open, so
        // the click is what moves it.
        assertEquals(0, ConfigManager.getInstance().getLoginState(app.activity.getCurrentUser()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.activity.findViewById(R.id.multiplayer).performClick();
        // The progress dialog is checked before the await, while sign-in is still running and it
        // is showing.
        Dialog progress = AppDriver.dialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        app.await(() -> app.top() instanceof MultiPlayerFragment);
        assertEquals(4, ConfigManager.getInstance().getLoginState(app.activity.getCurrentUser()));
        // server 2's app, made from the token server's answer, is signed in as the same user
        assertNotNull(Preferences.getInstance().getAppInfo("2"));
        // The uid on server 2's FirebaseApp must equal the default app's uid, so one anonymous
        // user spans both apps.
        assertEquals(app.activity.getCurrentUserId(), FirebaseAuth.getInstance(FirebaseApp.getInstance("2")).getCurrentUser().getUid());
        app.finish();
    }

    @Test
    public void quickMatchRetriesAfterTheWaitSeatsWithComputerPlayersLeavesAndPlaysOnlineToTheGameOverScreen() throws Exception {
        Preferences.getInstance().setSpeedState(2);
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        String uid = app.activity.getCurrentUserId();
        // Match data under "G" is read from server 2's database, while "ps" is read from the
        // default instance.
        DatabaseReference server = FirebaseDatabase.getInstance(FirebaseApp.getInstance("2")).getReference();

        // with no game server answering, the wheels spin until the retry dialog after the waiting time
        GameServer.stop();
        app.click(R.id.multiplayer);
        app.await(() -> app.activity.findViewById(R.id.wheel_opponent_1) != null);
        WheelView wheel = app.activity.findViewById(R.id.wheel_opponent_1);
        // 61,000 ms runs past the waiting time, so the retry dialog has appeared before the
        // asserts.
        app.idle(61_000);
        assertEquals(app.activity.getString(R.string.searching), ((TextView) app.activity.findViewById(R.id.opponent_1_Name_quickGame)).getText().toString());
        // the wheel turned on from item 1 by its spin of 240 to 289 items
        Field position = WheelView.class.getDeclaredField("position");
        position.setAccessible(true);
        assertTrue((float) position.get(wheel) >= 241);
        Dialog retry = AppDriver.dialog();
        assertTrue(retry instanceof QuickMatchRetryDialog && retry.isShowing());
        app.click(retry, R.id.no_quickMatchRetryDialog);
        assertTrue(app.top() instanceof HomeFragment);

        // the game server seats the player with three computer players, played on this device; leaving ends the match
        GameServer.start();
        app.click(R.id.multiplayer);
        app.table();
        Map<?, ?> match = (Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("ps").child(uid));
        // The five fields are joined into one string so a single assert checks them all. Seat "p1"
        // and count 4 are the player plus three computer players.
        assertEquals("p1 4 false true Alex", match.get("w") + " " + match.get("count") + " " + match.get("flag1") + " " + match.get("flag2") + " " + match.get("n2"));
        app.activity.onBackPressed();
        // The idle of 300 ms lets the exit dialog open before its Yes button is clicked.
        app.idle(300);
        app.click(AppDriver.dialog(), R.id.yes_exitDialog);
        app.await(() -> app.top() instanceof HomeFragment);
        // Once leaving is confirmed, the seat's "s" entry reads 3. The database returns whole
        // numbers as Long, hence 3L.
        assertEquals(3L, app.read(server.child("G").child((String) match.get("id")).child("O/P/p1/s")));

        // a match played out: the moves go through G/<gid>/M/<hand>/<round> in order, the hand ends with
        // scores, and a hand at phase ten ends on the game over screen with the online results
        app.click(R.id.multiplayer);
        TableHost table = app.table();
        Object game = ((Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("ps").child(uid))).get("id");
        ScoresDialog scores = app.playHand(table);
        List<?> moves = (List<?>) app.read(server.child("G").child((String) game).child("M/0"));
        // Firebase reads integer-keyed children as a List and fills gaps with null, so "no nulls"
        // means no round index was skipped.
        assertTrue(moves.size() > 4 && !moves.contains(null));
        // Every player's phase is set to 10 before the scores dialog closes, which makes the next
        // hand the last one.
        Collections.fill(app.game.getGameData().phases, 10);
        app.click(scores, R.id.scores_ok);
        app.click(app.playHand(table), R.id.scores_ok);
        app.await(() -> app.top() instanceof GameOverFragment);
        StringBuilder ranking = new StringBuilder();
        // Each name is followed by '|', so a contains check on "Me (…)|" matches a whole entry and
        // not part of a longer name.
        for (int id : new int[]{R.id.name1_gameOver, R.id.name2_gameOver, R.id.name3_gameOver, R.id.name4_gameOver}) {
            ranking.append(((TextView) app.activity.findViewById(id)).getText()).append('|');
        }
        // ranked by phase first: the player, who never laid a phase, can't be first
        assertTrue(ranking.toString(), ranking.toString().contains("Me (" + app.activity.getString(R.string.you) + ")|")
                && ranking.toString().contains("Alex") && ranking.toString().startsWith("1. ") && !ranking.toString().startsWith("1. Me"));
        app.finish();
    }

    @Test
    public void friendsListDialogShowsTheSignInPromptAndSharesTheInviteLink() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.friendListToggle_home);
        // The dialog sits in the home fragment's child fragment manager under the tag
        // "homeInviteDialog", so it is looked up through the home fragment.
        View pages = app.activity.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager()
                .findFragmentByTag("homeInviteDialog").requireView();
        app.await(() -> pages.findViewById(R.id.logInParent_friendList) != null);
        assertEquals(View.VISIBLE, pages.findViewById(R.id.logInParent_friendList).getVisibility());
        // Clicking the invite tab moves the pager to page 1.
        pages.findViewById(R.id.inviteList).performClick();
        app.idle(300);
        ViewPager2 pager = pages.findViewById(R.id.viewPager_friendList);
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager2's child 0 is its internal RecyclerView, and adapter position 1 there is the
        // invite page.
        View invite = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_friendsList).getVisibility());
        invite.findViewById(R.id.genericShare).performClick();
        // The share starts a chooser; the send intent it wraps is carried in EXTRA_INTENT, and its
        // EXTRA_TEXT holds the invite link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://invite.example/share", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        app.finish();
    }
}
