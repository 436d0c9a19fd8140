/*
 * Sends push data into the app through AppDriver.push and checks each kind of message. Invites of
 * type "1" go into the challenge list, challenges of type "2" show the banner, and
 * "gcm.notification" keys become a system notification. A new FCM token is kept in Preferences and
 * written to "T/<uid>". The second test shows the token is stored at splash time, before any user
 * exists, and is sent only once sign-in reaches the home screen.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.service.HurrayFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;

import app.cards.Preferences;
import app.fragments.HomeFragment;
import app.fragments.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void invitesChallengesNotificationsAndNewTokensReachTheAppAndIncompleteInvitesAreDropped() throws Exception {
        AppDriver app = new AppDriver();
        RecyclerView invites = app.activity.findViewById(R.id.challengeList);
        AppDriver.push("type", "1", "roomId", "r1", "sName", "Ann Lee", "sAvatar", "1", "entryFee", "500");
        // This invite has no entryFee, and the list count of 1 shows it is dropped.
        AppDriver.push("type", "1", "roomId", "r2", "sName", "Ann Lee", "sAvatar", "1");
        app.idle(300);
        assertEquals(1, invites.getAdapter().getItemCount());

        AppDriver.push("type", "2", "sId", "u9", "sName", "Bob", "sAvatar", "2");
        app.idle(300);
        View banner = app.activity.findViewById(R.id.friendChallengeParent);
        assertTrue(banner.isShown());
        // The banner text must begin with the sender's name followed by a space.
        assertTrue(((TextView) banner.findViewById(R.id.message_friendChallenge)).getText().toString().startsWith("Bob "));

        AppDriver.push("gcm.notification.title", "News", "gcm.notification.body", "Five new phases");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification news = notifications.getAllNotifications().get(0);
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Five new phases", news.extras.getString(Notification.EXTRA_TEXT));

        // the synced flag waits for the write to T
        Robolectric.setupService(HurrayFirebaseMessagingService.class).onNewToken("token-2");
        // The new token is stored at once, but the registered flag stays false until app.read sees
        // it under "T".
        assertEquals("token-2", Preferences.getInstance().getFcmId());
        assertFalse(Preferences.getInstance().isGcmIdRegistered());
        assertEquals("token-2", app.read("T/" + app.activity.getCurrentUserId()));
        assertTrue(Preferences.getInstance().isGcmIdRegistered());

        // with the app closed, an invite becomes a notification that opens the app on it
        app.finish();
        AppDriver.push("type", "1", "roomId", "r3", "sName", "Cy", "sAvatar", "1", "entryFee", "700");
        // The count reaches 2 because the news notification is still posted.
        app.await(() -> notifications.size() == 2);
        Notification invite = notifications.getAllNotifications().stream().filter(n -> n != news).findFirst().get();
        Intent open = shadowOf(invite.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals("r3", open.getStringExtra("roomId"));
        // The entryFee arrives as the string "700" and reaches the opening intent as the long 700.
        assertEquals(700L, open.getLongExtra("entryFee", 0));
        // The news notification also opens the app, but with no room in its intent.
        assertNull(shadowOf(news.contentIntent).getSavedIntent().getStringExtra("roomId"));
    }

    @Test
    public void theTokenIsKeptAtStartAndSentToTOnceSignedIn() throws Exception {
        // Starting at SplashFragment with an empty config lets the test see the state before
        // sign-in.
        AppDriver app = new AppDriver(new HashMap<>(), SplashFragment.class);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertNull(app.activity.getCurrentUser());
        assertEquals(token, Preferences.getInstance().getFcmId());
        assertFalse(Preferences.getInstance().isGcmIdRegistered());
        app.await(() -> app.top() instanceof HomeFragment);
        assertEquals(token, app.read("T/" + app.activity.getCurrentUserId()));
        assertTrue(Preferences.getInstance().isGcmIdRegistered());
        app.finish();
    }
}
