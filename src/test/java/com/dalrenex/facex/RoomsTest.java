/*
 * Covers private rooms: hosting, joining by code, invites from the list and the banner, and
 * opening a shared room link. The other devices appear only as their writes to "R/<room>", made by
 * seat and push. The app's writes are checked under "R", "ps" and "SM", and the host dialog's
 * message and buttons show who has joined. hostDialog and refused wait for the screen that each
 * flow ends on before reading it.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.service.HurrayFirebaseMessagingService;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.cards.Preferences;
import app.dialogs.ChallengedDialog;
import app.dialogs.HostRoomDialog;
import app.dialogs.MessageDialog;
import app.dialogs.SavedRoomDialog;
import app.fragments.ChallengeRoomFragment;
import app.fragments.GameRoomFragment;
import app.fragments.HomeFragment;

/**
 * Private rooms, challenges and invites. The other players' devices are stood in for by the writes their
 * app makes to the shared database (as MatchController does for them); the game server stand-in answers both.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * This uid is written into room seats, "T" and "SM" as the other device's user.
     */
    private static final String FRIEND = "friendDevice0000000000000001";

    /** Seats a user in the room as MatchController.joinRoom (seat 1: createRoomNode) does on that user's device. */
    private static void seat(String room, int seat, String uid, String name) {
        // For seat 2 the map holds p2, p2n, p2a, p2s, c2 and v2. Seat 1 adds the room-level keys
        // c, b and s.
        Map<String, Object> player = new HashMap<>();
        player.put("p" + seat, uid);
        player.put("p" + seat + "n", name);
        player.put("p" + seat + "a", "5");
        player.put("p" + seat + "s", "2");
        player.put("c" + seat, "DE");
        player.put("v" + seat, 33);
        if (seat == 1) {
            player.put("c", uid);
            player.put("b", 1);
            player.put("s", 0);
        }
        // updateChildren merges the keys into the room, so seats written earlier stay in place.
        FirebaseDatabase.getInstance().getReference("R").child(room).updateChildren(player);
    }

    private static HostRoomDialog hostDialog(AppDriver app) throws InterruptedException {
        // Both the type and isShowing are checked, so an older dialog still returned by dialog()
        // is not taken.
        app.await(() -> AppDriver.dialog() instanceof HostRoomDialog && AppDriver.dialog().isShowing());
        return (HostRoomDialog) AppDriver.dialog();
    }

    @Test
    public void hostedRoomShowsWhoJoinedAndStartOpensTheGameForAllSeats() throws Exception {
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        String uid = app.activity.getCurrentUserId();
        app.click(R.id.friends);
        app.click(R.id.createRoom_challengeFragment);
        HostRoomDialog host = hostDialog(app);
        String room = ((TextView) host.findViewById(R.id.roomId_hostDialog)).getText().toString();
        assertEquals(uid, app.read(FirebaseDatabase.getInstance().getReference("R").child(room).child("p1")));
        // Start stays hidden while the host is the only player seated.
        assertEquals(View.GONE, host.findViewById(R.id.startGame_hostDialog).getVisibility());

        // back leaves the room, which is kept; declining it when creating again deletes it
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.await(() -> app.top() instanceof ChallengeRoomFragment);
        assertEquals(room, Preferences.getInstance().getSavedRoom());
        app.click(R.id.createRoom_challengeFragment);
        Dialog saved = AppDriver.dialog();
        assertTrue(saved instanceof SavedRoomDialog);
        app.click(saved, R.id.no_savedRoomDialog);
        host = hostDialog(app);
        // Declining the saved room deletes its node, so the read returns null. The code shown
        // afterwards belongs to the newly made room.
        assertNull(app.read(FirebaseDatabase.getInstance().getReference("R").child(room)));
        room = ((TextView) host.findViewById(R.id.roomId_hostDialog)).getText().toString();

        // a friend's device joins: two players and Start; Start opens the game for both seats
        seat(room, 2, FRIEND, "Bo Lee");
        app.idle(300);
        // The two-player message confirms that the host dialog picked up seat 2.
        assertEquals(app.activity.getString(R.string.roomMsg2P), ((TextView) host.findViewById(R.id.message_hostDialog)).getText().toString());
        app.click(host, R.id.startGame_hostDialog);
        app.table();
        Map<?, ?> mine = (Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("ps").child(uid));
        Map<?, ?> friend = (Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("ps").child(FRIEND));
        assertEquals(mine.get("id"), friend.get("id"));
        // The fields are joined for one assert: the host sits in p1, the friend in p2, and the
        // friend's entry counts 2 players.
        assertEquals("p1 p2 2 Bo Lee", mine.get("w") + " " + friend.get("w") + " " + friend.get("count") + " " + friend.get("n2"));
        app.finish();
    }

    /**
     * Goes to the join menu, enters the code and presses join; the caller then waits for the
     * result.
     */
    private static void joinByCode(AppDriver app, String code) throws InterruptedException {
        app.click(R.id.friends);
        app.click(R.id.joinMenu_challengeFragment);
        ((TextView) app.activity.findViewById(R.id.enterRoomId_challengeFragment)).setText(code);
        app.click(R.id.joinRoom_challengeFragment);
    }

    /**
     * After a refusal the app returns home, and the reason is read from the custom toast view's
     * text.
     */
    private static String refused(AppDriver app) throws InterruptedException {
        app.await(() -> app.top() instanceof HomeFragment);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    @Test
    public void joiningByCodeRefusesAWrongOrFullCodeAndWaitsInTheRoomUntilItsHostStartsIt() throws Exception {
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        String uid = app.activity.getCurrentUserId();
        // a friend's device hosts room 12345678; room 87654321 is full
        seat("12345678", 1, FRIEND, "Bo Lee");
        // All four seats are filled, so joining this room must be refused as full.
        for (int seat = 1; seat <= 4; seat++) {
            seat("87654321", seat, FRIEND + seat, "Player " + seat);
        }
        // No room node exists for this code, and the app answers it with the same text as a
        // started game.
        joinByCode(app, "11112222");
        assertEquals("Game Already started", refused(app));
        joinByCode(app, "87654321");
        assertEquals("Room full", refused(app));

        joinByCode(app, "12345678");
        app.await(() -> AppDriver.dialog() instanceof MessageDialog && AppDriver.dialog().isShowing());
        assertEquals(app.activity.getString(R.string.waitingToStartMsg), ((TextView) AppDriver.dialog().findViewById(R.id.text_messageDialog)).getText().toString());
        assertEquals(uid, app.read(FirebaseDatabase.getInstance().getReference("R/12345678/p2")));
        // the host starts the room on its device (MatchController.startMatch) while this app is in the
        // background with its state saved; the start handed to the game view then begins the game on return
        GameRoomFragment game = (GameRoomFragment) app.top().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameRoomFragment).findFirst().get();
        // The app is sent to the background and its state saved, so the host's start arrives while
        // it is not resumed.
        app.controller.pause().stop().saveInstanceState(new Bundle());
        // Setting "s" to 2 is the write the host makes on start.
        FirebaseDatabase.getInstance().getReference("R/12345678/s").setValue(2);
        app.idle(2000);
        // The "ps" entry is already written while the app is in the background.
        assertTrue(app.read("ps/" + uid) instanceof Map);
        // Calling startMatch directly hands the start to the game view, which then begins the game
        // when the app resumes.
        game.startMatch();
        app.controller.restart().resume();
        app.table();
        assertEquals("p2", ((Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("ps").child(uid))).get("w"));
        app.finish();
    }

    /** A push message reaching this device, as Firebase Cloud Messaging starts the app's messaging service with it. */
    private static void push(String... data) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), HurrayFirebaseMessagingService.class);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // The service is created and started with the intent (flags 0, start id 1), the same path
        // as a delivered message.
        Robolectric.buildService(HurrayFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void invitesArriveInTheListASwipedOneIsRemovedAnAcceptedOneJoinsAndAChallengeGoesOutToTheFriend() throws Exception {
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        String uid = app.activity.getCurrentUserId();
        // the friend's device hosts two rooms and invites this user to both
        seat("23456789", 1, FRIEND, "Bo Lee");
        seat("34567890", 1, FRIEND, "Bo Lee");
        push("type", "1", "roomId", "23456789", "sName", "Bo Lee", "sAvatar", "5", "entryFee", "100");
        push("type", "1", "roomId", "34567890", "sName", "Bo Lee", "sAvatar", "5", "entryFee", "100");
        RecyclerView invites = app.activity.findViewById(R.id.challengeList);
        // Both invites are listed, and neither lacks a field.
        assertEquals(2, invites.getAdapter().getItemCount());
        swipeLeft(app, invites, 1);
        assertEquals(1, invites.getAdapter().getItemCount());
        // The row left after the swipe is the first room's invite, as the join check on
        // "R/23456789" confirms.
        app.clickRow(invites, 0, R.id.accept_friendChallenge);
        app.await(() -> AppDriver.dialog() instanceof MessageDialog && AppDriver.dialog().isShowing());
        assertEquals(uid, app.read(FirebaseDatabase.getInstance().getReference("R/23456789/p2")));
        app.activity.onBackPressed();
        app.await(() -> app.top() instanceof HomeFragment);

        // the friend comes online: the banner's Challenge makes a room and sends the invite to SM/<friend>
        FirebaseDatabase.getInstance().getReference("T").child(FRIEND).setValue("friendToken");
        push("type", "2", "sId", FRIEND, "sName", "Bo Lee", "sAvatar", "5");
        View banner = app.activity.findViewById(R.id.friendChallengeParent);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.accept_friendChallenge).performClick();
        HostRoomDialog host = hostDialog(app);
        String room = ((TextView) host.findViewById(R.id.roomId_hostDialog)).getText().toString();
        app.idle(300);
        Map<?, ?> sent = (Map<?, ?>) app.read(FirebaseDatabase.getInstance().getReference("SM").child(FRIEND));
        assertEquals(1, sent.size());
        Map<?, ?> invite = (Map<?, ?>) sent.values().iterator().next();
        // Five fields in one assert: the sender uid, the room code, fee 100, t = 1 and the
        // friend's token.
        assertEquals(uid + " " + room + " 100 1 friendToken", invite.get("s") + " " + invite.get("r") + " " + invite.get("f") + " " + invite.get("t") + " " + invite.get("rc"));
        // the friend accepts on its device and joins the same room
        seat(room, 2, FRIEND, "Bo Lee");
        app.idle(300);
        assertEquals(app.activity.getString(R.string.roomMsg2P), ((TextView) host.findViewById(R.id.message_hostDialog)).getText().toString());
        app.finish();
    }

    /** A finger drags the row from its right side to the left edge. */
    private static void swipeLeft(AppDriver app, RecyclerView list, int position) throws InterruptedException {
        // The list is laid out at 1080 px wide, so rows have positions before view holders and
        // their geometry are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1000, y, 0));
        // There are 50 moves, from x = 980 down to 0 in steps of 20, each stamped 1000 − x ms
        // after the down. For example, x = 980 is at +20 ms and x = 0 at +1000 ms.
        for (int x = 980; x >= 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + (1000 - x), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 0, y, 0));
        // The idle of 1000 ms lets the swipe animation finish and the row be removed before the
        // count is checked.
        app.idle(1000);
    }

    @Test
    public void aSharedRoomLinkOpensTheRoomCodeDialogOnTheFriendsDeviceWhichJoinsTheRoom() throws Exception {
        AppDriver app = new AppDriver(Collections.singletonMap("asi", "2"));
        String uid = app.activity.getCurrentUserId();
        app.click(R.id.friends);
        app.click(R.id.createRoom_challengeFragment);
        HostRoomDialog host = hostDialog(app);
        String room = ((TextView) host.findViewById(R.id.roomId_hostDialog)).getText().toString();
        app.click(host, R.id.share_hostDialog);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The room link is taken from the wrapped send intent's text.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The host app is finished before the friend's app is started.
        app.finish();

        // the friend opens the link on its device: the room-code dialog shows the room and its fee
        AppDriver friend = new AppDriver(Collections.singletonMap("asi", "2"), new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        friend.await(() -> AppDriver.dialog() instanceof ChallengedDialog && AppDriver.dialog().isShowing());
        Dialog code = AppDriver.dialog();
        assertEquals(room, ((TextView) code.findViewById(R.id.challengeRoomId_challengedDialog)).getText().toString());
        // The challenge message must show the room's fee of 100.
        assertTrue(((TextView) code.findViewById(R.id.challengeMsg_challengedDialog)).getText().toString().contains("100"));
        friend.click(code, R.id.accept_challengedDialog);
        friend.await(() -> AppDriver.dialog() instanceof MessageDialog && AppDriver.dialog().isShowing());
        // Both reads come from the one shared database: p1 is the host's uid and p2 is the
        // friend's current uid.
        assertEquals(uid + " " + friend.activity.getCurrentUserId(), friend.read(FirebaseDatabase.getInstance().getReference("R").child(room).child("p1"))
                + " " + friend.read(FirebaseDatabase.getInstance().getReference("R").child(room).child("p2")));
        friend.finish();
    }
}
