/*
 * Runs one multiplayer card match inside an activity. onViewCreated reads a JSON "data" argument
 * to pick a rejoin, a random-match or a private-challenge flow, builds a MatchController and
 * registers a RoomListener as its callback. Controller events reach RoomListener, which updates
 * fields and calls handleMatchState, which puts a QuickMatchFragment waiting view or a
 * GameRoomFragment into gameViewHolder. The game fragment calls back through GameStateListener for
 * moves, names and bet data. Most UI work is gated on attachment and the resumed flag; the exit
 * paths clear controller state, call goOnline and pop the back stack.
 */
package app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.game.GameResult;
import com.dalrenex.facex.game.GameSnapshot;
import com.dalrenex.facex.game.HandSet;
import com.dalrenex.facex.game.MatchData;

import app.cards.MatchCallback;
import app.cards.MatchController;
import app.cards.Preferences;
import app.cards.RoomController;
import app.cards.ServerTimeSync;
import app.cards.ShareUtils;

import app.dialogs.GameExitDialog;
import app.dialogs.MessageDialog;
import app.dialogs.MultiPlayerErrorDialog;
import app.dialogs.QuickMatchRetryDialog;

import app.models.ItemEntry;
import app.models.PlayerStats;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPlayerFragment extends Fragment {

    /**
     * True only in challenge mode, read from "challenge_mode"; the rejoin and random flows set it
     * false. It selects leaveRoom or leaveMatching in exitBeforeMatch, the list type in
     * findBetRoom, and the ready state given to a new game fragment.
     */
    private boolean privateMode;
    /**
     * Read from "challenge_action" in private mode and set to 0 in the other modes; startMatchFlow
     * prepares a room when it is 0 and joins the stored room id for any other value.
     */
    private int challengeAction;
    /**
     * Starts as "betRoomId" from the arguments, default 1, and is replaced by the controller's
     * seat index in onRoomJoined; joinSeat and prepareRoom both receive it.
     */
    private int betRoomId;
    private MatchController matchController;
    private MessageDialog leftAlert;
    private GameExitDialog exitDialog;
    private ProgressDialog progressDialog;
    private QuickMatchRetryDialog searchDialog;
    /**
     * showGameFragment sets this to null after adding the game fragment, and showWaitingFragment
     * sets gameFragment to null, so after a swap only the newest child is referenced.
     */
    private QuickMatchFragment waitingFragment;
    private GameRoomFragment gameFragment;
    private MultiPlayerErrorDialog errorDialog;
    /**
     * True from onResume until onSaveInstanceState; fragment transactions and dialogs are skipped
     * while it is false, because a commit after state is saved throws IllegalStateException.
     */
    private boolean resumed;
    /**
     * Holds "cPId" in private mode; the rejoin and random flows set it to null, so sendChatMessage
     * returns at once there.
     */
    private String challengeId;
    /**
     * Set when the room is left while the fragment cannot show UI. onResume replays leaveScreen
     * and shows the error dialog, and leaveScreen skips exitBeforeMatch while it is set.
     */
    private boolean pendingLeft;
    /**
     * Reset to false whenever a join, seat or prepare request goes out and set true by
     * handleMatchState(1); both delayed checks act only while it is still false.
     */
    private boolean waitingForMatch;
    /**
     * Set by onStop when a game id exists and cleared by onStart when the controller still has a
     * game id.
     */
    private boolean wasInMatch;

    /**
     * Latest snapshot from onRoomUpdated; showGameFragment passes it to the game fragment, and a
     * getS() of 2 makes it call dismissAllDialogs.
     */
    private GameSnapshot roomInfo;
    private ItemEntry betRoom;
    /**
     * -1 means no seed has arrived yet; otherwise it holds the last seconds from onSeedReceived,
     * so a game fragment created later still receives it.
     */
    private long remainingTime = -1;

    /**
     * roomController is given to each new GameRoomFragment; matchCallback is set on every
     * MatchController that onViewCreated creates.
     */
    private final RoomController roomController = new GameStateListener(this);
    private final MatchCallback matchCallback = new RoomListener(this);

    // ===== Listeners =====
    static class GameStateListener implements RoomController {
        private final MultiPlayerFragment fragment;

        GameStateListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onExitRequested() {
            // An exit request is dropped unless the fragment is attached and resumed, since
            // onExitRequested may open a dialog.
            if (fragment.getContext() != null && fragment.isAdded() && fragment.resumed) {
                fragment.onExitRequested();
            }
        }

        @Override
        public void startMatch() {
            if (fragment.matchController != null) {
                // The connecting dialog goes up before the controller starts; handleMatchState(1)
                // dismisses it once the match status reaches stage 2.
                fragment.showProgressDialog(0);
                fragment.matchController.startMatch();
            }
        }

        @Override
        public void writeMove(String player, String data, String turn) {
            if (fragment.matchController != null) {
                fragment.matchController.writeMove(player, data, turn);
            }
        }

        @Override
        public void listenMove(String turn, String player) {
            if (fragment.matchController != null) {
                fragment.matchController.listenMove(turn, player);
            }
        }

        @Override
        public String getPlayerName(String player) {
            MatchData status = getMatchData();

            String name = "";

            if (status != null) {
                // "p1" to "p4" map to getN1 to getN4; any other key, or null match data, leaves
                // the empty string.
                switch (player) {
                    case "p1":
                        name = status.getN1();
                        break;
                    case "p2":
                        name = status.getN2();
                        break;
                    case "p3":
                        name = status.getN3();
                        break;
                    case "p4":
                        name = status.getN4();
                        break;
                }
            }

            return name;
        }

        @Override
        public MatchData getMatchData() {
            return fragment.matchController != null ? fragment.matchController.getPlayerStatus() : null;
        }

        @Override
        public String getMatchId() {
            return fragment.matchController != null ? fragment.matchController.getGameId() : null;
        }

        @Override
        public String[] getPlayerDetails(String player) {
            return fragment.matchController != null ? fragment.matchController.getPlayerDetails(player) : null;
        }

        @Override
        public void showGameOver(GameResult results) {
            // The game-over screen is opened only while the fragment is visible and the activity
            // is not finishing; otherwise the result is ignored here.
            if (fragment.getContext() != null && fragment.isAdded() && fragment.isVisible() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.showGameOver(results);
            }
        }

        @Override
        public PlayerStats getPlayerInfo(String name) {
            return fragment.matchController != null ? fragment.matchController.getPlayerInfo(name) : null;
        }

        @Override
        public String getRoomId() {
            return fragment.matchController == null ? "" : fragment.matchController.getRoomId();
        }

        @Override
        public ItemEntry getBetRoom() {
            return fragment.getCurrentRoom();
        }

        @Override
        public long getBetAmount() {
            return fragment.getBetAmount();
        }
    }

    /**
     * MatchCallback registered on the controller; it turns room and match events into field
     * updates, dialogs and navigation on the fragment.
     */
    static class RoomListener implements MatchCallback {
        private final MultiPlayerFragment fragment;

        RoomListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRoomLeft() {
            // Dialogs are dismissed whenever a context exists, even when navigation must wait.
            if (fragment.getContext() != null) {
                fragment.dismissProgressDialog();
                fragment.dismissSearchDialog();
            }

            // When the screen cannot navigate now, pendingLeft makes onResume replay leaveScreen
            // and show the error dialog.
            if (fragment.getActivity() == null || fragment.getContext() == null || !fragment.isAdded() || !fragment.resumed) {
                fragment.pendingLeft = true;
                return;
            }
            fragment.returnToMultiPlayer();
        }

        @Override
        public void onRoomJoined(String data) {
            Log.e("friendsMode", "joined roomId : " + data);
            // The controller's seat index replaces betRoomId so later seat joins and bet lookups
            // use the seat actually taken.
            fragment.betRoomId = fragment.matchController.getSeatIndex();
            fragment.betRoom = fragment.getCurrentRoom();
            // Action 0 shows or refreshes the game view without starting play; the challenge
            // notification follows only when a challenge id is set.
            fragment.handleMatchState(0);
            fragment.sendChatMessage(fragment.challengeId);
        }

        @Override
        public void onCommandFailed() {
            if (fragment.getContext() != null && fragment.resumed) {
                fragment.showSearchDialog();
            }
        }

        @Override
        public void onSeedReceived(long seconds) {
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.setRemainingTime(seconds);
            }
        }

        @Override
        public void onPlayersChanged(HandSet handSet) {
            if (fragment.getContext() == null || !fragment.isAdded()) {
                return;
            }

            if (handSet != null) {
                String player = null;
                // Slots are checked p1, p2, p3, p4 in order and only the first with getS() equal
                // to 3 is reported; if p2 and p4 both match, only p2 triggers onPlayerLeft.
                if (handSet.getP1() != null && handSet.getP1().getS() == 3) {
                    player = "p1";
                } else if (handSet.getP2() != null && handSet.getP2().getS() == 3) {
                    player = "p2";
                } else if (handSet.getP3() != null && handSet.getP3().getS() == 3) {
                    player = "p3";
                } else if (handSet.getP4() != null && handSet.getP4().getS() == 3) {
                    player = "p4";
                }

                // At least one player left the match
                if (player != null) {
                    fragment.onPlayerLeft(player);
                }
            }
        }

        @Override
        public void onCommandSent() {
            if (fragment.getContext() != null) {
                // Each call arms two checks on the main looper: after 20 s a leave command and
                // after 60 s the retry dialog, both skipped once waitingForMatch is true.
                fragment.scheduleMatchCheck();
                fragment.scheduleSearchCheck();

                if (fragment.waitingFragment != null) {
                    fragment.waitingFragment.onOpponentReady();
                }
            }
        }

        @Override
        public void onRoomCreated(String data) {
            Log.e("friendsMode", "created roomId : " + data);
            fragment.sendChatMessage(fragment.challengeId);
            fragment.handleMatchState(0);
        }

        @Override
        public void onRoomFailed() {
            if (fragment.getContext() != null && fragment.isAdded() && fragment.resumed) {
                fragment.dismissProgressDialog();
                // The stored random-search marker is cleared before leaving so it does not survive
                // the failed room.
                Preferences.getInstance().setRandomSearched(null);
                fragment.exitMatch();
            }
        }

        @Override
        public Activity getActivity() {
            return fragment.getActivity();
        }

        @Override
        public void onMatchStatusChanged(int stage) {
            if (fragment.getContext() != null && fragment.isAdded()) {
                // The stored room is cleared on every status change; only stage 2 starts the match
                // through handleMatchState(1).
                fragment.matchController.clearStoredRoom();

                if (stage == 2) {
                    fragment.handleMatchState(1);
                }
            }
        }

        @Override
        public void onRoomUpdated(GameSnapshot info) {
            // The snapshot is stored even when not resumed; handleMatchState then returns early
            // and the next showGameFragment call uses the stored value.
            fragment.roomInfo = info;
            fragment.handleMatchState(0);
        }

        @Override
        public void onExitResult(boolean isCancelled) {
            // A cancelled exit clears the search marker and game id, calls goOnline, resets the
            // server reference and returns to the menu; otherwise only the progress dialog from
            // finishMatch(true) is dismissed.
            if (isCancelled) {
                Preferences.getInstance().setRandomSearched(null);
                if (fragment.getContext() != null) {
                    if (fragment.matchController != null) {
                        fragment.matchController.clearGameId();

                        if (fragment.getActivity() != null) {
                            MainActivity activity = (MainActivity) fragment.getActivity();
                            activity.getDatabaseReference().getDatabase().goOnline();
                            fragment.matchController.resetServerRef(activity.getDatabaseReference());
                        }
                    }

                    fragment.returnToMenu();
                }
            } else if (fragment.getContext() != null) {
                fragment.dismissProgressDialog();
            }
        }

        @Override
        public void setMatchMove(String player) {
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.forwardMove(player);
            }
        }
    }

    // ===== Guard Helpers =====
    private void returnToMultiPlayer() {
        if (getActivity() == null || getContext() == null || !isAdded() || !resumed) {
            return;
        }

        // Pops every entry above "multiPlayerScreen" together with that entry itself.
        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void scheduleMatchCheck() {
        // A Handler made with no argument binds to the calling thread's looper; earlier posts are
        // not cancelled, so each onCommandSent call adds another pair of checks.
        Handler handler = new Handler();
        handler.postDelayed(new MatchCheckTask(this), 20000);
    }

    static class MatchCheckTask implements Runnable {
        private final MultiPlayerFragment fragment;

        MatchCheckTask(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Runs 20000 ms after posting and sends a leave command only while no match has
            // started.
            if (fragment.getContext() != null && fragment.matchController != null && !fragment.waitingForMatch) {
                fragment.matchController.sendLeaveCommand();
            }
        }
    }

    private void scheduleSearchCheck() {
        Handler handler = new Handler();
        handler.postDelayed(new SearchCheckTask(this), 60000);
    }

    static class SearchCheckTask implements Runnable {
        private final MultiPlayerFragment fragment;

        SearchCheckTask(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Runs 60000 ms after posting and offers the retry dialog if the match has still not
            // started.
            if (fragment.getContext() != null && !fragment.waitingForMatch) {
                fragment.showSearchDialog();
            }
        }
    }

    private void forwardMove(String player) {
        if (gameFragment != null) {
            gameFragment.setMatchMove(player);
        }
    }

    private void setRemainingTime(long seconds) {
        // Stored as well as forwarded so a game fragment created later receives the seed in
        // showGameFragment.
        remainingTime = seconds;
        if (gameFragment != null) {
            gameFragment.setSeed(seconds);
        }
    }

    private void showExitDialog() {
        // Any earlier exit dialog is dismissed first, so at most one is referenced.
        dismissExitDialog();

        exitDialog = new GameExitDialog(getContext());
        exitDialog.setListener(new ExitDialogListener(this));
        exitDialog.show();
    }

    private void showGameOver(GameResult results) {
        // Clears the search marker, every dialog and a visible room before deciding anything, so
        // these happen even on the early returns below.
        Preferences.getInstance().setRandomSearched(null);

        dismissExitDialog();
        dismissErrorDialog();
        dismissSearchDialog();
        dismissProgressDialog();

        refreshGameFragment();

        if (matchController == null) {
            return;
        }

        // Navigation with 1 happens even when the fragment is not resumed and the game-over screen
        // is skipped.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onNavigate(1, false);
        }

        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        JSONObject object = new JSONObject();

        try {
            // Gson turns the results into a JSON string, so "players" holds a string value rather
            // than a nested JSON object.
            object.put("players", new com.google.gson.Gson().toJson(results));
            object.put("gameMode", 1);

            // Controller state is cleared and the database reconnected before the game-over screen
            // opens, so no old game id carries over.
            matchController.clearPlayerStatus();
            matchController.clearGameId();

            MainActivity activity = (MainActivity) getActivity();
            activity.getDatabaseReference().getDatabase().goOnline();
            matchController.resetServerRef(activity.getDatabaseReference());

            // Navigate to game over screen
            ScreenNavigator.getInstance().showScreen(getActivity(), 8, true, "gameOverScreen", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static class ExitDialogListener implements GameExitDialog.GameExitListener {
        private final MultiPlayerFragment fragment;

        ExitDialogListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        private void finishMatchFromDialog() {
            // Run as the interstitial ad's callback, so the cancelled finish starts only after the
            // ad step completes.
            fragment.finishMatch(true);
        }

        @Override
        public void onNegative() {
            if (fragment.getActivity() != null) {
                fragment.dismissExitDialog();
            }
        }

        @Override
        public void onPositive() {
            if (fragment.getActivity() == null || !fragment.isAdded()) {
                return;
            }

            ((MainActivity) fragment.requireActivity()).showInterstitialAd(true, this::finishMatchFromDialog);
            // The exit dialog closes right after the ad is requested; finishing waits for the ad
            // callback.
            fragment.dismissExitDialog();
        }
    }

    private void showErrorDialog() {
        dismissErrorDialog();

        errorDialog = new MultiPlayerErrorDialog(getContext());
        errorDialog.setListener(new ErrorDialogOkListener(this));
        errorDialog.show();
    }

    static class ErrorDialogOkListener implements MultiPlayerErrorDialog.ErrorDialogListener {
        private final MultiPlayerFragment fragment;

        ErrorDialogOkListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onOkClicked() {
            // OK closes the dialog and pops back to the multiplayer screen, which
            // returnToMultiPlayer skips when not resumed.
            fragment.dismissErrorDialog();
            fragment.returnToMultiPlayer();
        }
    }

    /**
     * Action 1 marks the match as started, stopping the delayed checks, clears waiting dialogs and
     * starts play; action 0 only shows or refreshes the game view.
     */
    private void handleMatchState(int action) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        if (action == 1) {
            waitingForMatch = true;

            dismissProgressDialog();
            dismissSearchDialog();
        }

        // Show the game here
        showGameFragment(action == 1);
    }

    private void showGameFragment(boolean startGame) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }

        // Show the game here
        if (gameFragment == null) {
            // The new fragment gets its controller, seed, account data and ready state before it
            // is added, so they are set when it is attached.
            gameFragment = new GameRoomFragment();
            try {
                gameFragment.setRoomController(roomController);

                if (remainingTime != -1) {
                    gameFragment.setSeed(remainingTime);
                }

                gameFragment.onAccountLoaded(betRoom);

                // In private mode the fragment starts ready and gets the current snapshot at once;
                // in random mode it starts not ready and gets snapshots on later updates.
                if (privateMode) {
                    gameFragment.setReady(true);
                    gameFragment.onRoomInfoChanged(roomInfo);
                } else {
                    gameFragment.setReady(false);
                }

                // The game fragment is added, not swapped in, so a waiting fragment in the
                // container is not removed by this transaction.
                getChildFragmentManager().beginTransaction().add(R.id.gameViewHolder, gameFragment).commit();
                waitingFragment = null;

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).onNavigate(2, true);
                }

                if (startGame) {
                    gameFragment.startMatch();
                }

                // A snapshot whose getS() is 2 makes the game fragment dismiss all its dialogs, on
                // creation and on each later refresh.
                if (roomInfo != null) {
                    if (roomInfo.getS() == 2) {
                        gameFragment.dismissAllDialogs();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getContext() != null && isAdded() && resumed) {
                if (gameFragment != null) {
                    gameFragment.onRoomInfoChanged(roomInfo);

                    if (startGame) {
                        gameFragment.startMatch();
                    }

                    if (roomInfo != null) {
                        if (roomInfo.getS() == 2) {
                            gameFragment.dismissAllDialogs();
                        }
                    }
                }
            }
        }
    }

    private void showProgressDialog(int mode) {
        dismissProgressDialog();

        progressDialog = new ProgressDialog(getContext());
        // Mode 5, used by the rejoin flow, shows the sync message; any other mode shows the
        // connecting message.
        progressDialog.setMessage(getString(mode == 5 ? R.string.sync_game_msg : R.string.connecting));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only code such as dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showWaitingFragment() {
        if (waitingFragment == null) {
            waitingFragment = new QuickMatchFragment();
            try {
                getChildFragmentManager().beginTransaction().add(R.id.gameViewHolder, waitingFragment).commit();
                gameFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSearchDialog() {
        // Replaces any open retry dialog; the new one cannot be cancelled, so leaving through the
        // listener is the only way out.
        dismissSearchDialog();

        searchDialog = new QuickMatchRetryDialog(getContext());
        searchDialog.setListener(new SearchResultListener(this));
        searchDialog.setCancelable(false);
        searchDialog.show();
    }

    static class SearchResultListener implements QuickMatchRetryDialog.QuickMatchRetryListener {
        private final MultiPlayerFragment fragment;

        SearchResultListener(MultiPlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRetry() {
            if (fragment.getContext() != null) {
                fragment.dismissSearchDialog();

                if (fragment.getContext() != null && fragment.isAdded() && fragment.resumed) {
                    fragment.dismissProgressDialog();
                    Preferences.getInstance().setRandomSearched(null);
                    fragment.exitMatch();
                }
            }
        }
    }

    /**
     * Private flows only: action 0 prepares a room for betRoomId, any other action joins the room
     * id set from the arguments; both show the connecting dialog first.
     */
    private void startMatchFlow() {
        int action = challengeAction;

        showProgressDialog(0);

        if (action == 0) {
            requestRoomLeave();
        } else {
            joinMatch(matchController.getRoomId());
        }
    }

    private void showWaitingAndSync() {
        // Random flow: the waiting view is shown, then the controller is asked to join the seat
        // for betRoomId.
        showWaitingFragment();
        rejoinRoom();
    }

    private void exitBeforeMatch() {
        // Both branches show the connecting dialog; the following onRoomLeft or onExitResult
        // callback dismisses it.
        if (privateMode) {
            Log.d("###", "private mode, exit before match");
            showProgressDialog(0);
            matchController.leaveRoom();
        } else {
            Log.d("###", "random mode, exit before match");
            showProgressDialog(0);
            matchController.leaveMatching();
        }
    }

    private void rejoinRoom() {
        // Cleared before the request so the delayed checks armed by onCommandSent can act for this
        // attempt.
        waitingForMatch = false;
        matchController.joinSeat(betRoomId);
    }

    /**
     * Returns the current room's getE() value, or 0 when there is no controller or no matching
     * room.
     */
    private long getBetAmount() {
        if (matchController == null) {
            return 0;
        }

        ItemEntry room = getCurrentRoom();

        if (room != null) {
            return room.getE();
        }

        return 0;
    }

    private ItemEntry getCurrentRoom() {
        // A seat index of 0 or below means no seat yet, so no room is looked up.
        if (matchController == null || matchController.getSeatIndex() <= 0) {
            return null;
        }

        return findBetRoom(matchController.getSeatIndex());
    }

    private ItemEntry findBetRoom(int position) {
        // The list is loaded with 1 in random mode and 2 in private mode, and an entry is matched
        // by its id. It is null when no bet-room data is stored.
        List<ItemEntry> items = ShareUtils.loadSortedItems(false, !privateMode ? 1 : 2);
        // A null list is treated as empty, so the lookup returns null instead of failing.
        for (ItemEntry item : items != null ? items : Collections.<ItemEntry>emptyList()) {
            // The first entry whose getId() equals position wins; with position 3, the item whose
            // id is 3 is returned.
            if (position == item.getId()) {
                return item;
            }
        }

        return null;
    }

    private void joinMatch(String matchId) {
        waitingForMatch = false;
        matchController.joinRoom(matchId);
    }

    public void showGameScreen() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onNavigate(2, true);
        }
    }

    public void showResultScreen() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onNavigate(3, true);
        }
    }

    public void onPlayerLeft(final String player) {
        dismissLeftAlert();

        // getPlayerName returns an empty string for unknown keys, and splitting it yields one
        // empty element, so the message then names no one.
        String name = roomController.getPlayerName(player);
        String heading = getString(R.string.playerLeft);
        // Only the text before the first space is shown, so a name "Player One" appears as
        // "Player".
        String message = getString(R.string.playerLeftMsg, name.split(" ")[0]);

        leftAlert = new MessageDialog(getContext(), -1);
        leftAlert.setMessage(message);
        leftAlert.setHeading(heading);
        leftAlert.setButtonText(getString(R.string.ok));
        leftAlert.setCloseVisible(true);
        leftAlert.setListener(new MessageDialog.MessageDialogListener() {
            @Override
            public void onCancelled() {
                dismissLeftAlert();
                // Both buttons finish without cancelling, which tears down controller state and
                // returns to the menu directly.
                finishMatch(false);
            }

            @Override
            public void onConfirmed() {
                dismissLeftAlert();
                finishMatch(false);
            }
        });
        leftAlert.show();
    }

    public void onExitRequested() {
        if (getContext() == null) {
            return;
        }

        // With a game id the exit needs confirmation; before a game, private mode leaves at once
        // only once a room exists, and random mode only shows the wait message.
        if (matchController != null && matchController.getGameId() != null) {
            Log.d("###", "match created at Id:" + matchController.getGameId() + ", exit via dialog");
            showExitDialog();
        } else if (matchController != null) {
            if (privateMode) {
                if (matchController.isRoomCreated() || matchController.isJoined()) {
                    exitBeforeMatch();
                }
            } else {
                if (waitingFragment != null) {
                    waitingFragment.showWaitMessage();
                }
            }
        }
    }

    public void leaveScreen() {
        if (privateMode && matchController != null) {
            // The room is left only when one exists and no leave is pending; pendingLeft means the
            // room was already left, so another leave request is skipped.
            if ((matchController.isRoomCreated() || matchController.isJoined()) && !pendingLeft) {
                exitBeforeMatch();
            }
        }

        // Every dialog is dismissed and a visible room closed whether or not a leave was sent.
        dismissErrorDialog();
        refreshGameFragment();
        dismissProgressDialog();
        dismissSearchDialog();
        dismissExitDialog();
        dismissLeftAlert();
    }

    private void sendChatMessage(String cPId) {
        // A notification needs a non-empty challenge id and room id, then a current room whose
        // getE() is above 0; any missing piece returns without sending.
        if (cPId == null || cPId.isEmpty() || matchController.getRoomId() == null || matchController.getRoomId().isEmpty()) {
            return;
        }

        ItemEntry room = getCurrentRoom();

        if (room != null) {
            long betAmount = room.getE();
            if (betAmount > 0) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).sendChallengeNotification(cPId, 1, matchController.getRoomId(), betAmount);
                }
            }
        }
    }

    private void requestRoomLeave() {
        // Cleared before the request so the delayed checks apply to this attempt; prepareRoom
        // receives the bet-room id.
        waitingForMatch = false;
        matchController.prepareRoom(betRoomId);
    }

    // ===== UI Helpers =====
    private void dismissExitDialog() {
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    private void exitMatch() {
        // Only the activity is checked here; returnToMenu applies its own resumed guard, so a
        // paused fragment tears down state without navigating.
        if (getActivity() == null) {
            return;
        }

        if (matchController != null) {
            // Listeners are removed before clearing status and game id so no late event reports
            // the old match; goOnline and resetServerRef then rebind to the activity's database
            // reference.
            matchController.cleanupListeners();
            matchController.clearPlayerStatus();
            matchController.clearGameId();

            if (getActivity() != null) {
                MainActivity activity = (MainActivity) getActivity();
                activity.getDatabaseReference().getDatabase().goOnline();
                matchController.resetServerRef(activity.getDatabaseReference());
            }
        }

        returnToMenu();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
    }

    public void finishMatch(boolean cancelled) {
        // false tears down immediately and returns to the menu; true asks the server to abandon
        // the match and waits for onExitResult, keeping the progress dialog up until then.
        if (!cancelled) {
            if (matchController != null) {
                matchController.cleanupListeners();
                matchController.clearPlayerStatus();
                matchController.clearGameId();

                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.getDatabaseReference().getDatabase().goOnline();
                    matchController.resetServerRef(activity.getDatabaseReference());
                }
            }

            returnToMenu();
            return;
        }

        if (getActivity() == null || matchController == null) {
            return;
        }

        com.google.firebase.database.DatabaseReference dbRef = ((MainActivity) getActivity()).getDatabaseReference();
        // With no database reference the cancelled finish stops before showing a dialog or
        // abandoning.
        if (dbRef == null) {
            return;
        }

        dbRef.getDatabase().goOnline();
        showProgressDialog(0);
        matchController.abandonMatch();
    }

    private void refreshGameFragment() {
        // closeRoom is called only while the game fragment is visible; a hidden or absent fragment
        // is left alone.
        if (gameFragment != null && gameFragment.isVisible()) {
            gameFragment.closeRoom();
        }
    }

    private void dismissLeftAlert() {
        if (leftAlert != null) {
            if (leftAlert.isShowing()) {
                leftAlert.dismiss();
            }
            leftAlert = null;
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void dismissSearchDialog() {
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
            searchDialog = null;
        }
    }

    private void returnToMenu() {
        // Navigation and back-stack pops are skipped unless attached and resumed.
        if (getActivity() == null || getContext() == null || !isAdded() || !resumed) {
            return;
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).onNavigate(1, false);
        }

        dismissProgressDialog();
        dismissSearchDialog();
        dismissExitDialog();
        dismissErrorDialog();
        refreshGameFragment();

        // Back-stack names are scanned in order; a "challengeModeScreen" entry is popped
        // inclusively in preference to "multiPlayerScreen".
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (Objects.equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName(), "challengeModeScreen")) {
                getActivity().getSupportFragmentManager().popBackStack("challengeModeScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }

        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // ===== Fragment Lifecycle =====
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_player, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners and the game id are cleared when the fragment is destroyed; goOnline runs only
        // if the activity is still reachable.
        if (matchController != null) {
            matchController.cleanupListeners();
            matchController.clearGameId();

            if (getActivity() != null) {
                MainActivity activity = (MainActivity) getActivity();
                activity.getDatabaseReference().getDatabase().goOnline();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A room-left event deferred while paused is handled here, as leaveScreen followed by the
        // error dialog.
        resumed = true;

        if (pendingLeft) {
            leaveScreen();
            showErrorDialog();
            // Cleared after the replay so the deferred leave is handled once.
            pendingLeft = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, UI work waits until the next onResume.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MainActivity) requireActivity()).clearInvites();

        // The flag set in onStop is cleared when the match is still present on return.
        if (wasInMatch && matchController != null && matchController.getGameId() != null) {
            wasInMatch = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen during a game cancels the time sync and records that a match was
        // running.
        if (matchController != null && matchController.getGameId() != null) {
            ServerTimeSync.getInstance().cancel();
            wasInMatch = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The "data" argument must be a JSON string; a missing argument or bad JSON lands in
            // the catch below, leaving matchController null.
            JSONObject object = new JSONObject(requireArguments().getString("data"));

            String id = object.optString("matchId", "");

            // Check if It's a Rejoining match!
            if (!id.isEmpty()) {
                // A non-empty "matchId" selects rejoin: random mode, sync progress dialog and
                // player-status listening, with no room id or seat request.
                challengeId = null;
                challengeAction = 0;
                privateMode = false;
                matchController = new MatchController(getContext(), ((MainActivity) requireActivity()).getDatabaseReference(), ((MainActivity) requireActivity()).getAuth());
                matchController.setCallback(matchCallback);
                showProgressDialog(5);
                matchController.listenPlayerStatus();
                wasInMatch = false;
            } else {
                privateMode = object.optBoolean("challenge_mode", false);
                // Random flow: no challenge id, bet room from "betRoomId", then the waiting view
                // and seat join.
                if (!privateMode) {
                    challengeId = null;
                    challengeAction = 0;
                    matchController = new MatchController(getContext(), ((MainActivity) requireActivity()).getDatabaseReference(), ((MainActivity) requireActivity()).getAuth());
                    matchController.setCallback(matchCallback);
                    betRoomId = object.optInt("betRoomId", 1);
                    betRoom = findBetRoom(betRoomId);
                    showWaitingAndSync();
                } else {
                    // With a "cPId" the controller is given "roomId", and challenge_action chooses
                    // whether startMatchFlow prepares or joins.
                    challengeId = object.optString("cPId", "");

                    if (!challengeId.isEmpty()) {
                        challengeAction = object.optInt("challenge_action", 0);

                        betRoomId = object.optInt("betRoomId", 1);
                        betRoom = findBetRoom(betRoomId);
                        matchController = new MatchController(getContext(), ((MainActivity) requireActivity()).getDatabaseReference(), ((MainActivity) requireActivity()).getAuth());
                        matchController.setCallback(matchCallback);

                        String roomId = object.optString("roomId", "");

                        matchController.setRoomId(roomId);
                    } else {
                        challengeAction = object.optInt("challenge_action", 0);

                        // Without a challenge id, action 0 prepares a room; any other action also
                        // sets "roomId" so startMatchFlow can join it.
                        if (challengeAction == 0) {
                            betRoomId = object.optInt("betRoomId", 1);
                            betRoom = findBetRoom(betRoomId);

                            matchController = new MatchController(getContext(), ((MainActivity) requireActivity()).getDatabaseReference(), ((MainActivity) requireActivity()).getAuth());
                            matchController.setCallback(matchCallback);
                        } else {
                            betRoomId = object.optInt("betRoomId", 1);
                            betRoom = findBetRoom(betRoomId);
                            matchController = new MatchController(getContext(), ((MainActivity) requireActivity()).getDatabaseReference(), ((MainActivity) requireActivity()).getAuth());
                            matchController.setCallback(matchCallback);

                            String roomId = object.optString("roomId", "");

                            matchController.setRoomId(roomId);
                        }
                    }

                    // Every private path goes through startMatchFlow once the controller exists.
                    startMatchFlow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMatchId() {
        // Returns the controller's room id, not its game id, or null when no controller exists.
        return matchController != null ? matchController.getRoomId() : null;
    }
}
