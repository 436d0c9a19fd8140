/*
 * Drives the home menus through AppDriver: the rating, review and share dialogs, the settings page
 * with its privacy link, the exit screen with its other-apps section, and the help and friend-list
 * pager pages after the activity is recreated. The tests inspect the intents the app starts and
 * the Preferences flags it sets. Each test finishes its own app.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.cards.Preferences;
import app.dialogs.RatingDialog;
import app.dialogs.ReviewDialog;
import app.dialogs.ShareDialog;
import app.fragments.AboutFragment;
import app.fragments.ExitFragment;
import app.fragments.FriendsListFragment;
import app.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Pops the next started intent, or returns null if nothing has started since the last call.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rateBelowOneStaysOpenOneToThreeClosesFourOrMoreOpensTheStoreAndReviewAndShareShare() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.rate);
        Dialog rating = AppDriver.dialog();
        assertTrue(rating instanceof RatingDialog);
        // With no stars set, confirming leaves the dialog open.
        app.click(rating, R.id.sure_ratingDialog);
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        app.click(rating, R.id.sure_ratingDialog);
        assertFalse(rating.isShowing());
        assertFalse(Preferences.getInstance().isRated());
        assertEquals(null, started());
        app.click(R.id.rate);
        rating = AppDriver.dialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        app.click(rating, R.id.sure_ratingDialog);
        assertTrue(Preferences.getInstance().isRated());
        assertEquals("market://details?id=com.dalrenex.facex", started().getDataString());

        // Here the share button brings up the review dialog. Love it closes the dialog, marks the
        // app shared and sends an ACTION_SEND intent.
        app.click(R.id.share);
        Dialog review = AppDriver.dialog();
        assertTrue(review instanceof ReviewDialog);
        app.click(review, R.id.loveIt_reviewDialog);
        assertFalse(review.isShowing());
        assertTrue(Preferences.getInstance().isShared());
        assertEquals(Intent.ACTION_SEND, started().getAction());

        // After going through the computer button, share brings up the share dialog, which wraps
        // its send intent in a chooser.
        app.click(R.id.computer);
        app.click(R.id.share);
        Dialog share = AppDriver.dialog();
        assertTrue(share instanceof ShareDialog);
        app.click(share, R.id.share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT, and that intent's text must
        // contain the game's link.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://cardgame.example/"));
        app.finish();
    }

    @Test
    public void aboutWithThePrivacyLinkAndTheExitScreenWithOtherAppsAndExit() throws Exception {
        // Remote config turns show_ads on for this run, and the exit screen is expected to show
        // its other-apps section.
        AppDriver app = new AppDriver(Collections.singletonMap("show_ads", true));
        app.click(R.id.setting);
        app.click(AppDriver.dialog(), R.id.aboutUsParent);
        assertTrue(app.top() instanceof AboutFragment);
        app.click(R.id.privacyLink);
        assertEquals("https://privacy.example/policy/", started().getDataString());
        // Back from the about page returns home, and back from home opens the exit screen instead
        // of closing the app.
        app.activity.onBackPressed();
        app.idle(300);
        assertTrue(app.top() instanceof HomeFragment);

        app.activity.onBackPressed();
        app.idle(300);
        assertTrue(app.top() instanceof ExitFragment);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.othergames_layout).getVisibility());
        app.click(R.id.other_image);
        assertTrue(started().getDataString().startsWith("https://play.google.com/store/"));
        // No returns home. After another back press, the exit button finishes the activity.
        app.click(R.id.no_exitScreen);
        assertTrue(app.top() instanceof HomeFragment);
        app.activity.onBackPressed();
        app.idle(300);
        app.click(R.id.exit_exitScreen);
        assertTrue(app.activity.isFinishing());
        app.finish();
    }

    @Test
    public void helpAndFriendListPagesShowTheirContentAfterTheScreenTurns() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.help);
        // Recreating the activity checks that the help pager restores its pages. The first page,
        // with state 0, must show its about section, hide the rules and have non-empty help text.
        app.controller.recreate();
        app.idle(300);
        View page = page(app, app.fragments.HowToPlayFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.about_frag).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rules_frag).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.help)).length() > 0);
        app.click(AppDriver.dialog(), R.id.close_htp);

        // controller.get() is used because recreate makes a new activity instance, while
        // app.activity still points to the one built at launch.
        app.controller.get().findViewById(R.id.friendListToggle_home).performClick();
        app.idle(300);
        app.controller.recreate();
        app.idle(300);
        page = page(app, FriendsListFragment.class);
        // The friend-list page shows its log-in section and hides both the invite button and the
        // loading view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.logInParent_friendList).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.invite_friendsList).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_friendsList).getVisibility());
        app.finish();
    }

    /** The view of the first page of that type in the recreated activity's pager dialog. */
    private static View page(AppDriver app, Class<? extends Fragment> type) {
        // Searches the current activity's fragments for the first one of that type whose state
        // argument is 0, and fails the test if none matches.
        for (Fragment page : app.controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.requireArguments().getInt("state") == 0) return page.requireView();
        }
        throw new AssertionError("no page");
    }
}
