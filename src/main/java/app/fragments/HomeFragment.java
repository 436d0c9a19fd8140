/*
 * Drives the home screen: onViewCreated binds the views and click handlers, fills the player
 * header from Preferences and shows one randomly chosen entry from the other-apps arrays. The
 * online buttons check the network first. They then either open a screen through ScreenNavigator
 * at once, or record the requested game in two flags, register gameListener with MainActivity and
 * start sign-in; gameListener then opens the requested screen and clears the flags. Each dialog is
 * held in its own field, and every show method dismisses the previous one first. The resumed flag
 * is set in onViewCreated and onResume, cleared in onSaveInstanceState, and gates most navigation.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;

import app.cards.ConfigManager;
import app.cards.GameCallback;
import app.cards.ImageLoader;
import app.cards.Preferences;
import app.cards.ShareUtils;
import app.dialogs.AvatarSelectorDialog;
import app.dialogs.CountrySelectorDialog;
import app.dialogs.FriendListDialog;
import app.dialogs.MessageDialog;
import app.dialogs.NameSelectorDialog;
import app.dialogs.PlayerStatsDialog;

import app.models.LevelConfig;
import app.models.PlayerStats;
import app.models.UserProfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment
{
    /**
     * True from onViewCreated or onResume until onSaveInstanceState; the methods that open
     * screens, the invite dialog or the help, settings, rating, review and mail actions do nothing
     * while it is false.
     */
    private boolean resumed;

    private TextView nameView;
    private ImageView avatarView, flagView;
    private TextView levelView;
    private Button loginButton;
    private FriendListDialog inviteDialog;
    private MessageDialog alertDialog;
    private NameSelectorDialog profileDialog;
    private AvatarSelectorDialog avatarDialog;
    private CountrySelectorDialog countryDialog;
    /**
     * Mark which online action is waiting for sign-in. startOnlineGame clears both before setting
     * one, so at most one is true; gameListener reads and clears them.
     */
    private boolean multiplayerRequested, challengeRequested;

    /**
     * Called before a new request is recorded and after gameListener acts on one, so an old
     * request cannot fire on a later sign-in.
     */
    private void resetPendingFlags() {
        multiplayerRequested = false;
        challengeRequested = false;
    }

