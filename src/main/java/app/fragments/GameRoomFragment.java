/*
 * Hosts a libGDX card game inside an Android fragment and connects it to a room controller for a
 * multiplayer match. onCreateView builds the shared GameData from preferences and gives it to
 * MainGame. startMatch and the view lifecycle then run initPlayers, which orders the seats
 * starting from the local player, fills that GameData and loads one bitmap per seat. The game
 * starts only after the seed from setSeed and every bitmap from onCardLoaded have arrived. Before
 * the match, onRoomInfoChanged drives the host share dialog or the invitee waiting dialog; after
 * each round, ScoresDialog either moves to the next phase or reports the final ranking.
 */
package app.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.game.GameResult;
import com.dalrenex.facex.game.GameSnapshot;
import com.dalrenex.facex.game.MainGame;
import com.dalrenex.facex.game.MatchData;

import app.models.ItemEntry;
import app.models.PlayerStats;

import app.cards.GameBridge;
import app.cards.GameData;
import app.cards.ImageLoader;
import app.cards.MatchView;
import app.cards.Preferences;
import app.cards.PlayerEntry;
import app.cards.RoomController;
import app.cards.ShareCallback;
import app.cards.ShareUtils;
import app.cards.SoundManager;
import app.cards.ToastHelper;

import app.dialogs.FriendListDialogFragment;
import app.dialogs.HostRoomDialog;
import app.dialogs.HowToPlayDialog;
import app.dialogs.MessageDialog;
import app.dialogs.ScoresDialog;
import app.dialogs.SettingsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

public class GameRoomFragment extends AndroidFragmentApplication implements GameBridge {
    /**
     * Shared with MainGame, the scores dialogs and SettingsListener. It is created in
     * onCreateView, so it is null before the view exists, and setSeed checks for that.
     */
    private GameData matchState;
    private RoomController roomController;
    /**
     * Each dialog field is non-null only while its dialog is kept. The matching dismiss method
     * closes the dialog if it is showing and nulls the field, so the next show builds a fresh one.
     */
    private HostRoomDialog shareDialog;
    private MessageDialog inviteDialog;
    /**
     * One instance serves every plain scores dialog, because its buttons only close that dialog.
     */
    private final DismissListener dismissListener = new DismissListener();
    private ScoresDialog roundEndDialog;
    private ScoresDialog scoresDialog;
    private SettingsDialog settingsDialog;
    private FriendListDialogFragment infoFragment;
    private HowToPlayDialog howToPlayDialog;

    private MainGame gameView;
    private MatchView matchView;

    /**
     * Holds bitmaps in the same seat order as matchState.playerAvatars. Slot i stays null until
     * its load finishes, and getTexture reads by that index.
     */
    private ArrayList<Bitmap> cardBitmaps;
    /**
     * Counts finished bitmap loads. It is null until initPlayers runs, and onResume uses that null
     * to tell whether the players have been set up.
     */
    private AtomicInteger loadedCount;

    /**
     * Set in onViewCreated and onResume and cleared in onSaveInstanceState. The share and invitee
     * dialogs, closeRoom and dismissRoundEndDialog act only while it is true.
     */
    private boolean isActive;
    private boolean isHost;
    /**
     * Set by startMatch; onViewCreated and onResume read it to run initPlayers later.
     */
    private boolean isInitialized = false;
    /**
     * Gates the start dialogs in onViewCreated and the room-state update in onRoomInfoChanged.
     */
    private boolean isReady;

    /**
     * Stays -1 until a ready snapshot arrives; showStartDialogs reacts only to 0.
     */
    private int roomState = -1;
    /**
     * -1 means no seed yet. onCreateView copies it into matchState.timestamp, and onCardLoaded
     * tests that copy against -1.
     */
    private long seed = -1;
    private GameSnapshot roomInfo;

    private List<String> friendIds;

    /**
     * Holds the listener of the most recent round-end dialog; showEndDialog replaces it each
     * round.
     */
    private ResultListener resultListener;

    /**
     * These static accessors let SettingsListener, a separate class in this package, reach private
     * fields and methods of the fragment.
     */
    static MatchView getMatchView(GameRoomFragment fragment) {
        return fragment.matchView;
    }

    static GameData getMatchState(GameRoomFragment fragment) {
        return fragment.matchState;
    }

    static SettingsDialog getSettingsDialog(GameRoomFragment fragment) {
        return fragment.settingsDialog;
    }

