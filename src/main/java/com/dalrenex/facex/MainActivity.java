package com.dalrenex.facex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.dalrenex.facex.game.GameSnapshot;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;

import app.cards.AdCloseListener;
import util.ConfigCallback;
import app.cards.ConfigManager;
import app.cards.CsvDataLoader;
import util.FriendListener;
import app.cards.GameCallback;
import app.cards.ImageLoader;
import app.cards.LoadingProgressListener;
import app.cards.PlayerEntry;
import app.cards.Preferences;
import app.cards.FirebaseSession;
import app.cards.ServerTimeSync;
import app.cards.RoomInvite;
import app.cards.ShareCallback;
import app.cards.ShareUtils;
import app.cards.SoundManager;
import app.cards.ToastHelper;
import app.cards.Tracker;
import app.cards.TypefaceCache;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.InviteAdapter;

import app.dialogs.ChallengedDialog;
import app.dialogs.HowToPlayDialog;
import app.dialogs.LocalRulesDialog;
import app.dialogs.LoginBlockedDialog;
import app.dialogs.MessageDialog;
import app.dialogs.PlayerStatsDialog;
import app.dialogs.RatingDialog;
import app.dialogs.ReviewDialog;
import app.dialogs.SavedRoomDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.ShareDialog;
import app.dialogs.TwoButtonDialog;

import app.fragments.ChallengeRoomFragment;
import app.fragments.ExitFragment;
import app.fragments.GameFragment;
import fragments.GameOverFragment;
import app.fragments.HomeFragment;
import app.fragments.MultiPlayerFragment;
import app.fragments.ScreenNavigator;
import app.fragments.SinglePlayerFragment;
import app.fragments.SinglePlayerSetupFragment;
import app.fragments.SplashFragment;

import app.models.LevelConfig;
import models.ChallengeRequest;
import app.models.ModeStats;
import app.models.UserProfile;
import app.models.PlayerStats;

import network.HttpClient;
import network.TokenCallback;

