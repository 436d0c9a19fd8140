package com.dalrenex.facex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.game.MainGame;
import com.dalrenex.facex.game.TableHost;
import com.dalrenex.facex.service.HurrayFirebaseMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.ai.HandPanel;
import app.dialogs.ScoresDialog;
import app.fragments.GameFragment;
import app.fragments.GameRoomFragment;
import app.fragments.HomeFragment;
import app.fragments.MultiPlayerFragment;
import screens.GameScreen;
import server.GameServer;
import server.TokenServer;

/**
 * Runs the app as a user would: the launcher activity of the manifest, started in Robolectric,
 * with the main looper and the clock moved on while the game's own threads run in real time.
 */
public final class AppDriver {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public MainGame game;

    public AppDriver() throws Exception {
        this(new HashMap<>());
    }

    /**
     * Launches the manifest's launcher activity, with these values published in remote config, and
     * waits for the home screen (splash, sign-in).
     */
    public AppDriver(Map<String, Object> remoteConfig) throws Exception {
        this(remoteConfig, true, null, HomeFragment.class);
    }

    /** Launches the app as above, and waits for that screen instead of the home screen. */
    public AppDriver(Map<String, Object> remoteConfig, Class<? extends Fragment> screen) throws Exception {
        this(remoteConfig, true, null, screen);
    }

    /**
     * Another device: the app installed afresh, once the first one is finished, and opened with the
     * intent. The servers' data stays; the device's sign-in and stored data are new.
     */
    public AppDriver(Map<String, Object> remoteConfig, Intent launch) throws Exception {
        this(remoteConfig, false, launch, HomeFragment.class);
    }

    private AppDriver(Map<String, Object> remoteConfig, boolean install, Intent launch, Class<? extends Fragment> screen) throws Exception {
        FirebaseRemoteConfig.publish(remoteConfig);
        // a fresh install: no Firebase app, signed-in user or data kept from an earlier test
        for (Class<?> type : install ? new Class<?>[]{FirebaseApp.class, FirebaseAuth.class, FirebaseDatabase.class}
                : launch != null ? new Class<?>[]{FirebaseApp.class, FirebaseAuth.class} : new Class<?>[0]) {
            Field instances = type.getDeclaredField(type == FirebaseApp.class ? "APPS" : "INSTANCES");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
        }
        for (String file : launch != null ? new String[]{"hurray", "firebase_auth"} : new String[0]) {
            RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit().clear().commit();
        }
        if (install) {
            // the game's servers, beside the app: the token server and the game server over the fresh database
            TokenServer.start();
            GameServer.start();
        }
        if (launch == null) {
            launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        await(() -> screen.isInstance(top()));
    }

    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Closes the app and starts it again, with the signed-in user and the data it had. */
    public AppDriver restart() throws Exception {
        finish();
        return new AppDriver(new HashMap<>(), false, null, HomeFragment.class);
    }

    /** Delivers a push message as the platform does: the messaging service started with the message as extras. */
    public static void push(String... keysAndValues) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), HurrayFirebaseMessagingService.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(HurrayFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** The value stored at that path of the database, as a single-value listener reads it. */
    public Object read(String path) throws InterruptedException {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(100);
        return value.get();
    }

    public Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screenHolder);
    }

    public void idle(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Moves time on until the condition holds, in at most two minutes. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the view with that id on the current screen, or in the given dialog. */
    public void click(int id) throws InterruptedException {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        idle(300);
    }

    /** The dialog on top: the latest shown that still shows (a sign-in progress may come and go over it), else the latest. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return ShadowDialog.getLatestDialog();
    }

    public void click(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        idle(300);
    }

    /** Clicks the row at that position of a RecyclerView once it is laid out, or the row's view of that id. */
    public void clickRow(RecyclerView list, int position, int childId) throws InterruptedException {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        idle(300);
    }

    /** The table of the game screen, or of the online game in the multiplayer screen, once its hand is dealt. */
    public TableHost table() throws Exception {
        await(() -> gameHost() != null);
        Field field = gameHost().getClass().getDeclaredField("gameView");
        field.setAccessible(true);
        game = (MainGame) field.get(gameHost());
        await(() -> game.getScreen() instanceof GameScreen);
        return new TableHost(game);
    }

    private Fragment gameHost() {
        if (top() instanceof MultiPlayerFragment) {
            for (Fragment child : top().getChildFragmentManager().getFragments()) {
                if (child instanceof GameRoomFragment && child.getView() != null) return child;
            }
        }
        return top() instanceof GameFragment ? top() : null;
    }

    /** The value stored at the reference, as Firebase gives it (a Map, String, Long...). */
    public Object read(DatabaseReference reference) throws InterruptedException {
        Object[] value = {this};
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> value[0] != this);
        return value[0];
    }

    /**
     * Plays the human seat (draw from the deck, discard) while the computer players play theirs,
     * until the hand ends and the scores dialog shows.
     */
    public ScoresDialog playHand(TableHost table) throws Exception {
        long end = System.currentTimeMillis() + 240_000;
        while (!(dialog() instanceof ScoresDialog && dialog().isShowing())) {
            assertTrue("the hand never ended", System.currentTimeMillis() < end);
            HandPanel human = table.onGlThread(() -> table.find(HandPanel.class));
            if (table.onGlThread(() -> human.isActive() && !human.isFinished())) {
                table.playHumanTurn(human);
            }
            idle(100);
        }
        return (ScoresDialog) dialog();
    }
}