    static void closeSettings(GameRoomFragment fragment) {
        fragment.dismissSettingsDialog();
    }

    static void showHowToPlay(GameRoomFragment fragment, int tab) {
        fragment.showHowToPlayDialog(tab);
    }

    /**
     * Must be true before onViewCreated or onRoomInfoChanged run, or no start dialogs appear and
     * roomState and isHost are not updated.
     */
    public void setReady(boolean ready) {
        isReady = ready;
    }

    /**
     * Dialogs must be created on the UI thread. runOnUiThread posts the work when this is called
     * from another thread, and the same applies to setLabels, setStatus and showScores.
     */
    @Override
    public void reset() {
        requireActivity().runOnUiThread(this::showSettingsDialog);
    }

    /**
     * Must be set before initPlayers, sendInvitation, showShareDialog or a final
     * ResultListener.onOk runs, since those use roomController without a null check.
     */
    public void setRoomController(RoomController callController) {
        this.roomController = callController;
    }

    @Override
    public int getCardCount(int aiNumber) {
        // With random phase off, the given number passes through unchanged; otherwise Preferences
        // maps it to another value.
        if(!Preferences.getInstance().isRandomPhase()) {
            return aiNumber;
        } else {
            return Preferences.getInstance().getRandomPhase(aiNumber);
        }
    }

    /**
     * Runs only once. If the view is not active yet, onViewCreated or onResume calls initPlayers
     * later because isInitialized is already set.
     */
    public void startMatch() {
        if(!isInitialized) {
            isInitialized = true;
            if (isActive) {
                initPlayers();
            }
        }
    }

    public void setMatchMove(String move) {
        // Moves are forwarded only after MainGame has registered its MatchView through
        // setListener; earlier moves are dropped.
        if(matchView != null) {
            matchView.setMatchMove(move);
        }
    }

    /**
     * The game starts only when the seed has arrived and every card image has loaded. Whichever of
     * this method or onCardLoaded completes last makes the start call. A seed that comes before the
     * view exists is kept for onCreateView.
     */
    public void setSeed(long seed) {
        this.seed = seed;
        if (matchState == null) {
            return;
        }
        // Stored in the shared GameData, where onCardLoaded checks it against -1 and
        // ResultListener derives later seeds from it.
        this.matchState.timestamp = seed;
        // loadedCount is null until initPlayers runs, so a
        // seed that arrives earlier is only stored.
        if(loadedCount != null && loadedCount.get() == this.matchState.playerCount) {
            // For example, with two seats whose bitmaps have both loaded, loadedCount is 2 and
            // equals playerCount 2, so the seed arriving now starts the game.
            gameView.startGame();
        }
    }

    @Override
    public void showMessage(String title, String message, String flag) {
        // Forwarded as writeMove; with no controller set, the call is dropped.
        if(roomController != null) {
            roomController.writeMove(title, message, flag);
        }
    }

    @Override
    public void showDialog(String title, String message) {
        // Forwarded as listenMove; with no controller set, the call is dropped.
        if(roomController != null) {
            roomController.listenMove(title, message);
        }
    }

    @Override
    public Texture getTexture(int index) {
        // index is a seat position in the order initPlayers builds, and that seat's bitmap must
        // already have loaded.
        Bitmap bitmap = cardBitmaps.get(index);

        // 1. Create a libGDX Texture with the same dimensions
        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);