// ----------------------------------------

    private void updateLevelView() {
        // The level only ever rises here: a level computed from stored XP that is above the stored
        // level is saved back and flagged as an available stats update, while a lower one is
        // ignored. For example, stored level 3 and XP mapping to level 5 save and show 5; with no
        // config data newLevel stays 0 and the view shows 3.
        if (levelView != null) {
            PlayerStats stats = Preferences.getInstance().getUserStats();
            // Missing stats fall back to a new PlayerStats so the view still gets a number.
            stats = stats != null ? stats : new PlayerStats();

            int newLevel = 0;
            LevelConfig config = Preferences.getInstance().getConfigData();
            if (config != null)
                newLevel = ShareUtils.getLevelForXp(stats.getXp(), config.getlM());

            if (newLevel > stats.getL()) {
                stats.setL(newLevel);
                Preferences.getInstance().setUserStats(stats);
                Preferences.getInstance().setStatsUpdateAvailable(true);
            }
            levelView.setText(String.valueOf(stats.getL()));
        }
    }

    /**
     * index is the friend list's initial tab; the friend-list toggle passes 0. Any previous invite
     * dialog is closed first, and the dialog is shown through the child fragment manager under the
     * tag "homeInviteDialog".
     */
    private void showInviteDialog(int index) {
        if (getContext() == null || !resumed)
            return;

        dismissInviteDialog();
        inviteDialog = new FriendListDialog();
        inviteDialog.setInitialTab(index);
        inviteDialog.setDismissListener(new InviteListener(this));
        inviteDialog.show(getChildFragmentManager(), "homeInviteDialog");
    }

    /**
     * Both ids are string resources. Any open alert is replaced, and AlertListener closes the new
     * one on either button.
     */
    private void showErrorDialog(int messageId, int headingId) {
        dismissAlert();
        alertDialog = new MessageDialog(getContext(), messageId);
        alertDialog.setHeading(getString(headingId));
        alertDialog.setButtonText(getString(R.string.ok));
        alertDialog.setCloseVisible(true);
        alertDialog.setListener(new AlertListener(this));
        alertDialog.show();
    }

    private void startMultiplayerRoom(int maxMembers) {
        if (getContext() == null || !isAdded() || !resumed)
            return;

        // Screen 4, tagged "multiPlayerScreen", receives this JSON as a string: challenge mode off
        // and maxMembers stored under "betRoomId". Both callers here pass 1.
        JSONObject roomJson = new JSONObject();
        try {
            roomJson.put("challenge_mode", false);
            roomJson.put("betRoom", null);
            roomJson.put("betRoomId", maxMembers);
            ScreenNavigator.getInstance().showScreen(getActivity(), 4, true, "multiPlayerScreen", roomJson.toString());
        }
        catch (JSONException e) {
            // A JSONException is only logged; no screen opens and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    private void startProfile(boolean edit, PlayerStatsDialog.EditListener listener) {
        if (getActivity() == null)
            return;

        // Stats may be null and are passed through as they are; nothing opens when no user profile
        // is stored. edit and listener go unchanged to MainActivity.showPlayerStats.
        UserProfile userProfile = Preferences.getInstance().getUserData();
        PlayerStats playerStats = Preferences.getInstance().getUserStats();
        if (userProfile != null)
            ((MainActivity)getActivity()).showPlayerStats(userProfile.getA(), userProfile.getN(), userProfile.getC(), playerStats, edit, 0, false, listener);
    }

    private void startComputerGame() {
        if (getContext() == null || !isAdded() || !resumed)
            return;

        // Screen 2, tagged "computer", opens with no argument.
        ScreenNavigator.getInstance().showScreen(getActivity(), 2, true, "computer", null);
    }

    private void dismissAlert() {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
            // The field is cleared even when the dialog was already hidden, so the next show
            // creates a fresh one.
            alertDialog = null;
        }
    }

    private void dismissInviteDialog() {
        if (inviteDialog != null) {
            // The DialogFragment's inner Dialog is null before it has been created, so it is
            // checked before isShowing is called.
            if (inviteDialog.getDialog() != null && inviteDialog.getDialog().isShowing())
                inviteDialog.dismiss();
            inviteDialog = null;
        }
    }

    private void startOnlineGame(boolean challengeOnly) {
        // Trace: a login state of 6 with challengeOnly false clears the flags, sets
        // multiplayerRequested and calls startGame(6), which calls startLogin. Later,
        // gameListener.onCompleted opens the room with 1.
        if (getActivity() == null)
            return;

        // State 4 opens the screen right away; any other state starts sign-in first
        int blockReason = ConfigManager.getInstance().getLoginState(((MainActivity) getActivity()).getCurrentUser());
        if (blockReason == 4) {
            if (challengeOnly)
                ScreenNavigator.getInstance().showScreen(getActivity(), 13, true, "challengeModeScreen", null);
            else
                startMultiplayerRoom(1);

            return;
        }

        // The flags are touched only on the sign-in path; the immediate path at state 4 leaves
        // them as they were.
        resetPendingFlags();
        if (challengeOnly)
            challengeRequested = true;
        else
            multiplayerRequested = true;

        startGame(blockReason);
    }

    private void startGame(int blockReason) {
        // gameListener is registered before sign-in starts, so its callbacks see the flags set by
        // startOnlineGame.
        if (getActivity() == null)
            return;

        ((MainActivity)getActivity()).setGameEventListener(gameListener);

        // Block reason 6 calls startLogin; any other value calls loginIfPossible.
        if (blockReason == 6)
            ((MainActivity)getActivity()).startLogin();
        else
            ((MainActivity)getActivity()).loginIfPossible();
    }