import tasks.LoadDataTask;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements com.badlogic.gdx.backends.android.AndroidFragmentApplication.Callbacks
{
    /**
     * Sign-in progress dialog; showProgress replaces any earlier one, and dismissProgress closes
     * it and sets the field back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Root of the Realtime Database, taken in onCreate; the reads and writes below reach children
     * such as "U", "S", "T", "SM", "R" and "Cnf" from here.
     */
    private DatabaseReference database;
    private FirebaseAuth auth;
    /**
     * Stays null if FirebaseAnalytics.getInstance throws in onCreate; the two logging methods
     * check for that and then drop the event.
     */
    private FirebaseAnalytics analytics;
    /**
     * Remote Config instance; onCreate registers defaults before the first fetch, and
     * ConfigFetchListener reads confVersion, asi, show_ads and min_supported_version from it.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    /**
     * Outer game listener set through setGameEventListener. GameEventHandler forwards login
     * results to it, and while it is null the whole post-login sequence in onCompleted is skipped.
     */
    private GameCallback callback;
    /**
     * Receives the restore percentage, from 0 to 100, on each pass of restoreServerLogins.
     */
    private LoadingProgressListener loadingProgressListener;
    /**
     * Query that removeValueListener takes userIdListener off before setting the field back to
     * null.
     */
    private com.google.firebase.database.Query userIdQuery;
    /**
     * Blocking dialog shown by userIdListener when the installation id stored for the user differs
     * from this device's; its button runs onPostLogin.
     */
    private LoginBlockedDialog retryDialog;
    /**
     * Text of the app block dialog, written to the saved state in onSaveInstanceState.
     */
    private String blockMessage;
    /**
     * True once showAppBlockDialog has run; it is saved with the instance state so a recreated
     * activity shows the dialog again.
     */
    private boolean showingAppBlockDialog;
    /**
     * confVersion read from Remote Config, 0 until a fetch completes; fetchConfigValues stores it
     * next to the level config so later fetches can tell whether the cache is stale.
     */
    private long configVersion;
    /**
     * Container for frame animations; every back press empties it through clearFrameAnimations.
     */
    private FrameLayout animationParent;
    /**
     * Each dialog field below holds at most one live dialog: its show method dismisses the earlier
     * one first, and its dismiss method sets the field to null.
     */
    private ChallengedDialog roomDialog;
    private TwoButtonDialog updateDialog;
    private RatingDialog ratingDialog;
    private ReviewDialog reviewDialog;
    private SavedRoomDialog savedRoomDialog;
    private ShareDialog shareDialog;
    private SettingsDialog settingsDialog;
    private HowToPlayDialog howToPlayDialog;
    private PlayerStatsDialog playerStatsDialog;
    /**
     * Views of the friend challenge banner that showFriendChallenge fills and
     * HideFriendChallengeTask hides again.
     */
    private TextView challengeMessage;
    private Button acceptButton;
    private View friendChallengeParent;
    private ImageView hostDp;
    /**
     * Interstitial that loadInterstitialAd delivered, or null while none has loaded or the last
     * load failed.
     */
    private InterstitialAd interstitialAd;
    /**
     * Banner ad; destroyBanner sets it to null, so each lifecycle method checks it before use.
     */
    private AdView bannerAd;
    private LocalRulesDialog localRulesDialog;
    /**
     * Last signed-in user id; setPendingUserId ignores null and empty values, so signing out never
     * clears it, and removeValueListener acts only once it is set.
     */
    private String pendingUserId;
    /**
     * Room id and fee, in that order, waiting for startMultiplayer; kept while the splash screen
     * is on top or until a login lets the room open.
     */
    private String[] pendingRoom;
    /**
     * Splash listener waiting for the config fetch; ConfigFetchListener calls it, or
     * setPendingCallback calls it at once if the fetch already finished.
     */
    private SplashFragment.OnAdReadyListener pendingCallback;
    /**
     * Last received invite, with keys sName, sAvatar, entryFee as a Long, roomId, and first_open
     * as a Boolean. A new invite replaces it; finishRoomRequest and HideFriendChallengeTask clear
     * it.
     */
    private Map<String, Object> roomParams;
    /**
     * Set by ConfigFetchListener when the fetch ends before any splash listener is registered, so
     * a later setPendingCallback runs its listener straight away. Nothing resets it.
     */
    private boolean splashFinished;
    /**
     * Data loading task, created only on a fresh start when Preferences reports data not yet
     * loaded; onStop cancels and releases it.
     */
    private LoadDataTask loadingTask;
    /**
     * Adapter of the invite list; queued invites go in through showPendingRoomOrQueue and leave by
     * swipe, tap or clearInvites.
     */
    private InviteAdapter challengeAdapter;
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * One shared instance, so showFriendChallenge can cancel the hide posted for an earlier banner
     * before posting a new one.
     */
    private final Runnable hideChallengeRunnable = new HideFriendChallengeTask();

    /**
     * Copies a ModeStats snapshot into the cached PlayerStats through setMm, creating PlayerStats
     * when none is cached; every other cached value is kept.
     */
    private final com.google.firebase.database.ValueEventListener multiplayerStatsListener = new com.google.firebase.database.ValueEventListener()
    {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error)
        {

        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot)
        {
            if (snapshot.getValue() != null)
            {
                ModeStats modeStats = snapshot.getValue(ModeStats.class);
                if (modeStats != null)
                {
                    PlayerStats stats = Preferences.getInstance().getUserStats();
                    if (stats == null)
                    {
                        stats = new PlayerStats();
                    }
                    stats.setMm(modeStats);
                    Preferences.getInstance().setUserStats(stats);
                }
            }
        }
    };

    /**
     * Single handler given to every login call in this class; it keeps a reference to this
     * activity and forwards results to callback.
     */
    private final GameCallback loginCallback = new GameEventHandler(this);

    /**
     * Purchase updates from the billing client go to onPurchasesIgnored; hasRemovedAds is set only
     * through purchasesResponseListener.
     */
    private final com.android.billingclient.api.PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> onPurchasesIgnored(billingResult, purchases);

    /**
     * Registered with ConfigManager in onCreate. Both callbacks post their work to the UI thread,
     * because the helpers read the fragment back stack and change views.
     */
    private final FriendListener friendEventListener = new FriendListener()
    {
        private void showFriendStatus(String name, String avatar, String userId)
        {
            // The banner is shown only while the friend status setting in Preferences is on; with
            // it off the event is dropped.
            if (getBaseContext() != null && Preferences.getInstance().isFriendStatus())
            {
                onFriendStatusReceived(name, avatar, userId);
            }
        }

        private void showInvite(String fee, String roomId, String name, String avatar)
        {
            // An invite with a blank fee or room id is dropped. The fee must be a decimal long,
            // such as "50" giving 50L; any other text makes Long.parseLong throw
            // NumberFormatException.
            if (getBaseContext() != null && fee != null && !fee.isEmpty() && roomId != null && !roomId.isEmpty())
            {
                // first is false, so when the invite is shown it is queued in the invite list
                // rather than opened at once.
                storeAndShowRoom(name, avatar, Long.parseLong(fee), roomId, false);
            }
        }

        @Override
        public void onInviteReceived(String roomId, String name, String avatar, String fee)
        {
            Log.d("###", "invited received inside activity");
            runOnUiThread(() -> showInvite(fee, roomId, name, avatar));
        }

        @Override
        public void onInviteAccepted(String userId, String name, String avatar)
        {
            Log.d("###", "friend's status received inside activity");
            runOnUiThread(() -> showFriendStatus(name, avatar, userId));
        }
    };

    /**
     * Compares the installation id stored for the signed-in user with this device's: equal ids
     * close the retry dialog, different ids show it, and no stored id makes this device write its
     * own.
     */
    private final com.google.firebase.database.ValueEventListener userIdListener = new com.google.firebase.database.ValueEventListener()
    {
        private void compareInstallationId(String storedId, Task<String> task)
        {
            // A failed id lookup changes nothing, so a retry dialog already on screen stays.
            if (!task.isSuccessful())
            {
                return;
            }

            if (storedId.equals(task.getResult()))
            {
                dismissRetryDialog();
            }
            else
            {
                showRetryDialog();
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error)
        {

        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot)
        {
            if (snapshot.getValue() != null)
            {
                String storedId = snapshot.getValue(String.class);
                if (storedId == null)
                {
                    return;
                }
                com.google.firebase.installations.FirebaseInstallations.getInstance().getId()
                        .addOnCompleteListener(task -> compareInstallationId(storedId, task));
            }
            else if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
            {
                // Nothing is stored yet, so this device's id becomes the stored one.
                registerInstallationId();
            }
        }
    };

    /**
     * Once true, displayInterstitial skips every interstitial and destroyBanner removes the
     * banner.
     */
    private boolean hasRemovedAds = false;

    /**
     * Receives the answer to the subscription query made after billing setup and passes it to
     * onPurchasesUpdated.
     */
    com.android.billingclient.api.PurchasesResponseListener purchasesResponseListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    private Activity getHostActivity()
    {
        return this;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', in HashMap order, then URL-encodes
     * the joined text as one string, so the separators are encoded too. Example: roomId "ab" and
     * roomFee 50 give roomId=ab&roomFee=50, returned as roomId%3Dab%26roomFee%3D50.
     * handleDynamicLink decodes the whole link before splitting it, which reverses this. A null
     * value throws NullPointerException through toString, and an empty map returns an empty
     * string.
     */
    private String buildQueryString(HashMap<String, Object> params) throws UnsupportedEncodingException
    {
        StringBuilder queryString = new StringBuilder();
        if (!params.isEmpty())
        {
            for (Map.Entry<String, Object> parameter: params.entrySet())
            {
                // The '&' goes before every pair but the first.
                if (queryString.length() > 0) queryString.append("&");
                String encodedParameter = String.format("%1s=%2s", parameter.getKey(), parameter.getValue().toString());
                queryString.append(encodedParameter);
            }
        }

        // From API 33 the Charset overload is used; the older overload takes a charset name and
        // declares UnsupportedEncodingException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return URLEncoder.encode(queryString.toString(), StandardCharsets.UTF_8);
        }
        else
        {
            return URLEncoder.encode(queryString.toString(), "UTF-8");
        }
    }

    /**
     * Completion of the write made by updateOnlineStatus; its result is not read.
     */
    private static void onStatusUpdated(Task<Void> task)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends back to whichever screen tops the back stack, found by its entry name; each known
     * screen handles back itself, and only an unknown name reaches the default behaviour. With an
     * empty back stack the press does nothing.
     */
    @Override
    public void onBackPressed()
    {
        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // Frame animations are cleared before any screen reacts, whichever screen is on top.
        clearFrameAnimations();
        if (fm.getBackStackEntryCount() > 0)
        {
            // The top entry's name picks the case; a switch on a null name would throw
            // NullPointerException.
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            switch (tag) {
                case "splashScreen" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof SplashFragment)
                    {
                        ((SplashFragment) fragment).onSplashIdle();
                    }
                }
                case "game" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof GameFragment)
                    {
                        ((GameFragment) fragment).showPauseDialog();
                    }
                }
                case "home" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof HomeFragment)
                    {
                        ((HomeFragment) fragment).showExitDialog();
                    }
                }
                case "exitScreen" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof ExitFragment)
                    {
                        ((ExitFragment) fragment).returnToMainMenu();
                    }
                }
                case "gameOverScreen" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof GameOverFragment)
                    {
                        // An interstitial comes first, and the game over screen handles back only
                        // after it closes, or at once when no ad is loaded or ads were removed.
                        showInterstitialAd(true, () -> dismissGameOverFragment(fragment));
                    }
                }
                case "challengeModeScreen" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof ChallengeRoomFragment)
                    {
                        ((ChallengeRoomFragment) fragment).handleBack();
                    }
                }
                case "multiPlayerScreen" -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof MultiPlayerFragment)
                    {
                        ((MultiPlayerFragment) fragment).onExitRequested();
                    }
                }
                // Unknown names get the platform back behaviour.
                default -> super.onBackPressed();
            }
        }
    }

    /**
     * Sets up the window, ads, billing, the banner and invite views, and the Firebase services. On
     * a fresh start it also handles the launch intent, loads or refreshes data, counts the
     * session, shows the splash screen and pushes pending stats; after recreation it only restores
     * the block dialog. Push token registration, the reward check, the version write and the
     * billing connection run in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The interstitial starts loading here, giving it time to be ready by the first game over.
        loadInterstitialAd();

        bannerAd = findViewById(R.id.ad_layout);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Purchase updates go to purchasesUpdatedListener; the client is only connected at the end
        // of this method.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Banner views used by showFriendChallenge.
        friendChallengeParent = findViewById(R.id.friendChallengeParent);
        hostDp = findViewById(R.id.hostDp_friendChallenge);
        challengeMessage = findViewById(R.id.message_friendChallenge);
        acceptButton = findViewById(R.id.accept_friendChallenge);
        animationParent = findViewById(R.id.animationParent);
        auth = FirebaseAuth.getInstance();

        try
        {
            // An exception here is only printed, leaving analytics null and event logging switched
            // off.
            analytics = FirebaseAnalytics.getInstance(getBaseContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        RecyclerView inviteList = findViewById(R.id.challengeList);
        // reverseLayout is true, so adapter position 0 sits at the bottom and later invites stack
        // above it.
        inviteList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        challengeAdapter = new InviteAdapter(this);
        // Tapping an invite goes through onInviteSelected, which joins that room.
        challengeAdapter.setListener(this::onInviteSelected);
        inviteList.setAdapter(challengeAdapter);

        // Drag directions are 0 and only left swipes are enabled, so invites can be swiped away
        // but not reordered.
        ItemTouchHelper.SimpleCallback itemTouch = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT)
        {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target)
            {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
            {
                if (ItemTouchHelper.LEFT == direction)
                {
                    // delete invites
                    int position = viewHolder.getBindingAdapterPosition();
                    // The holder's adapter position picks which invite the adapter removes.
                    challengeAdapter.removeInvite(position);
                }
            }
        };

        new ItemTouchHelper(itemTouch).attachToRecyclerView(inviteList);

        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        // goOnline resumes the database connection in case it was taken offline with goOffline.
        database.getDatabase().goOnline();

        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // Defaults are registered before the fetch so ConfigFetchListener's getters have fallback
        // values.
        setDefaultRemoteConfig();
        fetchRemoteConfig();

        CsvDataLoader.getInstance().load(this);

        // listen to challenges and friends' status changes
        ConfigManager.getInstance().setFriendListener(friendEventListener);

        // Started here and stopped in onDestroy or exitApp.
        ServerTimeSync.getInstance().start(database.getDatabase());

        // A null state means a fresh start; after recreation the launch work below must not run
        // again.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // onCreate is true, so a room invite in the launch intent is stored with
                // first_open true and is joined directly instead of queued.
                handleIntent(intent, true);
            }

            // With data already loaded only the level config is read, and only when none is
            // cached; otherwise LoadDataTask does the loading.
            if (Preferences.getInstance().isDataLoaded())
            {
                fetchRemoteConfigIfNeeded();
            }
            else
            {
                loadingTask = new LoadDataTask(this);
                loadingTask.execute();
            }

            // The count is read before it is raised. The first launch reads 0 and keeps the
            // first-time flag, then stores 1; the second reads 1, clears the flag and stores 2.
            if (Preferences.getInstance().getAppSessions() > 0)
            {
                Preferences.getInstance().setFirstTimeUser(false);
            }
            Preferences.getInstance().setAppSessions(Preferences.getInstance().getAppSessions() + 1);

            // Screen 0 tagged "splashScreen"; setPendingRoom, storeAndShowRoom and
            // onFriendStatusReceived all hold back while this tag is on top.
            ScreenNavigator.getInstance().showScreen(this, 0, true, "splashScreen", null);

            // The disable flag from Preferences shows the blocking update dialog over the splash.
            if (Preferences.getInstance().isDisableApp())
            {
                showAppBlockDialog();
            }

            // Writes stats left flagged as changed by an earlier session.
            syncStats();
        }
        else
        {
            // Only the block flag is read back from the saved state; the saved message and
            // configVersion are not.
            showingAppBlockDialog = savedInstanceState.getBoolean("isShowingAppBlockDialog", false);
            if (showingAppBlockDialog)
            {
                showAppBlockDialog();
            }
        }

        // Until a token write succeeds, every fresh activity tries again: the cached token is
        // reused when there is one, otherwise a new one is fetched.
        if (!Preferences.getInstance().isGcmIdRegistered())
        {
            String token = Preferences.getInstance().getFcmId();
            if (token == null || token.isEmpty())
            {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenFetched(task));
            }
            else
            {
                registerPushToken(token);
            }
        }

        checkPendingRewards();
        syncAppVersion();

        // The purchase query starts only from the setup callback, and only when getResponseCode() is 0. If setup
        // never completes, the ad state stays at its default of false.
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == 0)
                {
                    // Only the subscription product type is queried; the answer reaches
                    // onPurchasesUpdated through purchasesResponseListener.
                    billingClient.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchasesResponseListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {

            }
        });
    }

    /**
     * Destroys the banner, stops the time sync and sound singletons, and resets the shared caches
     * of Preferences, ConfigManager, TypefaceCache and CsvDataLoader.
     */
    @Override
    protected void onDestroy()
    {
        // bannerAd is already null when destroyBanner ran.
        if (bannerAd != null)
        {
            bannerAd.destroy();
        }
        super.onDestroy();
        ServerTimeSync.getInstance().stop();
        SoundManager.getInstance().destroy();

        Preferences.getInstance().reset();
        ConfigManager.getInstance().release();
        TypefaceCache.getInstance().clear();
        CsvDataLoader.getInstance().reset();
    }

    /**
     * Dismisses the dialog only when it is showing but sets the field to null either way, so
     * showRetryDialog always builds a new one.
     */
    private void dismissRetryDialog()
    {
        if (retryDialog != null)
        {
            if (retryDialog.isShowing())
            {
                retryDialog.dismiss();
            }

            retryDialog = null;
        }
    }

    /**
     * Intents arriving while the activity runs pass false, so their invites are queued in the list
     * instead of joined.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent, false);
    }

    /**
     * The banner is paused before super.onPause and resumed after super.onResume.
     */
    @Override
    protected void onPause()
    {
        if (bannerAd != null)
        {
            bannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner and reloads the cached stats when a user is signed in but none are
     * cached, as after a login that cleared them.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (bannerAd != null)
        {
            bannerAd.resume();
        }

        PlayerStats stats = Preferences.getInstance().getUserStats();

        if (getCurrentUser() != null && stats == null)
        {
            loadUserStats();
        }
    }

    /**
     * Saves the block state, its message and configVersion for recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isShowingAppBlockDialog", showingAppBlockDialog);
        outState.putString("blockMessage", blockMessage);
        outState.putLong("configVersion", configVersion);
    }

    /**
     * Starts the app indexing view action, records the signed-in user id, starts music when it is
     * not already playing and lets the top screen refresh through onResumeAfterAd. onStop ends the
     * same action.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        com.google.firebase.appindexing.FirebaseUserActions.getInstance(this).start(buildShareInfo());
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            setPendingUserId(getCurrentUserId());
        }
        if (!SoundManager.getInstance().isPlaying())
        {
            SoundManager.getInstance().play();
        }
        onResumeAfterAd();
    }

    /**
     * Ends the app indexing action, detaches the user id listener, tells the top screen through
     * onStopNavigation, pushes stats flagged as changed and cancels the loading task.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        com.google.firebase.appindexing.FirebaseUserActions.getInstance(this).end(buildShareInfo());
        removeValueListener();
        onStopNavigation();
        syncStats();
        // The task is cancelled with interruption and released, but the field keeps it.
        if (loadingTask != null)
        {
            loadingTask.cancel(true);
            loadingTask.release();
        }
    }

    /**
     * The system clears SYSTEM_UI_FLAG_FULLSCREEN when the status bar is revealed, so it is set
     * again whenever the window gets focus back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * From API 22 the platform answer is returned. Older versions read the launch intent: first
     * EXTRA_REFERRER as a string parsed into a Uri, then EXTRA_REFERRER_NAME; null when neither
     * gives one.
     */
    @Override
    public Uri getReferrer()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return super.getReferrer();
        }

        Intent intent = getIntent();
        Uri referrer = null;
        if (intent != null && intent.getExtras() != null)
        {
            referrer = Uri.parse(intent.getExtras().getString(Intent.EXTRA_REFERRER));
        }

        if (referrer != null)
        {
            return referrer;
        }

        String referrerName = null;
        if (intent != null)
        {
            referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        }

        if (referrerName != null)
        {
            try
            {
                return Uri.parse(referrerName);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Only non-empty ids are kept, so the field holds the last signed-in user even after sign-out.
     */
    public void setPendingUserId(String pendingUserId)
    {
        if (pendingUserId != null && !pendingUserId.isEmpty())
        {
            this.pendingUserId = pendingUserId;
        }
    }

    /**
     * Updates the cached PlayerStats after a single-player game, for a signed-in user only. Xp
     * grows by total minus diff, P of the Cm entry goes up by one, and when diff is 1, W goes up
     * and Bs takes best if best is smaller. The stats are flagged for upload, but unlike
     * recordMultiplayerResult nothing is written here; syncStats in onStop does that.
     */
    public void recordSinglePlayerResult(int diff, int best, int total)
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            PlayerStats stats = Preferences.getInstance().getUserStats();

            if (stats == null)
            {
                stats = new PlayerStats();
            }

            if (stats.getCm() == null)
            {
                stats.setCm(new ModeStats());
            }

            // Example: total 4 and diff 1 add 3, while total 4 and diff 4 add nothing.
            stats.setXp(stats.getXp() + total - diff);

            stats.getCm().setP(stats.getCm().getP() + 1);
            if (diff == 1)
            {
                stats.getCm().setW(stats.getCm().getW() + 1);
                // Bs only ever gets smaller: a lower best replaces a higher one and never the
                // other way.
                if (stats.getCm().getBs() > best)
                {
                    stats.getCm().setBs(best);
                }
            }

            Preferences.getInstance().setUserStats(stats);

            // updateLevel saves the stats again and sets the same upload flag.
            updateLevel(stats);
            Preferences.getInstance().setStatsUpdateAvailable(true);
        }
    }

    /**
     * Reads "Cnf" once for a signed-in user and caches it as the LevelConfig together with the
     * current configVersion. An absent value or a cancelled read leaves the cache as it was.
     */
    public void fetchConfigValues(ConfigCallback callback)
    {
        if (getCurrentUserId() != null)
        {
            database.child("Cnf").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
            {
                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error)
                {

                }

                @Override
                public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot)
                {
                    if (snapshot.getValue() != null)
                    {
                        Log.d("###", snapshot.getValue().toString());
                        LevelConfig conf = snapshot.getValue(LevelConfig.class);
                        if (conf != null)
                        {
                            // Before any Remote Config fetch completes configVersion is 0, so that
                            // is the version stored; the next fetch whose confVersion exceeds it
                            // reads the config again.
                            Preferences.getInstance().setConfigVersion(configVersion);
                            Preferences.getInstance().setConfigData(conf);
                        }
                    }
                }
            });
        }
    }

    /**
     * pageCount is passed on as the tab the How to Play dialog opens on.
     */
    public void showHowToPlay(int pageCount)
    {
        dismissHowToPlayDialog();
        howToPlayDialog = new HowToPlayDialog();
        howToPlayDialog.setInitialTab(pageCount);
        howToPlayDialog.show(getSupportFragmentManager(), "howToPlayDialog");
    }

    /**
     * Acts on the invite held in roomParams: a first-open invite joins the room at once through
     * finishRoomRequest, any other is added to the invite list with the current time as its
     * received time. Nothing happens when roomParams is null or empty.
     */
    public void showPendingRoomOrQueue()
    {
        if (roomParams != null && !roomParams.isEmpty())
        {
            boolean firstOpened = false;
            String avatar = (String) roomParams.get("sAvatar");
            String name = (String) roomParams.get("sName");
            long bet = 0;
            try
            {
                // Unboxing a missing fee throws NullPointerException, caught so bet stays 0;
                // storeRoomParams always stores a Long, so the cast matches.
                bet = (Long) roomParams.get("entryFee");
            }
            catch (NullPointerException e)
            {
                // do nothing
            }
            String roomId = (String) roomParams.get("roomId");
            try
            {
                // The same applies to first_open: a missing value leaves firstOpened false, so the
                // invite is queued.
                firstOpened = (Boolean) roomParams.get("first_open");
            }
            catch (NullPointerException e)
            {
                // do nothing
            }

            if (firstOpened)
            {
                finishRoomRequest(roomId);
            }
            else
            {
                // roomParams is kept in this branch; HideFriendChallengeTask or the next invite
                // replaces it.
                RoomInvite info = new RoomInvite();
                info.setFee(bet);
                info.setReceivedTime(Calendar.getInstance().getTimeInMillis());
                info.setRoomId(roomId);
                info.setAvatar(avatar);
                info.setHostName(name);
                challengeAdapter.addInvite(info);
            }
        }
    }

    public void clearPendingRoom()
    {
        pendingRoom = null;
    }

    /**
     * Same as recordSinglePlayerResult but for the Mm entry, with a fixed base of 4 instead of
     * total, and it calls syncStats at once. Example: diff 1 adds 3 to Xp, diff 4 adds 0.
     */
    public void recordMultiplayerResult(int diff, int best, int total)
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            PlayerStats stats = Preferences.getInstance().getUserStats();
            if (stats == null)
            {
                stats = new PlayerStats();
            }

            if (stats.getMm() == null)
            {
                stats.setMm(new ModeStats());
            }

            stats.setXp(stats.getXp() + 4 - diff);

            stats.getMm().setP(stats.getMm().getP() + 1);
            if (diff == 1)
            {
                stats.getMm().setW(stats.getMm().getW() + 1);
                if (stats.getMm().getBs() > best)
                {
                    stats.getMm().setBs(best);
                }
            }

            Preferences.getInstance().setUserStats(stats);

            updateLevel(stats);
            Preferences.getInstance().setStatsUpdateAvailable(true);
            // Pushes the new stats right away instead of waiting for onStop.
            syncStats();
        }
    }

    /**
     * For a signed-in user, raises L to the value getLevelForXp gives for the current Xp and the
     * cached LevelConfig's getlM, then saves and flags the stats. L never goes down: a lower
     * computed value is ignored. Without a cached LevelConfig, L stays as it is but the stats are
     * still saved and flagged.
     */
    public void updateLevel(PlayerStats stats)
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            LevelConfig defaultConfig = Preferences.getInstance().getConfigData();

            if (defaultConfig != null)
            {
                int level = ShareUtils.getLevelForXp(stats.getXp(), defaultConfig.getlM());
                if (level > stats.getL())
                {
                    stats.setL(level);
                }
            }

            Preferences.getInstance().setUserStats(stats);

            Preferences.getInstance().setStatsUpdateAvailable(true);
        }
    }

    /**
     * Meets ConfigFetchListener halfway: whichever of splash and fetch finishes last triggers
     * onAdReady. When the fetch demands a forced update, neither side calls it, and the update
     * dialog stays.
     */
    public void setPendingCallback(SplashFragment.OnAdReadyListener callback)
    {
        pendingCallback = callback;
        if (splashFinished)
        {
            callback.onAdReady();
        }
    }

    /**
     * Required by the libGDX fragment callbacks; nothing happens here.
     */
    @Override
    public void exit()
    {

    }

    /**
     * Clears every saved server login and then the id list, so logins from a previous account
     * cannot be restored. Ids are trimmed, and blanks are skipped.
     */
    private void clearServerLogins()
    {
        // clear all stored server logins
        String serverIds = Preferences.getInstance().getSavedApps();
        if (serverIds != null && !serverIds.isEmpty())
        {
            String[] ids = serverIds.split(",");
            // Splitting a list made only of commas, such as ",", gives no ids, so that list stays
            // stored.
            if (ids.length > 0)
            {
                for (String id: ids)
                {
                    if (!id.trim().isEmpty() && Preferences.getInstance().getAppInfo(id.trim()) != null)
                    {
                        Preferences.getInstance().setAppInfo(id.trim(), null);
                    }
                }

                Preferences.getInstance().setSavedApps(null);
            }
        }
    }

    /**
     * Logs the named event through Firebase Analytics; the event is dropped when analytics failed
     * to start.
     */
    public void logAnalyticsEvent(String eventName, Bundle eventData)
    {
        if (analytics != null)
        {
            analytics.logEvent(eventName, eventData);
        }
    }

    /**
     * Logs a screen_view event with screen_name set and screen_class null.
     */
    public void logScreenView(String screenName)
    {
        if (analytics != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", null);
            analytics.logEvent("screen_view", bundle);
        }
    }

    /**
     * Reads this user's PlayerStats under "S" and caches it. A missing value leaves the cache
     * unchanged.
     */
    private void loadUserStats()
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            // A single read, so later server changes are not followed.
            getDatabaseReference().child("S")
                    .child(getCurrentUserId()).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
                    {
                        @Override
                        public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error)
                        {

                        }

                        @Override
                        public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot)
                        {
                            if (snapshot.getValue() != null)
                            {
                                PlayerStats stats = snapshot.getValue(PlayerStats.class);
                                if (stats != null)
                                {
                                    Preferences.getInstance().setUserStats(stats);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Closes the dialogs that sendChallengeInvite and sendChallengeStatus clear before switching
     * screens. The settings, local rules, retry, progress and block dialogs are not included.
     */
    public void dismissAllDialogs()
    {
        dismissPlayerStatsDialog();
        dismissRoomDialog();
        dismissSavedRoomDialog();
        dismissUpdateDialog();
        dismissRating();
        dismissReviewDialog();
        dismissShareDialog();
        dismissHowToPlayDialog();
    }

    /**
     * Handles a launch or new intent. An int "type" extra of 1 marks a room invite whose name,
     * avatar, fee and room id come from the extras; any other type is ignored. Every non-null
     * intent is then checked for a dynamic link.
     */
    private void handleIntent(Intent intent, boolean onCreate)
    {
        if (intent != null)
        {
            if (intent.hasExtra("type"))
            {
                // A "type" extra that is not an int reads as the default 2 and is ignored.
                int type = intent.getIntExtra("type", 2);
                String name = intent.getStringExtra("sName");
                String avatar = intent.getStringExtra("sAvatar");
                long bet = intent.getLongExtra("entryFee", 0);
                String roomId = intent.getStringExtra("roomId");

                Log.d("###", "on new intent \nreceived name: " + name + ", avatar: " + avatar);
                if (type == 1)
                {
                    storeAndShowRoom(name, avatar, bet, roomId, onCreate);
                }
            }
            handleDeepLink(intent);
        }
    }

    /**
     * Writes the profile's A, N and C values under keys a, n and c of this user's child of "U";
     * updateChildren leaves the user's other children alone. The local copy is updated only once
     * the write succeeds.
     */
    public void saveUserData(UserProfile n)
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            Map<String, Object> data = new HashMap<>();
            data.put("a", n.getA());
            data.put("n", n.getN());
            data.put("c", n.getC());

            database.child("U").child(getCurrentUserId()).updateChildren(data)
                    .addOnCompleteListener(task -> onUserDataSaved(n, task));
        }
    }

    /**
     * On success, caches the profile and refreshes the home screen when it is on top; a failed
     * write changes nothing.
     */
    private void onUserDataSaved(UserProfile n, Task<Void> task)
    {
        if (task.isSuccessful())
        {
            Preferences.getInstance().setUserData(n);

            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0)
            {
                String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                if (tag.equals("home"))
                {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof HomeFragment)
                    {
                        ((HomeFragment) fragment).updateProfile(n);
                    }
                }
            }
        }
    }

    public void openTerms()
    {
        ShareUtils.openUrl(this, "https://policy-site.example/termsofservice/");
    }

    /**
     * Callers must have set pendingRoom first. Its two slots are the room id and the fee. The pair is
     * cleared only when the dialog opens. Otherwise it stays, so a login started here can replay it.
     */
    public void startMultiplayer()
    {
        // loginState is one of ConfigManager's fixed codes; only code 4 opens the room.
        int loginState = ConfigManager.getInstance().getLoginState(getCurrentUser());

        if (loginState == 4)
        {
            String roomId = pendingRoom[0];
            String fee = pendingRoom[1];
            clearPendingRoom();
            showRoomCodeDialog(roomId, fee);
        }
        else
        {
            ToastHelper.getInstance().showPositionedToast("You must login to play multiplayer.", false);
            // Code 6 calls startLogin, which passes the current user to ConfigManager.login; every
            // other code goes through loginIfPossible.
            if (loginState == 6)
            {
                startLogin();
            }
            else
            {
                loginIfPossible();
            }
        }
    }

    /**
     * Builds the player list, serialises it with Gson and opens screen 3 tagged "game". Slot 0 is
     * the user, named by getN() or the default string and pictured by getA() or "default_avatar".
     * Slots 1 up to 5 are AI players read from Preferences by index, with the image number as text
     * for the avatar.
     */
    public void startGame(boolean isTutorial, boolean isMatch)
    {
        String name = null;
        String avatar = null;
        UserProfile profile = Preferences.getInstance().getUserData();
        if (profile != null)
        {
            name = profile.getN();
            avatar = profile.getA();
        }

        if (name == null || name.isEmpty())
        {
            name = getString(R.string.defaultName_P1);
        }

        // A null avatar becomes empty first, so null and "" both end as "default_avatar".
        if (avatar == null)
        {
            avatar = "";
        }

        if (avatar.isEmpty())
        {
            avatar = "default_avatar";
        }

        // Slots 0 and 1 are always filled and each further slot needs a larger count, so any count
        // up to 2 gives two players and anything over 5 gives six. Example: a count of 4 fills
        // slots 0 to 3.
        int playerCount = Preferences.getInstance().getPlayerCount();

        List<PlayerEntry> players = new ArrayList<>();
        players.add(new PlayerEntry(PlayerEntry.Type.NORMAL, name, avatar, Preferences.getInstance().getPlayerScore(0), Preferences.getInstance().getPlayerPhase(0)));
        players.add(new PlayerEntry(PlayerEntry.Type.AI, Preferences.getInstance().getPlayerName(1), Integer.toString(Preferences.getInstance().getImageNo(1)), Preferences.getInstance().getPlayerScore(1), Preferences.getInstance().getPlayerPhase(1)));
        if (playerCount > 2)
        {
            players.add(new PlayerEntry(PlayerEntry.Type.AI, Preferences.getInstance().getPlayerName(2), Integer.toString(Preferences.getInstance().getImageNo(2)), Preferences.getInstance().getPlayerScore(2), Preferences.getInstance().getPlayerPhase(2)));
        }

        if (playerCount > 3)
        {
            players.add(new PlayerEntry(PlayerEntry.Type.AI, Preferences.getInstance().getPlayerName(3), Integer.toString(Preferences.getInstance().getImageNo(3)), Preferences.getInstance().getPlayerScore(3), Preferences.getInstance().getPlayerPhase(3)));
        }

        if (playerCount > 4)
        {
            players.add(new PlayerEntry(PlayerEntry.Type.AI, Preferences.getInstance().getPlayerName(4), Integer.toString(Preferences.getInstance().getImageNo(4)), Preferences.getInstance().getPlayerScore(4), Preferences.getInstance().getPlayerPhase(4)));
        }

        if (playerCount > 5)
        {
            players.add(new PlayerEntry(PlayerEntry.Type.AI, Preferences.getInstance().getPlayerName(5), Integer.toString(Preferences.getInstance().getImageNo(5)), Preferences.getInstance().getPlayerScore(5), Preferences.getInstance().getPlayerPhase(5)));
        }

        // In login state 4, saved server logins start restoring in the background with no callback.
        int loginState = ConfigManager.getInstance().getLoginState(getCurrentUser());
        if (loginState == 4)
        {
            restoreServerLogins(null);
        }

        JSONObject data = new JSONObject();
        try
        {
            // players is stored as a JSON string inside the JSON object, so the reader has to
            // parse that value a second time.
            data.put("players", new com.google.gson.Gson().toJson(players));
            data.put("isTutorial", isTutorial);
            data.put("isMatch", isMatch);
            data.put("phaseType", Preferences.getInstance().getPhaseType());
            // The screen opens only when every put succeeds; a JSONException is printed and no
            // screen opens.
            ScreenNavigator.getInstance().showScreen(this, 3, true, "game", data.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Signs in anonymously when the network is up, showing the progress dialog until loginCallback
     * answers. Offline, loginCallback.onFailed runs straight away with no dialog.
     */
    public void loginIfPossible()
    {
        if (ShareUtils.isNetworkAvailable(this))
        {
            showProgress();
            ConfigManager.getInstance().loginAnonymously(getBaseContext(), auth, database, loginCallback);
        }
        else
        {
            if (loginCallback != null)
            {
                loginCallback.onFailed();
            }
        }
    }

    /**
     * Runs ConfigManager.login for the current user with the progress dialog shown; with nobody
     * signed in it does nothing and calls no callback.
     */
    public void startLogin()
    {
        if (getCurrentUser() != null)
        {
            showProgress();
            ConfigManager.getInstance().login(this, database, getCurrentUser(), loginCallback);
        }
    }

    /**
     * The dialog gets the current login state code, and SettingsListener handles its actions.
     */
    public void showSettings()
    {
        dismissSettingsDialog();
        settingsDialog = new SettingsDialog(this, ConfigManager.getInstance().getLoginState(getCurrentUser()), 0);
        settingsDialog.setListener(new SettingsListener());
        settingsDialog.show();
    }

    public void showPlayerStats(String name, String avatar, String userId, PlayerStats stats, boolean isFriend, int type, boolean showChallenge, PlayerStatsDialog.EditListener listener)
    {
        dismissPlayerStatsDialog();
        playerStatsDialog = new PlayerStatsDialog(this, name, avatar, userId, stats, isFriend, type, showChallenge, listener);
        playerStatsDialog.show();
    }

    public void showRatingDialog()
    {
        dismissRating();
        ratingDialog = new RatingDialog(this);
        ratingDialog.setListener(new RatingDialogListener());
        ratingDialog.show();
    }

    /**
     * Showing the review dialog copies the current share count into the last share count.
     */
    public void showReviewDialog()
    {
        dismissReviewDialog();
        Preferences.getInstance().setLastShareCount(Preferences.getInstance().getShareCount());
        reviewDialog = new ReviewDialog(this);
        reviewDialog.setListener(new ReviewDialogListener());
        reviewDialog.show();
    }

    private void showAboutUs()
    {
        ScreenNavigator.getInstance().showScreen(this, 9, true, "aboutUsScreen", null);
    }

    /**
     * Static handler that holds the activity explicitly and turns login results into activity
     * work; the progress dialog is dismissed on either result.
     */
    private static class GameEventHandler implements GameCallback
    {
        final MainActivity activity;
        GameEventHandler(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onFailed()
        {
            activity.dismissProgress();
            // Failures reach callback only while the activity is not finishing and a callback is
            // set.
            if (!activity.isFinishing() && activity.callback != null)
            {
                activity.callback.onFailed();
            }
        }

        @Override
        public void onCompleted(UserProfile n)
        {
            activity.dismissProgress();
            // The reset below runs only with a callback set and the activity not finishing;
            // otherwise the login ends with only the dialog gone.
            if (!activity.isFinishing() && activity.callback != null)
            {
                activity.removeValueListener();
                // Cached data of the previous account is dropped: stats, the saved room, and its
                // fee reset to -1, the same no-room value removeStaleRoom writes.
                Preferences.getInstance().setUserStats(null);
                Preferences.getInstance().setSavedRoom(null);
                Preferences.getInstance().setSavedRoomFee(-1L);
                // Saved server logins belong to the previous account, so they are cleared before
                // any restore starts.
                activity.clearServerLogins();
                activity.fetchRemoteConfigIfNeeded();

                // Stats for the new user are read from the server; onResume also reloads while the
                // cache is empty.
                activity.loadUserStats();

                activity.setPendingUserId(activity.getCurrentUserId());

                activity.syncAppVersion();

                // A fresh push token is fetched and registered under the new user.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onTokenResult);

                activity.onResumeAfterAd();

                // The "custom_tkn" entry is cleared before restoreServerLogins, which starts new
                // server sign-ins for servers still to restore.
                HttpClient.clear("custom_tkn");

                // The chain ends by calling the outer callback's onCompleted, which this handler
                // does not call itself.
                activity.restoreServerLogins(activity.callback);

                activity.checkPendingRewards();

                // A room kept from before the login is applied again; now that the login has
                // finished, startMultiplayer can open it unless the splash is still on top.
                if (activity.pendingRoom != null && activity.pendingRoom.length > 1)
                {
                    activity.setPendingRoom(activity.pendingRoom[0], activity.pendingRoom[1]);
                }
            }
        }

        /**
         * A failed token fetch is dropped.
         */
        private void onTokenResult(Task<String> task)
        {
            if (!task.isSuccessful())
            {
                return;
            }

            String token = task.getResult();
            activity.registerPushToken(token);
        }
    }

    /**
     * Runs from onStart and after each login; only a multiplayer screen on top reacts, by showing
     * its game screen, and every other case goes to onNavigate with status 1, which does nothing.
     */
    private void onResumeAfterAd()
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (tag.equals("multiPlayerScreen"))
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof MultiPlayerFragment)
                {
                    ((MultiPlayerFragment) fragment).showGameScreen();
                }
            }
            else
            {
                onNavigate(1, true);
            }
        }
        else
        {
            onNavigate(1, true);
        }
    }

    /**
     * Counterpart run from onStop: a multiplayer screen on top switches to its result screen, and
     * every other case calls onNavigate with status 3.
     */
    private void onStopNavigation()
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (tag.equals("multiPlayerScreen"))
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof MultiPlayerFragment)
                {
                    ((MultiPlayerFragment) fragment).showResultScreen();
                }
            }
            else
            {
                onNavigate(3, true);
            }
        }
        else
        {
            onNavigate(3, true);
        }
    }

    public void onNavigate(int status, boolean adB)
    {
        // do nothing
    }

    public void showLocalRulesDialog(int type)
    {
        dismissLocalRulesDialog();
        localRulesDialog = new LocalRulesDialog(this, type);
        localRulesDialog.show();
    }

    /**
     * Replaces any earlier listener; with null, GameEventHandler skips its whole post-login
     * sequence.
     */
    public void setGameEventListener(GameCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Builds the app indexing view action; onStart, onStop and exitApp each build an equal one, so
     * start and end match.
     */
    public com.google.firebase.appindexing.Action buildShareInfo()
    {
        String title = "game-site.example: card game";
        String path = "https://game-site.example/";
        return com.google.firebase.appindexing.builders.Actions.newView(title, path);
    }

    /**
     * Ends indexing, stops the time sync, detaches the user id listener and finishes; onStop and
     * onDestroy still run afterwards.
     */
    public void exitApp()
    {
        com.google.firebase.appindexing.FirebaseUserActions.getInstance(this).end(buildShareInfo());
        ServerTimeSync.getInstance().stop();
        removeValueListener();
        finish();
    }

    /**
     * Leaves the current screens and opens screen 4 tagged "multiPlayerScreen" in challenge mode
     * for playerId. The data carries betRoomId, the saved roomId only when useSavedRoom is true
     * and it is not blank, challenge_action, and the player id as cPId.
     */
    private void sendChallengeInvite(String playerId, ChallengeRequest request, int betRoomId, String roomId, boolean useSavedRoom)
    {
        if (getBaseContext() != null && !isFinishing())
        {
            JSONObject data = new JSONObject();
            try
            {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                String tag = null;
                int count = fm.getBackStackEntryCount();
                // find the screen to return to: the nearest home or splash screen, else the bottom one
                for (int i = count - 1; i >= 0; i--)
                {
                    String name = fm.getBackStackEntryAt(i).getName();
                    if (name == null || name.isEmpty())
                    {
                        continue;
                    }
                    // Example: [splashScreen, home, computer, game] stops at home, while
                    // [computer, game] walks down to computer.
                    tag = name;
                    if (name.equals("home") || name.equals("splashScreen"))
                    {
                        break;
                    }
                }
                if (tag != null)
                {
                    // Only the fragment under the chosen tag gets its cleanup call; screens above
                    // it are removed by the pop without one.
                    Fragment fragment = fm.findFragmentByTag(tag);
                    switch (tag)
                    {
                        // The splash and home screens pass 0 to popBackStack, and every other tag passes
                        // POP_BACK_STACK_INCLUSIVE.
                        // Each screen's leaveScreen runs before that call.
                        case "splashScreen" -> getSupportFragmentManager().popBackStack(tag, 0);
                        case "home" ->
                        {
                            if (fragment instanceof HomeFragment)
                            {
                                ((HomeFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, 0);
                        }
                        case "game" ->
                        {
                            if (fragment instanceof GameFragment)
                            {
                                ((GameFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "gameOverScreen" ->
                        {
                            if (fragment instanceof GameOverFragment)
                            {
                                ((GameOverFragment) fragment).leaveScreen();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "challengeModeScreen" ->
                        {
                            if (fragment instanceof ChallengeRoomFragment)
                            {
                                ((ChallengeRoomFragment) fragment).cancelSavedRoomDialog();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "multiPlayerScreen" ->
                        {
                            if (fragment instanceof MultiPlayerFragment)
                            {
                                ((MultiPlayerFragment) fragment).leaveScreen();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "computer" ->
                        {
                            if (fragment instanceof SinglePlayerFragment)
                            {
                                ((SinglePlayerFragment) fragment).resetMenus();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "computerQuickGame",
                                "computerMatch" ->
                        {
                            if (fragment instanceof SinglePlayerSetupFragment)
                            {
                                ((SinglePlayerSetupFragment) fragment).resetDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        default -> getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    // Activity dialogs are closed after the pop, before the multiplayer screen
                    // opens.
                    dismissAllDialogs();
                }

                data.put("betRoomId", betRoomId);
                data.put("challenge_mode", true);
                if (useSavedRoom && roomId != null && !roomId.isEmpty())
                {
                    data.put("roomId", roomId);
                }
                // challenge_action is 1 when the saved room is reused, else 0.
                data.put("challenge_action", useSavedRoom ? 1 : 0);
                data.put("cPId", playerId);
                ScreenNavigator.getInstance().showScreen(this, 4, true, "multiPlayerScreen", data.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same unwinding as sendChallengeInvite, then opens the multiplayer screen to join roomId with
     * challenge_action 1 and no player id or betRoomId. Unlike sendChallengeInvite it checks only
     * isFinishing.
     */
    private void sendChallengeStatus(String roomId)
    {
        if (!isFinishing())
        {
            JSONObject data = new JSONObject();
            try
            {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                String tag = null;
                int count = fm.getBackStackEntryCount();
                // find the screen to return to: the nearest home or splash screen, else the bottom one
                for (int i = count - 1; i >= 0; i--)
                {
                    String name = fm.getBackStackEntryAt(i).getName();
                    if (name == null || name.isEmpty())
                    {
                        continue;
                    }
                    tag = name;
                    if (name.equals("home") || name.equals("splashScreen"))
                    {
                        break;
                    }
                }
                if (tag != null)
                {
                    Fragment fragment = fm.findFragmentByTag(tag);
                    switch (tag)
                    {
                        case "splashScreen" -> getSupportFragmentManager().popBackStack(tag, 0);
                        case "home" ->
                        {
                            if (fragment instanceof HomeFragment)
                            {
                                ((HomeFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, 0);
                        }
                        case "game" ->
                        {
                            if (fragment instanceof GameFragment)
                            {
                                ((GameFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "gameOverScreen" ->
                        {
                            if (fragment instanceof GameOverFragment)
                            {
                                ((GameOverFragment) fragment).leaveScreen();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "challengeModeScreen" ->
                        {
                            if (fragment instanceof ChallengeRoomFragment)
                            {
                                ((ChallengeRoomFragment) fragment).cancelSavedRoomDialog();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "multiPlayerScreen" ->
                        {
                            if (fragment instanceof MultiPlayerFragment)
                            {
                                ((MultiPlayerFragment) fragment).leaveScreen();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "computer" ->
                        {
                            if (fragment instanceof SinglePlayerFragment)
                            {
                                ((SinglePlayerFragment) fragment).resetMenus();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        case "computerQuickGame",
                                "computerMatch" ->
                        {
                            if (fragment instanceof SinglePlayerSetupFragment)
                            {
                                ((SinglePlayerSetupFragment) fragment).resetDialogs();
                            }
                            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        default -> getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    dismissAllDialogs();
                }

                data.put("roomId", roomId);
                data.put("challenge_mode", true);
                data.put("challenge_action", 1);
                ScreenNavigator.getInstance().showScreen(this, 4, true, "multiPlayerScreen", data.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The retry dialog cannot be cancelled, so the user has to press its button, which runs
     * onPostLogin.
     */
    private void showRetryDialog()
    {
        dismissRetryDialog();

        retryDialog = new LoginBlockedDialog(this);
        retryDialog.setCancelable(false);
        retryDialog.setListener(this::onPostLogin);
        retryDialog.show();
    }

    private void onPostLogin()
    {
        // Writes this device's installation id so it becomes the stored one, reloads the stats and
        // registers a new push token, all for a signed-in user only.
        if (!isFinishing() && getBaseContext() != null && getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            registerInstallationId();
            loadUserStats();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onRetryTokenFetched(task));
        }
    }

    private void onRetryTokenFetched(Task<String> task)
    {
        if (!task.isSuccessful())
        {
            return;
        }
        registerPushToken(task.getResult());
    }

    /**
     * Used from onCreate; a failed fetch leaves the registered flag false, so the next fresh start
     * tries again.
     */
    private void onTokenFetched(Task<String> task)
    {
        if (!task.isSuccessful())
        {
            return;
        }
        registerPushToken(task.getResult());
    }

    /**
     * Removes every child view of the animation container.
     */
    public void clearFrameAnimations()
    {
        animationParent.removeAllViews();
    }

    public void clearInvites()
    {
        if (challengeAdapter != null)
        {
            challengeAdapter.clearInvites();
        }
    }

    /**
     * A blank serverId does nothing, and the callback is not called. When "status" is false or
     * missing, or the request errors, the chain ends with onCompleted, and the remaining ids are
     * not tried.
     */
    private void requestServerToken(Context context, String user, String serverId, GameCallback callback)
    {
        if (serverId != null && !serverId.isEmpty())
        {
            // The app version goes with the token request.
            String versionName = ShareUtils.getAppVersion(context);

            ShareUtils.requestCustomToken(versionName, user, serverId, new TokenCallback()
            {
                @Override
                public void onResponse(Object obj)
                {
                    // A null response returns without calling callback.
                    JSONObject response = (JSONObject) obj;
                    if (response != null)
                    {
                        try
                        {
                            // getBoolean throws JSONException when "status" is missing, landing in
                            // the catch below.
                            boolean canAccept = response.getBoolean("status");
                            if (canAccept)
                            {
                                // A true status continues with the server sign-in.
                                loginWithServer(response, serverId, callback);
                            }
                            else
                            {
                                if (callback != null)
                                {
                                    callback.onCompleted(Preferences.getInstance().getUserData());
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (callback != null)
                            {
                                callback.onCompleted(Preferences.getInstance().getUserData());
                            }
                        }
                    }
                }

                @Override
                public void onError(String error)
                {
                    if (callback != null)
                    {
                        callback.onCompleted(Preferences.getInstance().getUserData());
                    }
                }
            });
        }
    }

    /**
     * Signs in with the token response through ShareUtils.signInWithCustomToken; the completion
     * carries serverId and the response on to onServerLoggedIn.
     */
    private void loginWithServer(JSONObject response, String serverId, GameCallback callback)
    {
        Log.e("###", "current userId : " + getCurrentUserId());
        ShareUtils.signInWithCustomToken(this, response, serverId, task -> onServerLoggedIn(serverId, response, callback, task));
    }

    /**
     * On success, the server's response is saved under serverId and the id is added to the saved
     * list before the next server is tried. On failure, the chain ends through onCompleted.
     */
    private void onServerLoggedIn(String serverId, JSONObject serverInfo, GameCallback callback, Task task)
    {
        if (task.isSuccessful())
        {
            com.google.firebase.auth.FirebaseUser user = ((com.google.firebase.auth.AuthResult) task.getResult()).getUser();
            // A successful task with no user throws NullPointerException here.
            Objects.requireNonNull(user);
            Log.e("###", "current userId on new server : " + user.getUid());

            // The whole response is stored as JSON, so restoreServerLogins sees this id as saved
            // on its next pass.
            Preferences.getInstance().setAppInfo(serverId, new com.google.gson.Gson().toJson(serverInfo));

            String id = Preferences.getInstance().getSavedApps();
            if (id != null && !id.isEmpty())
            {
                // The id is appended only when absent. Example: "a,b" plus "c" becomes "a,b,c",
                // while "a,b" plus "b" stays "a,b".
                String[] serverIds = id.split(",");
                boolean found = false;
                for (String key: serverIds)
                {
                    if (serverId.equals(key))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    id += "," + serverId;
                }
            }
            else
            {
                id = serverId;
            }
            Preferences.getInstance().setSavedApps(id);

            // The next pass skips this id, since its login is now stored.
            restoreServerLogins(callback);
        }
        else
        {
            if (callback != null)
            {
                callback.onCompleted(Preferences.getInstance().getUserData());
            }
        }
    }

    /**
     * Passes the dynamic link in the intent, if any, to handleDynamicLink. Both listeners are tied
     * to this activity, so they are removed when it stops; failures are only printed.
     */
    private void handleDeepLink(Intent intent)
    {
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, this::handleDynamicLink)
                .addOnFailureListener(this, Throwable::printStackTrace);
    }

    /**
     * Builds a short dynamic link for sharing. params become the encoded query of the web link,
     * the Android parameters name this package, and the analytics parameters carry the campaign,
     * medium and tag as content. The social preview takes desc as its title and title as its
     * description. The result reaches callback through handleShareResult.
     */
    public void createShareLink(String title, String desc, String imageUrl, HashMap<String, Object> params, String tag, ShareCallback callback)
    {
        String shareAppLink = "https://cardgame.example";
        String app = getPackageName();
        String parameters;
        try
        {
            parameters = buildQueryString(params);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // On an encoding failure the query is left empty, so the link is the base URL ending
            // in a bare '?'.
            parameters = "";
        }

        // build url with query params
        String url = "https://game-site.example/?";

        if (!TextUtils.isEmpty(parameters))
        {
            url += parameters;
        }

        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix(shareAppLink)
                .setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(desc)
                        .setDescription(title)
                        .build())
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(app)
                        .build())
                .setGoogleAnalyticsParameters(new com.google.firebase.dynamiclinks.DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setCampaign("ingameshare")
                        .setContent(tag)
                        .setMedium("facex")
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> handleShareResult(callback, task));
    }

    /**
     * Maps the task to the callback: a short link gives onSuccess with its text, a success without
     * a link gives onFailure with an "Empty uri" exception, and a failure passes the task's
     * exception. A null callback receives nothing.
     */
    private static void handleShareResult(ShareCallback callback, Task task)
    {
        Exception e;
        if (task.isSuccessful())
        {
            Uri shortLink = ((com.google.firebase.dynamiclinks.ShortDynamicLink) task.getResult()).getShortLink();
            if (callback == null) return;

            if (shortLink != null)
            {
                callback.onSuccess(shortLink.toString());
            }
            else
            {
                e = new Exception("Empty uri");
                callback.onFailure(e);
            }
        }
        else
        {
            if (callback == null) return;

            e = task.getException();
            callback.onFailure(e);
        }
    }

    /**
     * Turns a received dynamic link into a pending room. The link is URL-decoded as a whole and
     * its query parsed; when both roomId and roomFee are present, their first values go to
     * setPendingRoom. Any exception, such as for a link without a query, is printed and ignored.
     */
    private void handleDynamicLink(com.google.firebase.dynamiclinks.PendingDynamicLinkData pendingDynamicLinkData)
    {
        Uri deepLink = null;
        if (pendingDynamicLinkData != null)
        {
            deepLink = pendingDynamicLinkData.getLink();
        }

        Log.d("###", "getInvitation: deep link found." + deepLink);

        if (deepLink != null)
        {
            try
            {
                URL url;
                // Example: a query reading roomId%3Dab%26roomFee%3D50 decodes to
                // roomId=ab&roomFee=50, which parseQueryParams splits into roomId [ab] and roomFee
                // [50].
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    url = new URL(URLDecoder.decode(deepLink.toString(), StandardCharsets.UTF_8));
                }
                else
                {
                    url = new URL(URLDecoder.decode(deepLink.toString(), "UTF-8"));
                }
                Map<String, List<String>> params = parseQueryParams(url);
                Log.d("###", "received params : " + new com.google.gson.Gson().toJson(params));

                if (params.containsKey("roomFee")
                        && params.containsKey("roomId"))
                {
                    List<String> list = params.get("roomId");
                    Objects.requireNonNull(list);
                    String roomId = list.get(0);

                    list = params.get("roomFee");
                    Objects.requireNonNull(list);
                    String betAmount = list.get(0);

                    setPendingRoom(roomId, betAmount);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Splits the URL query on '&' into keys mapped to lists of values, in first-seen key order.
     * Keys and values are URL-decoded, and a repeated key adds to its list. A URL without a query
     * makes getQuery return null and split throw NullPointerException.
     */
    public static Map<String, List<String>> parseQueryParams(URL url) throws UnsupportedEncodingException
    {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String query = url.getQuery();
        String key;
        String value;

        for (String param : query.split("&"))
        {
            int equalsIndex = param.indexOf("=");

            // A key is decoded only when an '=' follows at least one character; otherwise the
            // whole piece is the key, undecoded. Example: "=x" becomes the key "=x" with a null
            // value.
            if (equalsIndex > 0)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    key = URLDecoder.decode(param.substring(0, equalsIndex), StandardCharsets.UTF_8);
                }
                else
                {
                    key = URLDecoder.decode(param.substring(0, equalsIndex), "UTF-8");
                }
            }
            else
            {
                key = param;
            }

            if (!params.containsKey(key))
            {
                params.put(key, new LinkedList<String>());
            }

            // A missing or empty value is stored as null. Example: a=1&a=2&b&c= gives a [1, 2], b
            // [null] and c [null].
            if (equalsIndex > 0 && param.length() > equalsIndex + 1)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    value = URLDecoder.decode(param.substring(equalsIndex + 1), StandardCharsets.UTF_8);
                }
                else
                {
                    value = URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8");
                }
            }
            else
            {
                value = null;
            }

            Objects.requireNonNull(params.get(key)).add(value);
        }

        return params;
    }

    /**
     * Reads userId's token under "T" and, when it is not blank, pushes one new entry under that
     * user's child of "SM". The entry holds this user's id, the cached profile's N and A, the
     * action, name, fee and token; push gives each entry its own key. A missing token sends
     * nothing.
     */
    public void sendChallengeNotification(String userId, int action, String name, long bet)
    {
        database.child("T").child(userId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
        {
            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error)
            {

            }

            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot)
            {
                if (snapshot.getValue() != null)
                {
                    String refreshedToken = snapshot.getValue(String.class);
                    if (refreshedToken != null && !refreshedToken.isEmpty() && database != null && getBaseContext() != null)
                    {
                        Map<String, Object> data = new HashMap<>();
                        UserProfile user = Preferences.getInstance().getUserData();
                        data.put("s", getCurrentUserId());
                        data.put("n", user.getN());
                        data.put("a", user.getA());
                        data.put("t", action);
                        data.put("r", name);
                        data.put("f", bet);
                        data.put("rc", refreshedToken);

                        database.child("SM")
                                .child(userId).push().updateChildren(data)
                                .addOnCompleteListener(new ChallengeNotifyListener());
                    }
                }
            }

            class ChallengeNotifyListener implements OnCompleteListener<Void>
            {
                @Override
                public void onComplete(@NonNull Task<Void> task)
                {

                }
            }
        });
    }

    /**
     * For a signed-in user with a rate reward pending, clears the pending flag and sets the online
     * value to 1. The flag is cleared first, so with no cached stats updateOnlineStatus writes
     * nothing and the flag stays cleared.
     */
    public void checkPendingRewards()
    {
        boolean rateUsRewardPending = Preferences.getInstance().isRateRewardPending();
        if (rateUsRewardPending && getCurrentUserId() != null)
        {
            Preferences.getInstance().setRateRewardPending(false);
            updateOnlineStatus(1);
        }
    }

    public void setLoadingProgressListener(LoadingProgressListener listener)
    {
        loadingProgressListener = listener;
    }

    /**
     * Reads the level config from the database, not from Remote Config, and only when none is
     * cached.
     */
    private void fetchRemoteConfigIfNeeded()
    {
        if (Preferences.getInstance().getConfigData() == null)
        {
            fetchConfigValues(null);
        }
    }

    /**
     * Defaults apply until fetched values are activated. An empty min_supported_version means no
     * version check, and show_ads has no default here, so getBoolean gives false for it until a
     * fetched value exists.
     */
    private void setDefaultRemoteConfig()
    {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("confVersion", 1L);
        defaults.put("asi", "");
        defaults.put("min_supported_version", "");
        defaults.put("use_old_card_v35", true);

        remoteConfig.setDefaultsAsync(defaults);
    }

    private void fetchRemoteConfig()
    {
        if (remoteConfig != null)
        {
            // 1800 is the cache expiry in seconds, so values fetched within the last 30 minutes
            // are reused without a network call.
            remoteConfig.fetch(1800L)
                    .addOnCompleteListener(new ConfigFetchListener(this));
        }
    }

    /**
     * Static listener holding the activity; onComplete runs whether the fetch succeeded or failed,
     * so after a failure defaults or older values are read.
     */
    private static class ConfigFetchListener implements OnCompleteListener<Void>
    {
        final MainActivity activity;
        ConfigFetchListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onComplete(@NonNull Task<Void> task)
        {
            activity.remoteConfig.activate();
            activity.configVersion = activity.remoteConfig.getLong("confVersion");
            // A newer confVersion drops the cached level config and reads it again. Example:
            // stored 3 and fetched 4 refetch; equal versions keep the cache.
            if (activity.configVersion > Preferences.getInstance().getConfigVersion())
            {
                Preferences.getInstance().setConfigData(null);
                activity.fetchConfigValues(null);
            }

            // asi and show_ads are copied into Preferences on every completion.
            Preferences.getInstance().setAsi(activity.remoteConfig.getString("asi"));

            Preferences.getInstance().setBoolean("show_ads", activity.remoteConfig.getBoolean("show_ads"));

            // min_supported_version reads "code" or "code,flag". Example: "120,1" stores 120 with
            // a hard stop; "120" stores 120 without one. A flag that is not an integer throws
            // NumberFormatException, and an empty value leaves the stored values as they were.
            String supportVersion = activity.remoteConfig.getString("min_supported_version");
            if (!supportVersion.isEmpty())
            {
                String[] data = supportVersion.split(",");
                if (data.length > 0)
                {
                    Preferences.getInstance().setMinSupportedAppVersion(data[0].trim());

                    if (data.length > 1)
                    {
                        Preferences.getInstance().setHardAppStop(Integer.parseInt(data[1].trim()) == 1);
                    }
                    else
                    {
                        Preferences.getInstance().setHardAppStop(false);
                    }
                }
            }

            // 0 and 1 release the splash, and 1 also offers an optional update; 2 shows the forced
            // update and leaves the splash waiting.
            int flag = activity.getUpdateRequirement();
            if (flag < 2)
            {
                if (activity.pendingCallback != null)
                {
                    activity.pendingCallback.onAdReady();
                }
                else
                {
                    // No splash listener yet, so the flag lets setPendingCallback run it on
                    // arrival.
                    activity.splashFinished = true;
                }

                if (flag == 1)
                {
                    activity.showUpdateDialog(1);
                }
            }
            else
            {
                // request for force update
                activity.showUpdateDialog(2);
            }

        }
    }

    /**
     * Starts an asynchronous interstitial load; success stores the ad and failure sets the field
     * to null.
     */
    private void loadInterstitialAd()
    {
        String adId = "ca-app-pub-0000000000000000/0000000000";

        InterstitialAd.load(this, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad)
            {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                interstitialAd = null;
            }
        });
    }

    /**
     * Starts a load only when no ad is held.
     */
    private void ensureInterstitialLoaded()
    {
        if (interstitialAd == null)
        {
            loadInterstitialAd();
        }
    }

    /**
     * Shows the ad on the UI thread. close true means a new ad is loaded once this one is shown,
     * dismissed or fails to show; listener runs when the ad is done, or at once when there is
     * none.
     */
    public void showInterstitialAd(boolean close, AdCloseListener listener)
    {
        runOnUiThread(() -> displayInterstitial(listener, close));
    }

    private void displayInterstitial(final AdCloseListener listener, boolean close)
    {
        if (interstitialAd == null || hasRemovedAds)
        {
            if (listener != null) listener.onAdClosed();
            return;
        }

        // The content callback is set only when a listener is given.
        if (listener != null)
        {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    if (close)
                    {
                        ensureInterstitialLoaded();
                    }
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError e)
                {
                    if (close)
                    {
                        ensureInterstitialLoaded();
                    }
                    listener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                    // The shown ad is cleared so it cannot be shown a second time. The screen
                    // goes on once, when the ad is dismissed.
                    interstitialAd = null;
                    if (close)
                    {
                        ensureInterstitialLoaded();
                    }
                }
            });
        }

        // show needs an Activity, which getHostActivity returns.
        interstitialAd.show(getHostActivity());
    }

    /**
     * Casts without checking; its only caller tested instanceof GameOverFragment first.
     */
    private static void dismissGameOverFragment(Fragment fragment)
    {
        ((GameOverFragment) fragment).handleBackPressed();
    }

    /**
     * Shows the share dialog with ShareDialogListener handling its buttons.
     */
    public void showShareDialog()
    {
        dismissShareDialog();
        shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialogListener());
        shareDialog.show();
    }

    /**
     * Shows the room dialog for a room id and fee, only when the activity has an application and
     * is not finishing. Copying places the code on the clipboard under the label "Room", and
     * rejecting just closes the dialog.
     */
    private void showRoomCodeDialog(String roomId, String amount)
    {
        if (getApplication() != null && !isFinishing())
        {
            dismissRoomDialog();
            roomDialog = new ChallengedDialog(this);
            roomDialog.setRoomId(roomId);
            roomDialog.setEntryFee(amount);
            roomDialog.setListener(new ChallengedDialog.ChallengedDialogListener()
            {
                @Override
                public void onCopyRoomId(String code)
                {
                    if (getBaseContext() != null)
                    {
                        // The clipboard service can be null, in which case nothing is copied and
                        // no toast appears.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null)
                        {
                            ClipData clip = ClipData.newPlainText("Room", code);
                            clipboard.setPrimaryClip(clip);
                            ToastHelper.getInstance().showPositionedToast("Copied successfully on clip board.", false);
                        }
                    }
                }

                @Override
                public void onReject()
                {
                    dismissRoomDialog();
                }

                @Override
                public void onAccept(String name, String id)
                {
                    dismissRoomDialog();
                    processSessionInvite(name);
                }
            });
            roomDialog.show();
        }
    }

    private void dismissRoomDialog()
    {
        if (roomDialog != null)
        {
            if (roomDialog.isShowing())
            {
                roomDialog.dismiss();
            }
            roomDialog = null;
        }
    }

    /**
     * Tapping a queued invite joins its room.
     */
    private void onInviteSelected(RoomInvite invite)
    {
        finishRoomRequest(invite.getRoomId());
    }

    /**
     * Joins roomId through sendChallengeStatus when stats are cached and the id is not blank, then
     * clears roomParams either way.
     */
    private void finishRoomRequest(String roomId)
    {
        if (Preferences.getInstance().getUserStats() != null && roomId != null && !roomId.isEmpty())
        {
            sendChallengeStatus(roomId);
        }

        if (roomParams != null)
        {
            roomParams.clear();
            roomParams = null;
        }
    }

    /**
     * Closes the progress dialog and joins the room when stats are cached; with no cached stats it
     * stops there.
     */
    private void processSessionInvite(final String roomId)
    {
        dismissProgress();
        if (Preferences.getInstance().getUserStats() == null)
        {
            return;
        }

        sendChallengeStatus(roomId);
    }

    /**
     * The banner's accept button challenges the friend with a new ChallengeRequest and bet room 1;
     * the view is not read.
     */
    private void onChallengeAccepted(String userId, View v)
    {
        if (getBaseContext() != null)
        {
            startRoom(userId, new ChallengeRequest(), 1);
        }
    }

    /**
     * With a saved room the user is asked first; otherwise a new room is requested, but only for a
     * betRoomId of 0 or more.
     */
    private void startRoom(final String userId, ChallengeRequest invite, int betRoomId)
    {
        String savedRoomId = Preferences.getInstance().getSavedRoom();
        long amount = Preferences.getInstance().getSavedRoomFee();

        if (savedRoomId != null && !savedRoomId.isEmpty())
        {
            showSavedRoomDialog(userId, savedRoomId, amount, betRoomId, invite);
        }
        else
        {
            if (betRoomId > -1)
            {
                sendChallengeInvite(userId, invite, betRoomId, null, false);
            }
        }
    }

    /**
     * Confirming reuses the saved room in the invite. Declining, for a betRoomId of 0 or more,
     * starts removing the stale room and sends an invite for a new room at once, without waiting
     * for the removal; useSavedRoom false keeps the old id out of the data.
     */
    private void showSavedRoomDialog(final String userId, String savedRoomId, long amount, final int betRoomId, ChallengeRequest invite)
    {
        dismissSavedRoomDialog();
        savedRoomDialog = new SavedRoomDialog(this);
        savedRoomDialog.setRoomId(savedRoomId);
        savedRoomDialog.setEntryFee(amount);
        savedRoomDialog.setListener(new SavedRoomDialog.SavedRoomListener()
        {
            @Override
            public void onConfirmed()
            {
                if (getBaseContext() != null)
                {
                    dismissSavedRoomDialog();
                    sendChallengeInvite(userId, invite, betRoomId, savedRoomId, true);
                }
            }

            @Override
            public void onDeclined()
            {
                if (getBaseContext() != null)
                {
                    dismissSavedRoomDialog();
                    if (betRoomId > -1) // not interested to play with saved room
                    {
                        removeStaleRoom();
                        sendChallengeInvite(userId, invite, betRoomId, savedRoomId, false);
                    }
                }
            }
        });
        savedRoomDialog.show();
    }

    private void dismissSavedRoomDialog()
    {
        if (savedRoomDialog != null)
        {
            if (savedRoomDialog.isShowing())
            {
                savedRoomDialog.dismiss();
            }
            savedRoomDialog = null;
        }
    }

    public FirebaseAuth getAuth()
    {
        return auth;
    }

    public DatabaseReference getDatabaseReference()
    {
        return database;
    }

    public com.google.firebase.auth.FirebaseUser getCurrentUser()
    {
        return auth.getCurrentUser();
    }

    /**
     * null while nobody is signed in, which most callers check before reading or writing.
     */
    public String getCurrentUserId()
    {
        return getCurrentUser() != null
                ? getCurrentUser().getUid()
                : null;
    }

    public Map<String, Object> getRoomParams()
    {
        return roomParams;
    }

    public String[] getPendingRoom()
    {
        return pendingRoom;
    }

    /**
     * Compares the room's C value with the current user id; a null C throws NullPointerException.
     */
    private boolean isOwnRoom(GameSnapshot room)
    {
        return room != null && room.getC().equals(getCurrentUserId());
    }

    /**
     * Deletes the saved room on the server in a transaction and, when the node turns out gone,
     * clears the saved room and fee locally. Nothing happens without a database or a saved room
     * id.
     */
    public void removeStaleRoom()
    {
        if (database != null)
        {
            String roomId = Preferences.getInstance().getSavedRoom();
            if (roomId != null && !roomId.isEmpty())
            {
                database.child("R").child(roomId)
                        .runTransaction(new com.google.firebase.database.Transaction.Handler()
                        {
                            @Override
                            public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot snapshot)
                            {
                                // Local state is cleared only with no error, a snapshot whose
                                // value is null, and the same room id still saved, so a room saved
                                // meanwhile is kept.
                                if (getBaseContext() != null && error == null && snapshot != null && snapshot.getValue() == null
                                        && roomId.equals(Preferences.getInstance().getSavedRoom()))
                                {
                                    Preferences.getInstance().setSavedRoom(null);
                                    Preferences.getInstance().setSavedRoomFee(-1L);
                                }
                            }

                            @Override
                            public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData currentData)
                            {
                                // The handler may first run on a null local value; that returns
                                // success unchanged, and the database runs it again when the
                                // server value differs.
                                GameSnapshot session = currentData.getValue(GameSnapshot.class);

                                // Only values with S below 2 are examined; others are returned
                                // untouched.
                                if (session != null && session.getS() < 2)
                                {
                                    // delete the room if this user hosts it and nobody has joined
                                    if (isOwnRoom(session) &&
                                            session.getP1().isEmpty() && session.getP2().isEmpty() && session.getP3().isEmpty() && session.getP4().isEmpty()
                                    )
                                    {
                                        session = null;
                                    }
                                    // setValue writes the same session back when it is kept, and
                                    // null when it is deleted.
                                    currentData.setValue(session);
                                }

                                return com.google.firebase.database.Transaction.success(currentData);
                            }
                        });
            }
        }
    }

    /**
     * Detaches userIdListener only after a user id has been recorded and while the query is set.
     */
    public void removeValueListener()
    {
        if (pendingUserId != null && !pendingUserId.isEmpty())
        {
            if (userIdQuery != null)
            {
                userIdQuery.removeEventListener(userIdListener);
                userIdQuery = null;
            }
        }
    }

    /**
     * Routes a room id and fee by the top screen. Null values are ignored. An empty back stack or
     * the splash on top only stores them. A multiplayer screen on top starts the room only when
     * its match id differs; the same room is ignored. Any other screen stores and starts it.
     * Without an application or base context nothing is stored.
     */
    private void setPendingRoom(String roomId, String fee)
    {
        if (roomId != null && fee != null)
        {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0)
            {
                String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                if ("splashScreen".equals(tag))
                {
                    pendingRoom = new String[]{roomId, fee};
                    return;
                }

                if (getApplication() != null && getBaseContext() != null)
                {
                    if (tag.equals("multiPlayerScreen"))
                    {
                        Fragment fragment = fm.findFragmentByTag("multiPlayerScreen");
                        if (fragment instanceof MultiPlayerFragment && !roomId.equals(((MultiPlayerFragment) fragment).getMatchId()))
                        {
                            pendingRoom = new String[]{roomId, fee};
                            startMultiplayer();
                        }
                        return;
                    }
                    pendingRoom = new String[]{roomId, fee};
                    startMultiplayer();
                }
                return;
            }
            pendingRoom = new String[]{roomId, fee};
        }
    }

    /**
     * Always stores the invite in roomParams, replacing any earlier one, and shows it at once only
     * when the top screen is neither splash nor multiplayer and the activity has its contexts.
     */
    private void storeAndShowRoom(String name, String avatar, long bet, String roomId, boolean first)
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (tag.equals("splashScreen"))
            {
                storeRoomParams(name, avatar, bet, roomId, first);
            }
            else if (getApplication() != null && getBaseContext() != null)
            {
                if (tag.equals("multiPlayerScreen"))
                {
                    // currently already multi player screen is being displayed
                    storeRoomParams(name, avatar, bet, roomId, first);
                }
                else
                {
                    // Stored first, since showPendingRoomOrQueue reads roomParams.
                    storeRoomParams(name, avatar, bet, roomId, first);
                    showPendingRoomOrQueue();
                }
            }
            else
            {
                storeRoomParams(name, avatar, bet, roomId, first);
            }
        }
        else
        {
            storeRoomParams(name, avatar, bet, roomId, first);
        }
    }

    /**
     * A new map each time; bet is boxed as a Long and first as a Boolean, matching the casts in
     * showPendingRoomOrQueue.
     */
    private void storeRoomParams(String name, String avatar, long bet, String roomId, boolean first)
    {
        roomParams = new HashMap<>();
        roomParams.put("sName", name);
        roomParams.put("sAvatar", avatar);
        roomParams.put("entryFee", bet);
        roomParams.put("roomId", roomId);
        roomParams.put("first_open", first);
    }

    /**
     * Shows the friend banner only when a screen other than splash or multiplayer is on top and
     * the activity is not finishing; an empty back stack shows nothing.
     */
    private void onFriendStatusReceived(String name, String avatar, String userId)
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (getApplication() != null && getBaseContext() != null && !isFinishing()
                    && !tag.equals("multiPlayerScreen") && !tag.equals("splashScreen"))
            {
                showFriendChallenge(name, avatar, userId);
            }
        }
    }

    private void showFriendChallenge(String name, String avatar, String userId)
    {
        // The earlier hide is cancelled and the banner hidden first, so each new status restarts
        // the timer.
        friendChallengeParent.removeCallbacks(hideChallengeRunnable);
        friendChallengeParent.setVisibility(View.GONE);
        ImageLoader.loadImage(getBaseContext(), hostDp, avatar);
        // The name is shown in a coloured span through Html.fromHtml, followed by a string
        // resource.
        challengeMessage.setText(Html.fromHtml("<font color='#f9c61d'>" + name + "</font> " + getString(2131689591)));
        acceptButton.setText(R.string.challenge);
        acceptButton.setOnClickListener(view -> onChallengeAccepted(userId, view));
        friendChallengeParent.setVisibility(View.VISIBLE);
        // 5000 ms later HideFriendChallengeTask hides the banner.
        friendChallengeParent.postDelayed(hideChallengeRunnable, 5000L);
        notifyHomeChallenge(userId);
    }

    /**
     * Tells a home screen on top which user the banner is for.
     */
    private void notifyHomeChallenge(String userId)
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
        {
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            if (fragment instanceof HomeFragment)
            {
                ((HomeFragment) fragment).updateInviteStatus(userId);
            }
        }
    }

    /**
     * The registered flag becomes true only after the token write succeeds.
     */
    private static void onPushTokenSaved(Task<Void> task)
    {
        if (task.isSuccessful())
        {
            Preferences.getInstance().setGcmIdRegistered(true);
        }
    }

    /**
     * Caches the token and clears the registered flag, then writes the token under "T" keyed by
     * the user id when signed in. Signed out, the flag stays false and the next fresh start reuses
     * the cached token.
     */
    private void registerPushToken(String token)
    {
        if (token != null && !token.isEmpty())
        {
            Preferences.getInstance().setGcmIdRegistered(false);
            Preferences.getInstance().setFcmId(token);

            if (getCurrentUserId() != null && database != null)
            {
                Map<String, Object> data = new HashMap<>();
                data.put(getCurrentUserId(), token);

                Tracker.track(getBaseContext(), "Sending:\n"
                        + new com.google.gson.Gson().toJson(data)
                        + "\n\n", false);

                database.child("T").updateChildren(data).addOnCompleteListener(task -> onPushTokenSaved(task));
            }
        }
    }

    /**
     * The map is filled only after the installation id arrives. A failed lookup passes nothing to
     * updateChildren().
     */
    private void registerInstallationId()
    {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty())
        {
            Map<String, Object> data = new HashMap<>();
            String userId = getCurrentUserId();
            // write only once the installation id is known
            com.google.firebase.installations.FirebaseInstallations.getInstance().getId()
                    .addOnCompleteListener(task -> onInstallationIdFetched(userId, data, task));
        }
    }

    /**
     * userId was captured when the lookup began, so the write goes to that user even if the
     * sign-in changed meanwhile.
     */
    private void onInstallationIdFetched(String userId, Map<String, Object> data, Task<String> task)
    {
        if (!task.isSuccessful())
        {
            return;
        }
        data.put("iid", task.getResult());
        database.child("U").child(userId).updateChildren(data);
    }

    /**
     * For a signed-in user, writes the app version under key "v" of the user's child of "S" and
     * mirrors it in the cached stats through setV, creating stats when none are cached. A blank
     * version writes nothing.
     */
    private void syncAppVersion()
    {
        if (getCurrentUserId() != null && getDatabaseReference() != null)
        {
            String version = ShareUtils.getAppVersion(this);
            if (version != null && !version.isEmpty())
            {
                Map<String, Object> data = new HashMap<>();
                data.put("v", version);
                PlayerStats stats = Preferences.getInstance().getUserStats();
                if (stats == null)
                {
                    stats = new PlayerStats();
                }
                stats.setV(version);
                Preferences.getInstance().setUserStats(stats);
                getDatabaseReference().child("S").child(getCurrentUserId()).updateChildren(data)
                        .addOnCompleteListener(task -> onAppVersionSynced(task));
            }
        }
    }

    /**
     * A failed write is only logged; nothing retries it.
     */
    private static void onAppVersionSynced(Task<Void> task)
    {
        if (!task.isSuccessful())
        {
            Log.d("###", "failed to update app version. " + task.getException());
        }
    }

    /**
     * Uploads L, Xp, Cm and Mm under keys l, xp, cm and mm of the user's child of "S" while the
     * upload flag is set; other children are left alone. The flag is cleared only on success, so a
     * failed write is tried again on the next call.
     */
    private void syncStats()
    {
        if (Preferences.getInstance().isStatsUpdateAvailable())
        {
            PlayerStats stats = Preferences.getInstance().getUserStats();
            if (stats != null && getCurrentUserId() != null && getDatabaseReference() != null)
            {
                Map<String, Object> data = new HashMap<>();
                data.put("l", stats.getL());
                data.put("xp", stats.getXp());
                data.put("cm", stats.getCm());
                data.put("mm", stats.getMm());
                getDatabaseReference().child("S").child(getCurrentUserId()).updateChildren(data)
                        .addOnCompleteListener(task -> onStatsSynced(task));
            }
        }
    }

    /**
     * Clears the upload flag after a successful write, provided the application context still
     * exists.
     */
    private static void onStatsSynced(Task<Void> task)
    {
        if (task.isSuccessful() && MainApplication.getAppContext() != null)
        {
            Preferences.getInstance().setStatsUpdateAvailable(false);
        }
    }

    /**
     * Flips the cached O between 0 and 1 and refreshes the settings toggle. Any value other than 0
     * counts as set, so 2 becomes 0. Nothing happens without cached stats.
     */
    private void toggleOnlineStatus()
    {
        PlayerStats stats = Preferences.getInstance().getUserStats();
        if (stats != null)
        {
            updateOnlineStatus(stats.getO() == 0 ? 1 : 0);
            if (settingsDialog != null)
            {
                settingsDialog.updateVisibilityToggle();
            }
        }
    }

    /**
     * Writes o and a matching s under the user's child of "S": 0 goes with s 3, 1 with s 1, and
     * any other value writes o alone. The cached stats change before the write, and nothing
     * happens without a user or cached stats.
     */
    public void updateOnlineStatus(int online)
    {
        PlayerStats stats = Preferences.getInstance().getUserStats();
        if (getCurrentUserId() != null && stats != null)
        {
            Map<String, Object> data = new HashMap<>();
            data.put("o", online);
            if (online == 0)
            {
                data.put("s", 3);
            }
            else if (online == 1)
            {
                data.put("s", 1);
            }
            stats.setO(online);

            Preferences.getInstance().setUserStats(stats);

            database.child("S")
                    .child(getCurrentUserId()).updateChildren(data)
                    .addOnCompleteListener(task -> onStatusUpdated(task));
        }
    }

    /**
     * Keeps only server logins whose saved session was signed in with the current user, compared
     * through getCurrentUser() and getUid() as in getCurrentUserId. Logins for another user are deleted.
     * Ids with no stored login, or that fail to parse, are left off the list but not deleted. With
     * no current user nothing is kept, so the list becomes null while the stored logins remain.
     */
    public void validateServerLogins()
    {
        String serverIds = Preferences.getInstance().getSavedApps();
        if (serverIds != null && !serverIds.trim().isEmpty())
        {
            String[] ids = serverIds.split(",");
            StringBuilder validIds = new StringBuilder();
            for (String id: ids)
            {
                String appInfo = Preferences.getInstance().getAppInfo(id);
                if (appInfo != null && !appInfo.isEmpty())
                {
                    FirebaseSession session = ShareUtils.getFirebaseSession(this, new com.google.gson.Gson().fromJson(appInfo, JSONObject.class), id);
                    if (session != null && session.getAuth() != null)
                    {
                        String userId = getCurrentUserId();
                        if (userId != null)
                        {
                            // keep only servers signed in with the current user
                            if (session.getAuth().getCurrentUser() == null || !userId.equals(session.getAuth().getCurrentUser().getUid()))
                            {
                                Preferences.getInstance().setAppInfo(id, null);
                            }
                            else
                            {
                                // A comma goes in only before the second and later kept ids.
                                // Example: keeping a and c out of "a,b,c" stores "a,c". Ids are
                                // not trimmed here.
                                if (!validIds.toString().trim().isEmpty())
                                {
                                    validIds.append(",");
                                }
                                validIds.append(id);
                            }
                        }
                    }
                }
            }
            Preferences.getInstance().setSavedApps(!validIds.toString().trim().isEmpty() ? validIds.toString().trim() : null);
        }
    }

    /**
     * Returns 0 when no minimum version is stored or the installed version code is not below it.
     * Otherwise it returns 2 when force update is set and 1 when it is not. Example: "120" with
     * force false gives 1 for version code 119. A non-numeric stored value throws
     * NumberFormatException.
     */
    private int getUpdateRequirement()
    {
        String version = Preferences.getInstance().getMinSupportedAppVersion();
        if (version != null && !version.isEmpty() && getInstalledVersionCode() < Long.parseLong(version))
        {
            return Preferences.getInstance().isHardAppStop()
                    ? 2
                    : 1;
        }

        return 0;
    }

    /**
     * -1 when the package can't be read, so any minimum applies.
     */
    private long getInstalledVersionCode()
    {
        try
        {
            // PackageInfoCompat gives the long version code on every API level.
            return androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }

    /**
     * Restores saved server logins one at a time. Each pass picks the first listed id that has no
     * saved login yet and starts requestServerToken for it. onServerLoggedIn then calls back into this
     * method, so the chain ends when every id is saved or one step fails. callback.onCompleted is
     * called only at that end.
     */
    public void restoreServerLogins(GameCallback callback)
    {
        String serverId = null;
        String user = getCurrentUserId();

        int total = 0;
        int count = 0;

        // Without a user the listener gets 100 and serverId stays null, so callback.onCompleted
        // runs at once.
        if (user == null || user.isEmpty())
        {
            if (loadingProgressListener != null)
            {
                loadingProgressListener.onProgress(100);
            }
        }
        else
        {
            String serverIds = Preferences.getInstance().getAvailableServerIds();
            if (serverIds != null && !serverIds.isEmpty())
            {
                String[] ids = serverIds.split(",");
                // total counts every split piece, blanks included.
                total = ids.length;
                if (ids.length > 0)
                {
                    for (String id: ids)
                    {
                        // Blank ids are skipped and do not count toward the progress count.
                        // Example: "1,,2" with both servers saved reports 66 rather than 100.
                        if (!id.trim().isEmpty())
                        {
                            if (Preferences.getInstance().getAppInfo(id.trim()) == null)
                            {
                                serverId = id.trim();
                                break;
                            }
                            count++;
                        }
                    }
                }
            }

            if (loadingProgressListener != null)
            {
                // Example: "a,b,c" with a saved and b not stops at b with count 1, reporting 33.
                loadingProgressListener.onProgress(total > 0 ? (count * 100) / total : 100);
            }
        }

        if (serverId != null && !serverId.isEmpty())
        {
            requestServerToken(this, user, serverId, callback);
        }
        else
        {
            if (callback != null)
            {
                callback.onCompleted(Preferences.getInstance().getUserData());
            }
        }
    }

    /**
     * Shows the non-cancellable update dialog with no close button; its only action opens the
     * store, and the dialog is not kept in a field, so nothing in this class dismisses it.
     */
    private void showAppBlockDialog()
    {
        showingAppBlockDialog = true;
        blockMessage = "New update of the app available.\nPlease update to continue";
        MessageDialog blockDialog = new MessageDialog(this, -1);
        blockDialog.setHeading("Update Needed");
        blockDialog.setButtonText(getString(R.string.update));
        blockDialog.setCloseVisible(false);
        blockDialog.setCancelable(false);
        blockDialog.setListener(new MessageDialog.MessageDialogListener()
        {
            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onConfirmed()
            {
                if (!isFinishing())
                {
                    ShareUtils.openPlayStore(MainActivity.this);
                }
            }
        });

        blockDialog.setMessage(blockMessage);
        blockDialog.show();
    }

    private void dismissUpdateDialog()
    {
        if (updateDialog != null)
        {
            if (updateDialog.isShowing())
            {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    public void dismissLocalRulesDialog()
    {
        if (localRulesDialog != null)
        {
            if (localRulesDialog.isShowing())
            {
                localRulesDialog.dismiss();
            }
            localRulesDialog = null;
        }
    }

    public void dismissPlayerStatsDialog()
    {
        if (playerStatsDialog != null)
        {
            if (playerStatsDialog.isShowing())
            {
                playerStatsDialog.dismiss();
            }
            playerStatsDialog = null;
        }
    }

    /**
     * The How to Play dialog is a fragment dialog, so its window is reached through getDialog,
     * which is null before the dialog is created.
     */
    public void dismissHowToPlayDialog()
    {
        if (howToPlayDialog != null)
        {
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing())
            {
                howToPlayDialog.dismiss();
            }
            howToPlayDialog = null;
        }
    }

    public void dismissSettingsDialog()
    {
        if (settingsDialog != null)
        {
            if (settingsDialog.isShowing())
            {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    /**
     * The sign-in progress, shown while a login runs; the login's end dismisses it.
     */
    private void showProgress()
    {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Exceptions from dismiss are swallowed; in that case the field keeps the old dialog.
     */
    public void dismissProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Type 1 is an optional update with Later and close buttons; any other type, such as 2, hides
     * both. Back and outside taps cannot cancel it.
     */
    private void showUpdateDialog(int type)
    {
        if (getBaseContext() != null)
        {
            dismissUpdateDialog();
            updateDialog = new TwoButtonDialog(this);
            updateDialog.setTitleText(getString(R.string.upDateAvailable));
            updateDialog.setMessage(getString(R.string.upDateAvailableMessage));
            updateDialog.setPositiveText(getString(R.string.update));
            updateDialog.setNegativeText(getString(R.string.later));
            updateDialog.setNegativeBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.red_button_bg));
            updateDialog.setPositiveBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.green_button_bg));
            updateDialog.setCancelable(false);
            updateDialog.setNegativeVisible(type == 1);
            updateDialog.setCloseVisible(type == 1);
            updateDialog.setListener(new UpdateDialogListener(this));
            updateDialog.show();
        }
    }

    /**
     * Positive opens the store without closing the dialog, so a forced update dialog is still
     * there on return; negative and cancel close it.
     */
    private static class UpdateDialogListener implements TwoButtonDialog.TwoButtonDialogListener
    {
        final MainActivity activity;
        UpdateDialogListener(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onNegative()
        {
            if (activity.getBaseContext() != null)
            {
                activity.dismissUpdateDialog();
            }
        }

        @Override
        public void onPositive()
        {
            if (activity.getBaseContext() != null)
            {
                ShareUtils.openPlayStore(activity.getBaseContext());
            }
        }

        @Override
        public void onCancel()
        {
            if (activity.getBaseContext() != null)
            {
                activity.dismissUpdateDialog();
            }
        }
    }

    public void dismissShareDialog()
    {
        if (shareDialog != null)
        {
            if (shareDialog.isShowing())
            {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    /**
     * No thanks closes the dialog. Share closes it, marks the app as shared and opens a chooser
     * with the subject and message strings plus the link.
     */
    private class ShareDialogListener implements ShareDialog.ShareDialogListener
    {
        @Override
        public void onNoThanks()
        {
            dismissShareDialog();
        }

        @Override
        public void onShare()
        {
            dismissShareDialog();
            Preferences.getInstance().markShared();
            try
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.genric_share_subject));
                String strAppLink = getResources().getString(R.string.genric_share_message) + " https://cardgame.example/jdF1\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void dismissReviewDialog()
    {
        if (reviewDialog != null)
        {
            if (reviewDialog.isShowing())
            {
                reviewDialog.dismiss();
            }
            reviewDialog = null;
        }
    }

    public void dismissRating()
    {
        if (ratingDialog != null)
        {
            if (ratingDialog.isShowing())
            {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
        }
    }

    /**
     * Later closes the dialog; love it closes it, shows a toast, marks the app as shared and opens
     * a feedback email through ShareUtils.
     */
    private class ReviewDialogListener implements ReviewDialog.ReviewDialogListener
    {
        @Override
        public void onLater()
        {
            dismissReviewDialog();
        }

        @Override
        public void onLoveIt()
        {
            dismissReviewDialog();
            ToastHelper.getInstance().showPositionedToast(getResources().getString(R.string.share_fb), false);
            Preferences.getInstance().markShared();
            ShareUtils.sendFeedbackEmail(MainActivity.this, "0", 1);
        }
    }

    /**
     * Ratings below 1 are ignored and the dialog stays. Any other rating closes it, and 4 or more
     * also marks the app rated and opens the store. Example: 3.5 only closes it.
     */
    private class RatingDialogListener implements RatingDialog.RatingDialogListener
    {
        @Override
        public void onLater()
        {
            dismissRating();
        }

        @Override
        public void onRate(float rating)
        {
            if (rating < 1.0)
            {
                return;
            }

            dismissRating();

            if (rating >= 4.0) // 4 stars or more => open the store
            {
                Preferences.getInstance().markRated();
                ShareUtils.openPlayStore(MainActivity.this);
            }
        }
    }

    /**
     * Each toggle flips its Preferences flag and asks the open settings dialog to redraw that
     * toggle.
     */
    private class SettingsListener implements SettingsDialog.SettingsListener
    {
        @Override
        public void onHowToPlayRequested()
        {
            dismissSettingsDialog();
            showHowToPlay(0);
        }

        @Override
        public void onFriendStatusRequested()
        {
            boolean enable = Preferences.getInstance().isFriendStatus();
            Preferences.getInstance().setFriendStatus(!enable);
            if (settingsDialog != null)
            {
                settingsDialog.updateFriendStatusToggle();
            }
        }

        @Override
        public void onFeedbackRequested()
        {
            dismissSettingsDialog();
            showReviewDialog();
        }

        @Override
        public void onMusicRequested()
        {
            boolean enable = Preferences.getInstance().isMusicOn();
            Preferences.getInstance().setMusicOn(!enable);
            // play runs after the flip whether music was turned on or off.
            SoundManager.getInstance().play();
            if (settingsDialog != null)
            {
                settingsDialog.updateMusicToggle();
            }
        }

        /**
         * The speed value is stored as given.
         */
        @Override
        public void onSpeedRequested(int speed)
        {
            Preferences.getInstance().setSpeedState(speed);
        }

        @Override
        public void onSoundRequested()
        {
            boolean enable = Preferences.getInstance().isSoundOn();
            Preferences.getInstance().setSoundOn(!enable);

            if (settingsDialog != null)
            {
                settingsDialog.updateSoundToggle();
            }
        }

        @Override
        public void onLocalRuleRequested()
        {
            dismissSettingsDialog();
            showLocalRulesDialog(0);
        }

        @Override
        public void onAboutUsRequested()
        {
            dismissSettingsDialog();
            showAboutUs();
        }

        @Override
        public void onVisibilityRequested()
        {
            toggleOnlineStatus();
        }

        @Override
        public void onDragRequested()
        {
            boolean enable = Preferences.getInstance().isDragCardsState();
            Preferences.getInstance().setDragCardsState(!enable);

            if (settingsDialog != null)
            {
                settingsDialog.updateDragToggle();
            }
        }

        @Override
        public void onCountryRequested()
        {

        }
    }

    /**
     * Receives purchase updates from the billing client and changes nothing.
     */
    private static void onPurchasesIgnored(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases)
    {
        // ignore
    }

    /**
     * A result whose getResponseCode() is not 0 leaves hasRemovedAds unchanged. With several matching purchases,
     * the last one decides. destroyBanner does nothing unless hasRemovedAds ended true.
     */
    private void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == 0)
        {
            for (Purchase purchase: purchases)
            {
                // A purchase can list several products; each one named remove_ads updates
                // hasRemovedAds.
                for (String id: purchase.getProducts())
                {
                    if (id.equals("remove_ads"))
                    {
                        hasRemovedAds = isRemoveAdsPurchase(purchase);
                    }
                }
            }

            // Runs after the loop on every OK result, even when no purchase matched.
            destroyBanner();
        }
    }

    boolean isRemoveAdsPurchase(Purchase purchase)
    {
        return purchase.getDeveloperPayload().equals("vewvfgjvdwjcvhwhfgdhjwhqgdcdgxhgwhjgfcgerjhbfkebvghjerhcbkebvjhegrhfgwerjhfvjhqevwhjhcegjhvgeisiqwpoj");
    }

    /**
     * Destroys and hides the banner once ads were removed; the field becomes null so later
     * lifecycle calls skip it.
     */
    public void destroyBanner()
    {
        if (hasRemovedAds)
        {
            if (bannerAd != null)
            {
                bannerAd.destroy();
                bannerAd.setVisibility(View.GONE);
                bannerAd = null;
            }
        }
    }

    /**
     * Posted by showFriendChallenge; it hides the banner and also clears roomParams, whatever
     * invite it holds.
     */
    private class HideFriendChallengeTask implements Runnable
    {
        @Override
        public void run()
        {
            roomParams = null;
            if (friendChallengeParent != null && getBaseContext() != null)
            {
                friendChallengeParent.setVisibility(View.GONE);
            }
        }
    }
}