        // 2. Bind the texture so we can upload data to it
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());

        // 3. Copy pixels from Bitmap to OpenGL texture
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // 4. Unbind
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return texture;
    }

    public void closeRoom() {
        // Does nothing once the fragment is inactive or detached. Otherwise it closes every dialog
        // this fragment owns, then asks MainActivity to close its own.
        if(isActive && isAdded() && getContext() != null) {
            dismissInviteDialog();
            dismissShareDialog();
            dismissInfoFragment();
            dismissSettingsDialog();
            dismissScoresDialog();
            dismissRoundEndDialog();
            dismissHowToPlay();
            if(getActivity() != null) {
                ((MainActivity)getActivity()).dismissAllDialogs();
            }
        }
    }

    public void dismissShareDialog() {
        // Safe to call repeatedly; a second call finds the field null and does nothing.
        if(shareDialog != null) {
            if(shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    @Override
    public void setControls(boolean visible, boolean isLocal) {
    }

    @Override
    public void setLabels(boolean isRound, int avatar) {
        // The avatar value is passed as showEndDialog's order argument, where 1 plays the win
        // sound and any other value plays the loss sound.
        requireActivity().runOnUiThread(() -> showEndDialog(avatar, isRound));
    }

    public void dismissInviteDialog() {
        if(inviteDialog != null) {
            if(inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
            inviteDialog = null;
        }
    }

    @Override
    public void setStatus(String playerKey) {
        requireActivity().runOnUiThread(() -> openProfile(playerKey));
    }


    private void sendInvitation(String roomId, String channel, ShareCallback linkCallback) {
        // Builds a share link that carries the room id and the bet room's getE value. The result
        // goes to linkCallback, which then shares through WhatsApp or a generic share sheet.
        ItemEntry entry = roomController.getBetRoom();
        HashMap<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("roomFee", entry.getE());
        ((MainActivity) requireActivity()).createShareLink("Play Phase 10", "Invitation", "", map, channel, linkCallback);
    }

    /**
     * state is 1 when the host has fewer than two players and 2 otherwise, as showStartDialogs
     * chooses. A dialog that is showing is updated in place. One that exists but is hidden is
     * dropped and rebuilt by the recursive call, which takes the creation branch because the field
     * was just nulled.
     */
    private void showShareDialog(int state, int playerCount) {
        if (getContext() != null && isAdded() && isActive) {
            if (shareDialog == null) {
                shareDialog = new HostRoomDialog(getActivity(), state);
                shareDialog.setFee(roomController.getBetAmount());
                shareDialog.setPlayerCount(playerCount);
                shareDialog.setRoomCode(roomController.getRoomId());
                shareDialog.setListener(new HostRoomDialog.HostActionListener() {

                    @Override
                    public void onShare(String roomId) {
                        // The dialog can outlive the fragment's attachment, so sharing is skipped
                        // once it is detached.
                        if(getContext() != null && isAdded() && getActivity() != null) {
                            sendInvitation(roomId, "GenericShare", new GenericShareCallback());
                        }
                    }

                    // Receives the generated link asynchronously, when getActivity may already be
                    // null; in that case the share is skipped.
                    class WhatsAppShareCallback implements ShareCallback {

                        @Override
                        public void onSuccess(String link) {
                            if (getActivity() != null) {
                                ShareUtils.shareToWhatsapp(getActivity(), link);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Both callbacks show the same toast when link creation fails.
                            ToastHelper.getInstance().showPositionedToast("Failed to create the share link.", false);
                        }
                    }

                    class GenericShareCallback implements ShareCallback {

                        @Override
                        public void onSuccess(String link) {
                            if (getActivity() != null) {
                                ShareUtils.shareText(getActivity(), link);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            ToastHelper.getInstance().showPositionedToast("Failed to create the share link.", false);
                        }
                    }

                    // Starts the match through resetRoom. Cancel below calls cancelRoom instead.
                    @Override
                    public void onStart() {
                        GameRoomFragment.this.resetRoom();
                    }

                    @Override
                    public void onCopy(String roomId) {
                        if(getContext() != null ) {
                            // Copies the bare room id as plain text labelled "Room", then confirms
                            // with a toast.
                            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                ClipData clip = ClipData.newPlainText("Room", roomId);
                                clipboard.setPrimaryClip(clip);
                                ToastHelper.getInstance().showPositionedToast("Copied successfully on clip board.", false);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        if(getContext() != null ) {
                            // The dialog is closed before the exit request, so it does not stay on
                            // screen while the room is left.
                            dismissShareDialog();
                            GameRoomFragment.this.roomController.onExitRequested();
                        }
                    }

                    @Override
                    public void onWhatsApp(String roomId) {
                        if(getContext() != null && isAdded() && getActivity() != null) {
                            sendInvitation(roomId, "WhatsApp", new WhatsAppShareCallback());
                        }
                    }
                });
                // Not cancelable, so leaving has to go through cancel, which makes sure
                // onExitRequested runs.
                shareDialog.setCancelable(false);
                shareDialog.show();
            } else {
                if (!shareDialog.isShowing()) {
                    dismissShareDialog();
                    showShareDialog(state, playerCount);
                } else {
                    // Only the player count and state change; the fee and room code set at
                    // creation stay as they are.
                    shareDialog.setPlayerCount(playerCount);
                    shareDialog.setState(state);
                }
            }
        }
    }

    private void showHowToPlayDialog(int tab) {
        // Replaces any existing guide. Unlike the other dialogs, HowToPlayDialog is a
        // DialogFragment shown through the child fragment manager, and tab picks its opening page.
        dismissHowToPlay();
        howToPlayDialog = new HowToPlayDialog();
        howToPlayDialog.setInitialTab(tab);
        howToPlayDialog.show(getChildFragmentManager(), "howToPlayDialog");
    }

    private void showStartDialogs() {
        if(getContext() != null) {
            // Only a waiting room (roomState 0) gets a dialog. For example, a host with one player
            // gets share state 1 and a host with three gets state 2. An invitee in a one-player
            // room gets message 2 (empty room), and with two or more, message 1 (waiting to
            // start).
            if (roomState == 0 && isHost && hasEnoughPlayers(roomInfo)) {
                showShareDialog(2, countPlayers(roomInfo));
            } else if (roomState == 0 && isHost && !hasEnoughPlayers(roomInfo)) {
                showShareDialog(1, countPlayers(roomInfo));
            } else if (roomState == 0 && !isHost && !hasEnoughPlayers(roomInfo)) {
                showInviteeDialog(2);
            } else if (roomState == 0 && !isHost && hasEnoughPlayers(roomInfo)) {
                showInviteeDialog(1);
            }
        }
    }

    /**
     * While the dialog is showing, only its text changes; otherwise it is built with a hidden
     * button and no close icon, so the user just waits in the room.
     */
    private void showInviteeDialog(int message) {
        if (getContext() != null && isAdded() && isActive) {
            if (inviteDialog == null) {
                inviteDialog = new MessageDialog(getContext(), -1);
                inviteDialog.setHeading(getString(R.string.inviteeDialogTitle));
                inviteDialog.setButtonText(getString(R.string.leave));
                inviteDialog.setButtonHidden(true);
                inviteDialog.setCloseVisible(false);
                // Message 2 selects the empty-room text; any other value selects the
                // waiting-to-start text.
                String str = message == 2 ? getString(R.string.emptyInvitedRoomMsg) : getString(R.string.waitingToStartMsg);
                inviteDialog.setMessage(str);
                inviteDialog.setListener(new MessageDialog.MessageDialogListener() {
                    // Both callbacks leave the room the same way: they close the dialog, then
                    // request an exit.
                    @Override
                    public void onCancelled() {
                        if (getContext() != null ) {
                            dismissInviteDialog();
                            GameRoomFragment.this.roomController.onExitRequested();
                        }
                    }

                    @Override
                    public void onConfirmed() {
                        if(getContext() != null ) {
                            dismissInviteDialog();
                            GameRoomFragment.this.roomController.onExitRequested();
                        }
                    }
                });
                inviteDialog.setCancelable(false);
                inviteDialog.show();
            } else {
                if (!inviteDialog.isShowing()) {
                    dismissInviteDialog();
                    showInviteeDialog(message);
                } else {
                    String str = message == 2 ? getString(R.string.emptyInvitedRoomMsg) : getString(R.string.waitingToStartMsg);
                    inviteDialog.setMessage(str);
                }
            }
        }
    }

    private void resetRoom() {
        if(roomController != null) {
            // Both waiting dialogs are closed before the controller starts the match, so neither
            // stays above the game.
            dismissShareDialog();
            dismissInviteDialog();
            roomController.startMatch();
        }
    }

    private void dismissRoundEndDialog() {
        // Unlike the other dismiss methods, this one does nothing while the fragment is inactive
        // or detached.
        if(getContext() != null && isAdded() && isActive) {
            if(roundEndDialog != null) {
                if(roundEndDialog.isShowing()) {
                    roundEndDialog.dismiss();
                }
                roundEndDialog = null;
            }
        }
    }

    private void dismissHowToPlay() {
        if(howToPlayDialog != null) {
            // getDialog is null until the DialogFragment has built its dialog, so both conditions
            // are checked before dismissing.
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing()) {
                howToPlayDialog.dismiss();
            }
            howToPlayDialog = null;
        }
    }

    private void dismissInfoFragment() {
        if(infoFragment != null) {
            // A DialogFragment is visible only while it is added and shown; the reference is
            // dropped in either case.
            if (infoFragment.isVisible()) {
                infoFragment.dismiss();
            }
            infoFragment = null;
        }
    }

    private void dismissScoresDialog() {
        if(scoresDialog != null) {
            if(scoresDialog.isShowing()) {
                scoresDialog.dismiss();
            }
            scoresDialog = null;
        }
    }

    private void dismissSettingsDialog() {
        if(settingsDialog != null) {
            if(settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    private int countPlayers(GameSnapshot roomInfo) {
        // Counts seats p1 to p4 whose id is non-null and non-empty, which gives 0 to 4; a null
        // snapshot counts as 0.
        int players = 0;
        if(roomInfo == null) {
            return 0;
        }
        if(roomInfo.getP1() != null && !roomInfo.getP1().isEmpty()) {
            players++;
        }
        if(roomInfo.getP2() != null && !roomInfo.getP2().isEmpty()) {
            players++;
        }
        if(roomInfo.getP3() != null && !roomInfo.getP3().isEmpty()) {
            players++;
        }
        if(roomInfo.getP4() != null && !roomInfo.getP4().isEmpty()) {
            players++;
        }
        return players;
    }

    private boolean hasEnoughPlayers(GameSnapshot roomInfo) {
        // Two occupied seats are the threshold; for example, a host alone in the room gets share
        // state 1.
        return countPlayers(roomInfo) >= 2;
    }

    private void initPlayers() {
        // Reads the match data from roomController, so that must be set. Fills matchState's
        // per-seat lists in seat order, then starts one asynchronous bitmap load per seat.
        MatchData matchData = roomController.getMatchData();

        int size = matchData.getCount();
        ArrayList<String> names = new ArrayList<>(size);
        ArrayList<String> avatars = new ArrayList<>(size);
        ArrayList<String> keys = new ArrayList<>(size);
        ArrayList<Boolean> flags = new ArrayList<>(size);
        // The local seat key. If it is none of p1 to p4, no case matches and the name lists stay
        // empty.
        String myKey = matchData.getW();
        // Seats are listed starting from the local player, then in turn order
        switch (myKey) {
            // The local seat is added without the empty-name check that the other seats get.
            case "p1":
                names.add(matchData.getN1());
                avatars.add(matchData.getAv1());
                keys.add("p1");
                flags.add(matchData.getFlag1());
                if(matchData.getN2() != null && !matchData.getN2().isEmpty()) {
                    names.add(matchData.getN2());
                    avatars.add(matchData.getAv2());
                    keys.add("p2");
                    flags.add(matchData.getFlag2());
                }
                if(matchData.getN3() != null && !matchData.getN3().isEmpty()) {
                    names.add(matchData.getN3());
                    avatars.add(matchData.getAv3());
                    keys.add("p3");
                    flags.add(matchData.getFlag3());
                }
                if(matchData.getN4() != null && !matchData.getN4().isEmpty()) {
                    names.add(matchData.getN4());
                    avatars.add(matchData.getAv4());
                    keys.add("p4");
                    flags.add(matchData.getFlag4());
                }
                break;
            // For example, with local seat p2 and seats p1, p2 and p3 filled, the order is p2, p3,
            // p1, and the empty p4 is skipped.
            case "p2":
                names.add(matchData.getN2());
                avatars.add(matchData.getAv2());
                keys.add("p2");
                flags.add(matchData.getFlag2());
                if(matchData.getN3() != null && !matchData.getN3().isEmpty()) {
                    names.add(matchData.getN3());
                    avatars.add(matchData.getAv3());
                    keys.add("p3");
                    flags.add(matchData.getFlag3());
                }
                if(matchData.getN4() != null && !matchData.getN4().isEmpty()) {
                    names.add(matchData.getN4());
                    avatars.add(matchData.getAv4());
                    keys.add("p4");
                    flags.add(matchData.getFlag4());
                }
                if(matchData.getN1() != null && !matchData.getN1().isEmpty()) {
                    names.add(matchData.getN1());
                    avatars.add(matchData.getAv1());
                    keys.add("p1");
                    flags.add(matchData.getFlag1());
                }
                break;
            case "p3":
                names.add(matchData.getN3());
                avatars.add(matchData.getAv3());
                keys.add("p3");
                flags.add(matchData.getFlag3());
                if(matchData.getN4() != null && !matchData.getN4().isEmpty()) {
                    names.add(matchData.getN4());
                    avatars.add(matchData.getAv4());
                    keys.add("p4");
                    flags.add(matchData.getFlag4());
                }
                if(matchData.getN1() != null && !matchData.getN1().isEmpty()) {
                    names.add(matchData.getN1());
                    avatars.add(matchData.getAv1());
                    keys.add("p1");
                    flags.add(matchData.getFlag1());
                }
                if(matchData.getN2() != null && !matchData.getN2().isEmpty()) {
                    names.add(matchData.getN2());
                    avatars.add(matchData.getAv2());
                    keys.add("p2");
                    flags.add(matchData.getFlag2());
                }
                break;
            case "p4":
                names.add(matchData.getN4());
                avatars.add(matchData.getAv4());
                keys.add("p4");
                flags.add(matchData.getFlag4());
                if(matchData.getN1() != null && !matchData.getN1().isEmpty()) {
                    names.add(matchData.getN1());
                    avatars.add(matchData.getAv1());
                    keys.add("p1");
                    flags.add(matchData.getFlag1());
                }
                if(matchData.getN2() != null && !matchData.getN2().isEmpty()) {
                    names.add(matchData.getN2());
                    avatars.add(matchData.getAv2());
                    keys.add("p2");
                    flags.add(matchData.getFlag2());
                }
                if(matchData.getN3() != null && !matchData.getN3().isEmpty()) {
                    names.add(matchData.getN3());
                    avatars.add(matchData.getAv3());
                    keys.add("p3");
                    flags.add(matchData.getFlag3());
                }
                break;
        }

        ArrayList<Integer> scores = new ArrayList<>(size);
        ArrayList<Integer> phases = new ArrayList<>(size);
        // Every player starts with score 0 on phase 1.
        for(int i = 0; i < size; i++) {
            scores.add(0);
            phases.add(1);
        }
        // Avatars go into playerAvatars and seat keys into messages. ResultListener reads index 0 of
        // these lists as the local player.
        matchState.playerNames = names;
        matchState.playerAvatars = avatars;
        matchState.scores = scores;
        matchState.phases = phases;
        matchState.messages = keys;
        matchState.flags = flags;
        // setSeed, onCardLoaded and ResultListener all compare
        // against it.
        matchState.playerCount = size;
        // A fresh counter for this setup; being non-null also tells onResume that players are
        // already initialized.
        loadedCount = new AtomicInteger(0);
        cardBitmaps = new ArrayList<>(size);
        for(int index = 0; index < size; index++) {
            // Each slot is filled with null first, so onCardLoaded can set by index whatever order
            // the loads finish in.
            cardBitmaps.add(null);
            // The loader hands back the index it was given, so each bitmap lands in its own seat's
            // slot.
            ImageLoader.loadBitmap(getContext(),matchState.playerAvatars.get(index), index, (bitmap, loadedIndex) -> onCardLoaded(bitmap, loadedIndex));
        }
    }

    private void onCardLoaded(Bitmap bitmap, int index) {
        cardBitmaps.set(index, bitmap);
        // incrementAndGet returns each value to one caller only, so exactly one completion sees
        // the full count. For example, with three seats, the third completion sees 3 and starts
        // the game if a seed is set; if not, setSeed starts it later.
        int count = loadedCount.incrementAndGet();
        if(count == matchState.playerCount && matchState.timestamp != -1) {
            gameView.startGame();
        }
    }

    private void showEndDialog(int order, boolean done) {
        if(getContext() != null) {
            // order 1 plays the win sound; any other value plays the loss sound.
            if(order == 1) {
                SoundManager.getInstance().playWon(getContext());
            } else {
                SoundManager.getInstance().playLost(getContext());
            }
            dismissRoundEndDialog();
            roundEndDialog = new ScoresDialog(getContext(), 1);
            roundEndDialog.setScoreData(matchState);
            // done is passed as isFinal, so OK either ends the match or moves to the next phase.
            resultListener = new ResultListener(done);
            roundEndDialog.setListener(resultListener );
            // Not cancelable, so the round can only move on through the dialog's OK handler.
            roundEndDialog.setCancelable(false);
            roundEndDialog.show();
        }
    }

    private void showScoresDialog() {
        dismissScoresDialog();
        // Type 0 dialog with the shared DismissListener, so either button only closes it.
        scoresDialog = new ScoresDialog(getContext(), 0);
        scoresDialog.setScoreData(matchState);
        scoresDialog.setListener(dismissListener);
        scoresDialog.show();
    }

    private void openProfile(String key) {
        // Needs both the stats and the details. The details array must have at least three
        // entries, which are passed as the first three arguments.
        if(getContext() != null && getActivity() != null && roomController != null) {
            PlayerStats stats = roomController.getPlayerInfo(key);
            String[] info = roomController.getPlayerDetails(key);
            if(stats != null && info != null) {
                ((MainActivity) getActivity()).showPlayerStats(info[0], info[1], info[2], stats, false, 0, false, null);
            }
        }
    }

    public void onAccountLoaded(ItemEntry account) {

    }

    private void showSettingsDialog() {
        dismissSettingsDialog();
        // Any open settings dialog is replaced, and the new one gets a listener bound to this
        // fragment.
        settingsDialog = new SettingsDialog(getContext(), 0, 1);
        settingsDialog.setListener(new SettingsListener(this));
        settingsDialog.show();
    }

    /**
     * Builds matchState from the stored preferences, which SettingsListener keeps in sync later.
     * timestamp -1 means no seed has been received; a seed given to setSeed earlier is used.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        matchState = new GameData();
        matchState.isDragCards = Preferences.getInstance().isDragCardsState();
        matchState.speed = Preferences.getInstance().getSpeedState();
        matchState.isSoundOn = Preferences.getInstance().isSoundOn();
        matchState.isMusicOn = Preferences.getInstance().isMusicOn();
        matchState.handsCompleted = 0;
        matchState.isSaved = true;
        matchState.timestamp = seed;
        matchState.round = 0;
        matchState.phaseType = 1;

        gameView = new MainGame(matchState);
        gameView.setCallback(this);
        // initializeForView creates the libGDX surface that runs gameView, and that surface is the
        // fragment's view.
        return initializeForView(gameView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("###", "paused");
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // Picks up a startMatch call that arrived while the fragment was inactive; a null
        // loadedCount means initPlayers has not run yet.
        if (isInitialized && loadedCount == null) {
            initPlayers();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved, the show methods see isActive false and create no new share or
        // invitee dialogs until onResume.
        isActive = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before isActive is set, so the players are set up even though the dialogs below
        // check isActive.
        if(isInitialized) {
            initPlayers();
        }
        isActive = true;
        // A null bundle means a fresh creation rather than a restore; start dialogs are shown only
        // in that case.
        if(savedInstanceState == null) {
            if(isReady) {
                showStartDialogs();
            }
        }
    }

    public void onRoomInfoChanged(GameSnapshot info) {
        // Snapshots are ignored once the game has started. Before that, the host gets a toast for
        // each seat whose id changed to one in friendIds. The snapshot is then stored, and with
        // isReady set, roomState and isHost are refreshed and the start dialogs updated.
        if(gameView != null && gameView.isStarted()) {
            return;
        }
        if(getActivity() == null) {
            return;
        }

        if(roomInfo != null && isHost) {
            if(info != null) {
                if(info.getP1() != null && !info.getP1().equals(roomInfo.getP1())) {
                    if(friendIds != null && friendIds.contains(info.getP1())) {
                        ToastHelper.getInstance().showPositionedToast(info.getP1n() + " joined", false);
                    }
                }
                if(info.getP2() != null && !info.getP2().equals(roomInfo.getP2())) {
                    if(friendIds != null && friendIds.contains(info.getP2())) {
                        ToastHelper.getInstance().showPositionedToast(info.getP2n() + " joined", false);
                    }
                }
                if(info.getP3() != null && !info.getP3().equals(roomInfo.getP3())) {
                    if(friendIds != null && friendIds.contains(info.getP3())) {
                        ToastHelper.getInstance().showPositionedToast(info.getP3n() + " joined", false);
                    }
                }
                if(info.getP4() != null && !info.getP4().equals(roomInfo.getP4())) {
                    if(friendIds != null && friendIds.contains(info.getP4())) {
                        ToastHelper.getInstance().showPositionedToast(info.getP4n() + " joined", false);
                    }
                }
            }
        }
        // Stored even when not ready, so later start dialogs count players from the latest
        // snapshot.
        roomInfo = info;
        if(isReady && info != null) {
            // Host status is decided by comparing the snapshot's creator id (c) with the current
            // user id.
            roomState = info.getS();
            // getC must be non-null, since equals is called on it.
            isHost = info.getC().equals(((MainActivity) getActivity()).getCurrentUserId());
            showStartDialogs();
        }
    }

    @Override
    public void setListener(MatchView listener) {
        // The stored MatchView is used by setMatchMove and by SettingsListener's sound and music
        // updates.
        this.matchView = listener;
    }

    @Override
    public void showScores() {
        requireActivity().runOnUiThread(() -> showScoresDialog());
    }

    public void dismissAllDialogs() {
        // Closes only the two waiting dialogs; closeRoom closes everything.
        dismissShareDialog();
        dismissInviteDialog();
    }

    /**
     * Handles the round-end dialog. isFinal decides whether OK ends the match or moves to the next
     * phase.
     */
    class ResultListener implements ScoresDialog.ScoresActionListener {
        private final boolean isFinal;

        public ResultListener(boolean isFinal) {
            this.isFinal = isFinal;
        }

        @Override
        public void onOk() {
            if(isFinal) {
                // level is 1 plus the number of opponents on a strictly higher phase. For example,
                // with local phase 5 and opponents on 6, 5 and 7, level is 3.
                int level = 1;
                for(int i = 1; i < matchState.playerCount; i++) {
                    if(matchState.phases.get(i) > matchState.phases.get(0)) {
                        level++;
                    }
                }
                // The result is recorded only once user stats have loaded.
                if(Preferences.getInstance().getUserStats() != null && getActivity() != null) {
                    ((MainActivity) getActivity()).recordMultiplayerResult(level, matchState.scores.get(0), (int) roomController.getBetAmount());
                }
                if(isAdded()) {
                    // Each id is the seat index as a string, so the local player, at index 0, gets
                    // id "0".
                    PlayerEntry[] entries = new PlayerEntry[matchState.playerCount];
                    for (int i = 0; i < matchState.playerCount; i++) {
                        entries[i] = new PlayerEntry(Integer.toString(i), matchState.playerNames.get(i), matchState.playerAvatars.get(i), matchState.scores.get(i), matchState.phases.get(i));
                    }
                    // Ranked as the game ranks: higher phase first, and on equal phases the lower score.
                    Arrays.sort(entries, (entry, player) -> compareRank(entry, player));

                    GameResult gresult = new GameResult();
                    // Names and avatars are written in rank order. The first two entries are
                    // always read, so this needs playerCount of at least 2.
                    gresult.setAv1(entries[0].getAvatar());
                    gresult.setN1(entries[0].getName());
                    gresult.setAv2(entries[1].getAvatar());
                    gresult.setN2(entries[1].getName());
                    if (matchState.playerCount > 2) {
                        gresult.setAv3(entries[2].getAvatar());
                        gresult.setN3(entries[2].getName());
                    }
                    if (matchState.playerCount > 3) {
                        gresult.setAv4(entries[3].getAvatar());
                        gresult.setN4(entries[3].getName());
                    }
                    // Position of the local player (key "0") in the ranking, 1-based
                    int rank = 0;
                    // For example, with sorted ids 2, 0, 1, rank counts 1 then 2 and stops, so
                    // myId becomes "p2".
                    for (int i = 0; i < matchState.playerCount; i++) {
                        rank += 1;
                        if (entries[i].getId().equals("0")) {
                            break;
                        }
                    }
                    gresult.setMyId("p" + rank);
                    gresult.setMatchId(roomController.getMatchId());

                    roomController.showGameOver(gresult);
                }
            } else {
                // The next round's seed is derived from the current one
                int time = new Random(matchState.timestamp).nextInt();
                // A Random with the same seed always returns the same first nextInt, so every
                // device holding this timestamp computes the same next seed. On overflow the long
                // sum wraps around instead of failing.
                matchState.timestamp += time;
                // Advances the game first, then closes the dialog that triggered it.
                gameView.nextPhase();
                dismissRoundEndDialog();
            }


        }

        private int compareRank(PlayerEntry entry, PlayerEntry player) {
            // For example, phases 6 and 5 give -1, so the player on phase 6 ranks first. With
            // equal phases and scores 30 and 50, Integer.compare is negative, so 30 ranks first.
            if (entry.getPhase() > player.getPhase()) {
                return -1;
            } else if (entry.getPhase() < player.getPhase()) {
                return 1;
            }
            return Integer.compare(entry.getScore(), player.getScore());
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * Lets either button close the plain scores dialog without affecting the game.
     */
    class DismissListener implements ScoresDialog.ScoresActionListener {

        @Override
        public void onOk() {
            dismissScoresDialog();
        }

        @Override
        public void onClose() {
            dismissScoresDialog();
        }
    }

}