// ----------------------------------------

    private void onProfileActionSelected(UserProfile userProfile) {
        // Callback for the country picker. It pushes the edited profile into the name dialog if
        // that dialog is showing, then closes the picker.
        if (getContext() == null || !isAdded())
            return;

        if (profileDialog != null && profileDialog.isShowing())
            profileDialog.bindPlayer(userProfile);

        dismissCountryDialog();
    }

// ----------------------------------------

    public void showAvatarDialog(UserProfile userProfile) {
        // Opened from ProfileListener.onAvatarRequested; the picker starts on the profile's
        // current avatar.
        dismissAvatarDialog();
        avatarDialog = new AvatarSelectorDialog(getContext());
        avatarDialog.setSelectedAvatar(userProfile.getA());
        avatarDialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String avatarId) {
                // The chosen id is written into the same profile object the name dialog edits, and
                // this happens before the attachment check. A null or empty id keeps the old
                // avatar.
                if (avatarId != null && !avatarId.isEmpty())
                    userProfile.setA(avatarId);

                if (getContext() == null || !isAdded())
                    return;

                if (profileDialog != null && profileDialog.isShowing())
                    profileDialog.bindPlayer(userProfile);

                dismissAvatarDialog();
            }

            @Override
            public void onClose() {
                if (getContext() == null || !isAdded())
                    return;

                dismissAvatarDialog();
            }
        });

        avatarDialog.show();
    }

    public void showCountryDialog(UserProfile userProfile) {
        // The picker works on the passed profile and reports through onProfileActionSelected,
        // which refreshes the name dialog and closes this picker.
        dismissCountryDialog();
        countryDialog = new CountrySelectorDialog(getContext());
        countryDialog.setSelectedCountry(userProfile);
        countryDialog.setListener(this::onProfileActionSelected);
        countryDialog.show();
    }

    public void showExitDialog() {
        if (getContext() == null || !isAdded() || !resumed)
            return;

        // Screen 7, tagged "exitScreen", opens with no argument.
        ScreenNavigator.getInstance().showScreen(getActivity(), 7, true, "exitScreen", null);
    }

    public void showProfileDialog() {
        // The name dialog starts from the stored user data; ProfileListener sends avatar and
        // country requests to the pickers and saves on continue.
        dismissProfileDialog();
        profileDialog = new NameSelectorDialog(getContext());
        profileDialog.assignPlayer(Preferences.getInstance().getUserData());
        profileDialog.setListener(new ProfileListener(this));
        profileDialog.show();
    }

    public void dismissAvatarDialog() {
        if (avatarDialog != null) {
            if (avatarDialog.isShowing())
                avatarDialog.dismiss();

            avatarDialog = null;
        }
    }

    public void dismissAllDialogs() {
        // Without a context nothing is closed, including the dialogs owned by MainActivity. Each
        // MainActivity call checks getActivity again before casting.
        if (getContext() == null)
            return;

        dismissAvatarDialog();
        dismissCountryDialog();
        dismissAlert();
        dismissProfileDialog();
        dismissInviteDialog();

        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissPlayerStatsDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissHowToPlayDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissShareDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissRating();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissReviewDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissSettingsDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissLocalRulesDialog();
    }

    public void dismissProfileDialog() {
        if (profileDialog != null) {
            if (profileDialog.isShowing())
                profileDialog.dismiss();

            profileDialog = null;
        }
    }

    private void dismissCountryDialog() {
        if (countryDialog != null) {
            if (countryDialog.isShowing())
                countryDialog.dismiss();

            countryDialog = null;
        }
    }

// ----------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the navigation that onSaveInstanceState blocked.
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the flag here stops the guarded methods from opening screens or dialogs once
        // the state has been saved.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // loginButton is assigned in onViewCreated, which runs before onStart. The emphasis
        // animation restarts on every start and is cleared in onStop.
        loginButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
    }

    @Override
    public void onStop() {
        super.onStop();
        loginButton.clearAnimation();
    }

    private void onFriendListToggleClick(View view) {
        if (getContext() != null)
            showInviteDialog(0);
    }

    private void onProfileClick(View view) {
        startProfile(true, new ProfileEditListener(this));
    }

    private void onOtherAppClick(String link, View view) {
        // link is the appLinkList entry picked in onViewCreated.
        ShareUtils.openViewUrl(requireContext(), link);
    }

    private void onComputerClick(View view) {
        startComputerGame();
    }

    private void onMultiplayerClick(View view) {
        // Without an activity or a network connection, the no-internet alert is shown instead of
        // starting sign-in or opening a screen.
        if (getActivity() != null && ShareUtils.isNetworkAvailable(requireContext()))
            startOnlineGame(false);
        else
            showErrorDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
    }

    private void onFriendsClick(View view) {
        // Same check as the multiplayer button, with the same message, but it takes the challenge
        // path.
        if (getActivity() != null && ShareUtils.isNetworkAvailable(requireContext()))
            startOnlineGame(true);
        else
            showErrorDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
    }

    private void onHelpClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showHowToPlay(0);
    }

    private void onSettingsClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showSettings();
    }

    private void onRateClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showRatingDialog();
    }

    private void onShareClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showReviewDialog();
    }

    private void onMailClick(View view) {
        // The feedback email is sent with the fixed arguments "0" and 1.
        if (getContext() != null && isAdded() && resumed)
            ShareUtils.sendFeedbackEmail(requireContext(), "0", 1);
    }

    private void onStatsClick(View view) {
        // Read-only stats: no edit mode and no edit listener.
        startProfile(false, null);
    }

    private static void onRemoveAdClick(View view) {
    }

    /**
     * Only onFailed with multiplayerRequested shows the sign-in error; a failed challenge request
     * closes nothing and shows nothing.
     */
    private final GameCallback gameListener = new GameCallback() {
        @Override
        public void onFailed() {
            if (getContext() != null) {
                if (multiplayerRequested)
                    showErrorDialog(R.string.mustSignInMessage, R.string.oops);

                // The flags are cleared only when a context exists, whichever request failed.
                resetPendingFlags();
            }
        }

        @Override
        public void onCompleted(UserProfile userProfile) {
            // The header is refreshed from stored user data rather than from the userProfile
            // argument.
            if (getContext() == null || !isAdded())
                return;

            updateProfile(Preferences.getInstance().getUserData());

            // With neither flag set, onCompleted only refreshes the header and leaves the flags as
            // they are.
            if (multiplayerRequested)
                startMultiplayerRoom(1);
            else if (challengeRequested)
                ScreenNavigator.getInstance().showScreen(getActivity(), 13, true, "challengeModeScreen", null);
            else
                return;

            // Reached only after one of the requests has been acted on.
            resetPendingFlags();
        }
    };

    /**
     * Registered in onViewCreated when the user is not at login state 4. A failure is ignored; a
     * success refreshes the header and hides the login button.
     */
    private final GameCallback loginStateListener = new GameCallback() {
        @Override
        public void onFailed() { }

        @Override
        public void onCompleted(UserProfile userProfile) {
            if (getContext() == null || !isAdded())
                return;

            updateProfile(Preferences.getInstance().getUserData());
            loginButton.setVisibility(View.GONE);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here as well as in onResume, so the guarded actions work as soon as the view exists.
        resumed = true;

        avatarView = view.findViewById(R.id.userDp_home);
        nameView = view.findViewById(R.id.userName_home);
        flagView = view.findViewById(R.id.flag_home);
        levelView = view.findViewById(R.id.userLevel_home);
        View friendList = view.findViewById(R.id.friendListToggle_home);

        friendList.setOnClickListener(this::onFriendListToggleClick);
        avatarView.setOnClickListener(this::onProfileClick);
        view.findViewById(R.id.computer).setOnClickListener(this::onComputerClick);
        view.findViewById(R.id.multiplayer).setOnClickListener(this::onMultiplayerClick);
        view.findViewById(R.id.friends).setOnClickListener(this::onFriendsClick);
        view.findViewById(R.id.help).setOnClickListener(this::onHelpClick);
        view.findViewById(R.id.setting).setOnClickListener(this::onSettingsClick);
        view.findViewById(R.id.rate).setOnClickListener(this::onRateClick);
        view.findViewById(R.id.share).setOnClickListener(this::onShareClick);
        view.findViewById(R.id.mail).setOnClickListener(this::onMailClick);
        view.findViewById(R.id.stats).setOnClickListener(this::onStatsClick);
        view.findViewById(R.id.removeAd).setOnClickListener(HomeFragment::onRemoveAdClick);

        loginButton = view.findViewById(R.id.fbLogIn_home);

        // The login button is hidden once the user is signed in (state 4); otherwise it shows, and
        // loginStateListener hides it after a successful sign-in.
        if (ConfigManager.getInstance().getLoginState(((MainActivity)requireActivity()).getCurrentUser()) == 4)
            loginButton.setVisibility(View.GONE);
        else {
            loginButton.setVisibility(View.VISIBLE);
            ((MainActivity)requireActivity()).setGameEventListener(loginStateListener);
        }

        // Runs on every view creation; with null user data the header shows the default name, the
        // default avatar and no flag.
        updateProfile(Preferences.getInstance().getUserData());
        friendList.setVisibility(View.VISIBLE);

        // On a fresh start, handle pending room parameters
        if (savedInstanceState == null) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).logScreenView("Home");

            // The stored room params are checked only on a fresh start and only when no pending
            // room with at least two entries exists. A non-empty map makes MainActivity show the
            // pending room or the queue.
            String[] roomData = ((MainActivity)getActivity()).getPendingRoom();
            if (roomData == null || roomData.length < 2) {
                Map<String, Object> roomProperties = ((MainActivity)getActivity()).getRoomParams();
                if (roomProperties != null && !roomProperties.isEmpty())
                    ((MainActivity)getActivity()).showPendingRoomOrQueue();
            }
        }

        // Open a pending room if one is waiting
        String[] roomData = ((MainActivity)requireActivity()).getPendingRoom();
        // Unlike the block above, this check also runs when the view is recreated from saved
        // state.
        if (roomData != null && roomData.length > 1)
            ((MainActivity)requireActivity()).startMultiplayer();

        // INVISIBLE hides the other-games block but keeps its layout space.
        if (!Preferences.getInstance().getBoolean("show_ads"))
            view.findViewById(R.id.othergames_layout).setVisibility(View.INVISIBLE);

        // The three arrays are read as parallel lists: one index gives the name, image and link.
        // nextInt needs at least one entry, and every array must be at least as long as
        // appNameList. With three names, index is 0, 1 or 2.
        final List<String> appNameList = Arrays.asList(getResources().getStringArray(R.array.appNameList));
        final List<String> appImageList = Arrays.asList(getResources().getStringArray(R.array.appImageList));
        final List<String> appLinkList = Arrays.asList(getResources().getStringArray(R.array.appLinkList));
        Random random = new Random();
        int index = random.nextInt(appNameList.size());

        String link = appLinkList.get(index);
        ImageView otherImageView = view.findViewById(R.id.other_image);
        // Image names are resolved to drawable ids at runtime; getIdentifier returns 0 when no
        // drawable has that name.
        int imageId = requireContext().getResources().getIdentifier(appImageList.get(index), "drawable", requireContext().getPackageName());
        otherImageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), imageId));
        otherImageView.setOnClickListener((v) -> onOtherAppClick(link, v));
        ((TextView)view.findViewById(R.id.other_name)).setText(appNameList.get(index));
        otherImageView.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.button_emphasis));
    }

    // ----------------------------------------

    public void updateInviteStatus(String roomId) {
        // Passes roomId to the invite dialog if one is held; otherwise nothing happens.
        if (getContext() != null && inviteDialog != null)
            inviteDialog.forwardToPage(roomId);
    }

    public void updateProfile(UserProfile userProfile) {
        if (userProfile != null) {
            // Only the first space-separated word of the name is shown, so "Player One" shows as
            // "Player".
            nameView.setText(userProfile.getN().split(" ")[0]);
            ImageLoader.loadImage(getContext(), avatarView, userProfile.getA());
            int flagId;
            // The flag lookup runs only for a non-null country code, and the flag shows only for a
            // resource id above 0; otherwise the flag view is removed from the layout.
            if (userProfile.getC() != null && (flagId = ImageLoader.getFlagResource(getContext(), userProfile.getC())) > 0) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(flagId);
            }
            else
                flagView.setVisibility(View.GONE);

            // The level is refreshed in both branches, so a level-up can be saved even when no
            // profile is stored.
            updateLevelView();
        }
        else {
            nameView.setText(getString(R.string.player));
            ImageLoader.loadImage(getContext(), avatarView, "default_avatar");
            flagView.setVisibility(View.GONE);
            updateLevelView();
        }
    }

    /**
     * Both buttons only close the alert, and dismissAlert clears the field.
     */
    static class AlertListener implements MessageDialog.MessageDialogListener
    {
        final HomeFragment home;
        AlertListener(HomeFragment home) { this.home = home; }

        @Override
        public void onCancelled() {
            if (home.getContext() != null)
                home.dismissAlert();
        }

        @Override
        public void onConfirmed() {
            if (home.getContext() != null)
                home.dismissAlert();
        }
    }

    static class InviteListener implements FriendListDialog.DismissListener
    {
        final HomeFragment home;
        InviteListener(HomeFragment home) { this.home = home; }
    }

    /**
     * Closes the player stats dialog before opening the profile editor. The editor opens only when
     * user data exists.
     */
    static class ProfileEditListener implements PlayerStatsDialog.EditListener
    {
        final HomeFragment home;
        ProfileEditListener(HomeFragment home) { this.home = home; }

        @Override
        public void edit() {
            if (home.getActivity() == null || home.getContext() == null)
                return;

            ((MainActivity)home.getActivity()).dismissPlayerStatsDialog();

            if (Preferences.getInstance().getUserData() != null)
                home.showProfileDialog();
        }
    }

    /**
     * Routes the name dialog's requests: the avatar and country pickers open only while the
     * fragment is attached, and continue saves the profile through MainActivity.
     */
    static class ProfileListener implements NameSelectorDialog.NameSelectorListener
    {
        final HomeFragment home;
        ProfileListener(HomeFragment home) { this.home = home; }

        @Override
        public void onAvatarRequested(UserProfile userProfile) {
            if (home.getContext() == null || !home.isAdded())
                return;

            home.showAvatarDialog(userProfile);
        }

        @Override
        public void onContinue(UserProfile userProfile) {
            if (home.getActivity() == null || !home.isAdded())
                return;

            ((MainActivity)home.getActivity()).saveUserData(userProfile);
            // The dialog is closed after saving; the header is not refreshed here.
            home.dismissProfileDialog();
        }

        @Override
        public void onCountryRequested(UserProfile userProfile) {
            if (home.getContext() == null || !home.isAdded())
                return;

            home.showCountryDialog(userProfile);
        }

        @Override
        public void cancel() {
            // No attachment check is needed, because dismissProfileDialog only acts on a held
            // dialog.
            home.dismissProfileDialog();
        }
    }
}
