/*
 * Hosts a libGDX game inside an Android fragment and serves as the bridge the game calls back into
 * for textures, round results, saved progress and dialogs. onCreateView parses a JSON player list
 * from the "data" argument, fills a GameData from it and from Preferences, creates the MainGame
 * with this fragment as its callback, then starts one avatar bitmap load per player; the game
 * starts when the last load arrives. Game callbacks that open UI (reset, setLabels, showScores)
 * are posted to the UI thread with runOnUiThread. Each dialog lives in its own field and is
 * replaced through a dismiss helper that closes it and nulls the field. The resumed flag blocks
 * back-stack navigation and round-end dismissal once state has been saved.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.game.GameResult;
import com.dalrenex.facex.game.MainGame;
import com.google.gson.Gson;

import app.cards.GameBridge;
import app.cards.GameData;
import app.cards.ImageLoader;
import app.cards.MatchView;
import app.cards.Preferences;
import app.cards.PlayerEntry;
import app.cards.SoundManager;

import app.dialogs.GameExitDialog;
import app.dialogs.HowToPlayDialog;
import app.dialogs.ScoresDialog;
import app.dialogs.SettingsDialog;
import app.dialogs.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

public class GameFragment extends AndroidFragmentApplication implements GameBridge {

    MatchView matchView;
    SettingsDialog menuDialog;
    /**
     * Counts finished avatar loads; loadBitmaps resets it to zero and onBitmapLoaded compares it
     * with playerCount, with the increment and the read done as one atomic step.
     */
    private AtomicInteger loadedCount;
    private GameExitDialog pauseDialog;
    private ScoresDialog scoresDialog;
    private ScoresDialog roundEndDialog;
    private HowToPlayDialog howToPlayDialog;
    private MainGame gameView;
    private final DismissListener dismissListener = new DismissListener();
    GameData gameState;
    /**
     * One slot per player, indexed like the GameData lists; getTexture reads a slot by player
     * index.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * True from onResume until onSaveInstanceState; exitToMenu and dismissRoundEndDialog do
     * nothing while it is false.
     */
    private boolean resumed;
    private ArrayList<PlayerEntry> players;
    private GameOverListener gameOverListener;
    private TwoButtonDialog continueDialog;

    public GameFragment() {
        super();
    }

    /**
     * The same pattern is used by every dismiss helper: close only if showing, then drop the
     * reference so the next show builds a fresh dialog.
     */
    private void dismissPauseDialog() {
        if (pauseDialog != null) {
            if (pauseDialog.isShowing())
                pauseDialog.dismiss();
            pauseDialog = null;
        }
    }

    private void dismissRoundEndDialog() {
        // Returns before the field is cleared, so when the fragment is detached or not resumed the
        // old dialog reference stays until a later call passes these checks.
        if (getContext() == null || !isAdded() || !resumed) return;
        if (roundEndDialog != null) {
            if (roundEndDialog.isShowing())
                roundEndDialog.dismiss();
            roundEndDialog = null;
        }
    }

    private void dismissHowToPlayDialog() {
        if (howToPlayDialog != null) {
            // HowToPlayDialog is checked through its inner Dialog, which can be null, so a null
            // dialog skips dismiss but the field is still cleared.
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing())
                howToPlayDialog.dismiss();
            howToPlayDialog = null;
        }
    }

    private void dismissScoresDialog() {
        if (scoresDialog != null) {
            if (scoresDialog.isShowing())
                scoresDialog.dismiss();
            scoresDialog = null;
        }
    }

    void dismissMenuDialog() {
        if (menuDialog != null) {
            if (menuDialog.isShowing())
                menuDialog.dismiss();
            menuDialog = null;
        }
    }

    private void dismissContinueDialog() {
        if (continueDialog != null) {
            if (continueDialog.isShowing())
                continueDialog.dismiss();
            continueDialog = null;
        }
    }

    private void advancePhase() {
        gameView.nextPhase();
    }

    /**
     * Each load callback writes into the slot matching its request index, so loads may finish in
     * any order.
     */
    private void onBitmapLoaded(Bitmap bitmap, int index) {
        bitmaps.set(index, bitmap);
        // the game starts once every player's picture is loaded
        if (loadedCount.incrementAndGet() == gameState.playerCount) {
            gameView.startGame();
        }
    }

    private void showRoundEnd(int result, boolean gameOver) {
        if (getContext() == null) return;

        // A result of 1 plays the win sound; any other value plays the loss sound.
        if (result == 1)
            SoundManager.getInstance().playWon(getContext());
        else SoundManager.getInstance().playLost(getContext());
        dismissRoundEndDialog();

        roundEndDialog = new ScoresDialog(getContext(), 1);
        roundEndDialog.setScoreData(gameState);
        // gameOver is captured by the listener and decides whether OK leads to the game-over
        // screen or the continue prompt.
        gameOverListener = new GameOverListener(gameOver);
        roundEndDialog.setListener(gameOverListener);
        // Not cancelable, so the listener's OK is how the player moves on.
        roundEndDialog.setCancelable(false);
        roundEndDialog.show();
    }

    private void showScoresDialog() {
        dismissScoresDialog();

        scoresDialog = new ScoresDialog(getContext(), 0);
        scoresDialog.setScoreData(gameState);
        // The shared dismissListener closes and clears this dialog on both OK and close.
        scoresDialog.setListener(dismissListener);
        scoresDialog.show();
    }

    private void showMenuDialog() {
        dismissMenuDialog();

        menuDialog = new SettingsDialog(getContext(), 0, 1);
        // The listener keeps this fragment so its toggles can reach menuDialog, gameState and
        // matchView.
        menuDialog.setListener(new OptionsListener(this));
        menuDialog.show();
    }

    private void loadBitmaps() {
        // A fresh counter and list on each call keep counts from earlier loads from carrying over.
        loadedCount = new AtomicInteger(0);
        bitmaps = new ArrayList<>(gameState.playerCount);
        for (int i = 0; i < gameState.playerCount; i++) {
            // Adding null first makes index i valid before its callback calls set(i, ...).
            bitmaps.add(null);
            ImageLoader.loadBitmap(getContext(),
                    gameState.playerAvatars.get(i), i, (bitmap, index) ->
                            onBitmapLoaded(bitmap, index));
        }
    }

    /**
     * mode picks the initial tab; the dialog is a fragment added through the child FragmentManager
     * under the tag "howToPlayDialog".
     */
    void showHowToPlayDialog(int mode) {
        dismissHowToPlayDialog();

        howToPlayDialog = new HowToPlayDialog();
        howToPlayDialog.setInitialTab(mode);
        howToPlayDialog.show(getChildFragmentManager(), "howToPlayDialog");

    }

    @Override
    public void showMessage(String heading, String mainMessage, String subMessage) {

    }

    /**
     * Built without a close button and not cancelable, so the player must choose continue or
     * later, both handled by ContinueListener.
     */
    private void showContinueDialog() {
        if (getContext() == null) return;

        dismissContinueDialog();

        continueDialog = new TwoButtonDialog(getContext());
        continueDialog.setTitleText(getString(R.string.continueGame));
        continueDialog.setMessage(getString(R.string.takeRestMsg));
        continueDialog.setPositiveText(getString(R.string.continueString));
        continueDialog.setNegativeText(getString(R.string.later));
        continueDialog.setNegativeBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_bg));
        continueDialog.setPositiveBackground(ContextCompat.getDrawable(getContext(), R.drawable.green_button_bg));
        continueDialog.setCancelable(false);
        continueDialog.setCloseVisible(false);
        continueDialog.setNegativeVisible(true);
        continueDialog.setListener(new ContinueListener(this));
        continueDialog.show();
    }

    @Override
    public void showDialog(String type, String arg) {

    }

    @Override
    public Texture getTexture(int player) {
        // uploads the player's picture into a new texture
        final Bitmap bitmap = bitmaps.get(player);
        // Creates an empty RGBA8888 texture of the bitmap's size, binds its GL handle, uploads the
        // pixels at mip level 0, then unbinds texture unit 0's 2D target so later GL calls leave
        // it alone. The player's slot is null until its load finishes.
        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    @Override
    public void reset() {
        // Dialogs are created on the UI thread, so the menu is posted there.
        requireActivity().runOnUiThread(this::showMenuDialog);
    }

    /**
     * Every helper is null-safe, so this can be called at any time. The round-end dialog closes
     * only while the fragment is resumed.
     */
    public void dismissAllDialogs() {
        dismissPauseDialog();
        dismissMenuDialog();
        dismissScoresDialog();
        dismissRoundEndDialog();
        dismissHowToPlayDialog();
        dismissContinueDialog();
    }

    @Override
    public int getCardCount(int players) {
        // With random phase off the card count equals the player count; otherwise Preferences
        // chooses it from the player count.
        if (!Preferences.getInstance().isRandomPhase())
            return players;
        return Preferences.getInstance().getRandomPhase(players);
    }

    @Override
    public void setControls(boolean gameOver, boolean won) {
        // Hands completed is saved on every call, game over or not.
        Preferences.getInstance().setHandsCompleted(gameState.handsCompleted);
        if (gameOver) {
            Preferences.getInstance().setGameOn(false);
            countPlay();
            int totalPlayed = Preferences.getInstance().getTotalPlayed();
            Preferences.getInstance().setTotalPlayed(totalPlayed + 1);
            if (won) {
                int totalWon = Preferences.getInstance().getTotalWon();
                Preferences.getInstance().setTotalWon(totalWon + 1);
                int bestScore = Preferences.getInstance().getBestScore();
                // A stored -1 means no best score yet, and lower is better: with best 120, a score
                // of 95 is saved, while 140 leaves 120.
                if (bestScore == -1 || gameState.scores.get(0) < bestScore)
                    Preferences.getInstance().setBestScore(gameState.scores.get(0));
                // Only phase types 2, 3 and 4 record a win flag; other types set none.
                if (Preferences.getInstance().getPhaseType() == 2)
                    Preferences.getInstance().setWonType2(true);
                else if (Preferences.getInstance().getPhaseType() == 3)
                    Preferences.getInstance().setWonType3(true);
                else if (Preferences.getInstance().getPhaseType() == 4)
                    Preferences.getInstance().setWonType4(true);
            }
        }
        else {
            // While the game is on, each player's score and phase is stored, one entry per index
            // up to playerCount.
            Preferences.getInstance().setGameOn(true);
            for (int i = 0; i < gameState.playerCount; i++) {
                Preferences.getInstance().setPlayerScore(i, gameState.scores.get(i));
                Preferences.getInstance().setPlayerPhase(i, gameState.phases.get(i));
            }
        }
    }

    @Override
    public void setLabels(boolean gameOver, int result) {
        // The round-end dialog is built on the UI thread.
        requireActivity().runOnUiThread(() -> showRoundEnd(result, gameOver));
    }

    @Override
    public void setStatus(String label) {
    }

    public void exitToMenu() {
        // Back-stack pops happen only while the fragment is attached and resumed.
        if (getActivity() == null || !isAdded() || !resumed) return;

        if (gameView != null) {
            // The game is exited and its reference cleared before the fragment is popped.
            gameView.exit();
            gameView = null;
        }
        // Searches the back-stack entries for one named "computer" and uses "game" only when none
        // matches.
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            if (Objects.equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName(), "computer")) {
                // POP_BACK_STACK_INCLUSIVE removes the named entry and every entry above it.
                getActivity().getSupportFragmentManager().popBackStack("computer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                found = true;
                break;
            }
        }
        if (!found)
            getActivity().getSupportFragmentManager().popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstance) {
        try {
            // The "data" argument is JSON whose "players" field is itself a JSON string holding a
            // PlayerEntry array, parsed by Gson.
            String playerData = getArguments().getString("data");
            JSONObject jsonObject = new JSONObject(playerData);
            PlayerEntry[] successArray = new Gson().fromJson(jsonObject.optString("players",
                    ""), PlayerEntry[].class);
            players = new ArrayList<>(Arrays.asList(successArray));
        } catch (JSONException jsonException) {
            // On a JSON error the trace is printed and players is not assigned here.
            jsonException.printStackTrace();
        }

        gameState = new GameData();
        gameState.isDragCards = Preferences.getInstance().isDragCardsState();
        gameState.speed = Preferences.getInstance().getSpeedState();
        gameState.isSoundOn = Preferences.getInstance().isSoundOn();
        gameState.isMusicOn = Preferences.getInstance().isMusicOn();
        gameState.handsCompleted = Preferences.getInstance().getHandsCompleted();
        // A new game starts unsaved, with timestamp -1, round 0 and no messages or flags.
        gameState.isSaved = false;
        gameState.timestamp = -1L;
        gameState.round = 0;
        gameState.messages = null;
        gameState.flags = null;
        // The loop below reads playerCount entries, so players must
        // have at least this many.
        gameState.playerCount = Preferences.getInstance().getPlayerCount();
        gameState.phaseType = Preferences.getInstance().getPhaseType();
        gameState.playerNames = new ArrayList<>(gameState.playerCount);
        gameState.playerAvatars = new ArrayList<>(gameState.playerCount);
        gameState.scores = new ArrayList<>(gameState.playerCount);
        gameState.phases = new ArrayList<>(gameState.playerCount);
        // Index i of every list matches player i of players; index 0 is the local player read by
        // setControls and GameOverListener.
        for (int i = 0; i < gameState.playerCount; i++) {
            gameState.playerNames.add(players.get(i).getName());
            gameState.playerAvatars.add(players.get(i).getAvatar());
            gameState.scores.add(players.get(i).getScore());
            gameState.phases.add(players.get(i).getPhase());
        }

        gameView = new MainGame(gameState);
        // The callback is set before loading starts, since the last load calls startGame on this
        // game.
        gameView.setCallback(this);
        loadBitmaps();
        // initializeForView wraps the game in the libGDX Android view returned as this fragment's
        // view.
        return initializeForView(gameView);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // resumed goes false as soon as state is saved, not on pause.
        resumed = false;
    }

    public void countPlay() {
        // Play count grows unless rated, shared and ad displayed are all true.
        if (!Preferences.getInstance().isRated() || !Preferences.getInstance().isShared() || !Preferences.getInstance().isAdDisplayed()) {
            int i1 = Preferences.getInstance().getPlayCount();
            Preferences.getInstance().setPlayCount(i1 + 1);
        }
    }

    @Override
    public void setListener(MatchView listener) {
        // OptionsListener also reads matchView to push music and sound changes.
        this.matchView = listener;
    }

    public void showPauseDialog() {
        dismissPauseDialog();
        pauseDialog = new GameExitDialog(getContext());
        // Both buttons are handled by PauseDialogListener.
        pauseDialog.setListener(new PauseDialogListener(this));
        pauseDialog.show();
    }

    @Override
    public void showScores() {
        requireActivity().runOnUiThread(this::showScoresDialog);
    }

    class GameOverListener implements ScoresDialog.ScoresActionListener {

        private final boolean gameOver;

        public GameOverListener(boolean gameOver) {
            this.gameOver = gameOver;
        }

        @Override
        public void onOk() {
            if (gameOver) {
                // Rank is 1 plus the number of other players with a higher phase than player 0;
                // ties do not lower it. Phases [5, 6, 5, 7] give rank 3.
                int rank = 1;
                for (int i = 1; i < gameState.playerCount; i++) {
                    if (gameState.phases.get(i) > gameState.phases.get(0))
                        rank++;
                }
                // The result is recorded only when user stats exist and an activity is attached.
                if (Preferences.getInstance().getUserStats() != null && getActivity() != null) {
                    ((MainActivity) getActivity()).recordSinglePlayerResult(rank, gameState.scores.get(0), gameState.playerCount);
                }

                if (!isAdded()) return;
                JSONObject object = new JSONObject();
                try {
                    PlayerEntry[] successArray = new PlayerEntry[gameState.playerCount];
                    for (int i = 0; i < gameState.playerCount; i++) {
                        // The id is the player's original index as a string, so player 0 can be
                        // found after sorting.
                        successArray[i] = new PlayerEntry(Integer.toString(i), gameState.playerNames.get(i),
                                gameState.playerAvatars.get(i), gameState.scores.get(i), gameState.phases.get(i));
                    }
                    // Pairs of (phase, score) (4, 50), (5, 80), (5, 30) sort to (5, 30), (5, 80),
                    // (4, 50).
                    Arrays.sort(successArray, (a, b) -> compareByScore(a, b));
                    GameResult result = new GameResult();
                    result.setAv1(successArray[0].getAvatar());
                    result.setN1(successArray[0].getName());
                    // Slots 1 and 2 are always filled, so this needs at least two players; slots 3
                    // and 4 only for larger games.
                    result.setAv2(successArray[1].getAvatar());
                    result.setN2(successArray[1].getName());
                    if (gameState.playerCount > 2) {
                        result.setAv3(successArray[2].getAvatar());
                        result.setN3(successArray[2].getName());
                    }
                    if (gameState.playerCount > 3) {
                        result.setAv4(successArray[3].getAvatar());
                        result.setN4(successArray[3].getName());
                    }
                    // myIndex ends as the 1-based sorted position of player 0: if player 0 sorts
                    // second the id is "p2".
                    int myIndex = 0;
                    for (int i = 0; i < gameState.playerCount; i++) {
                        myIndex++;
                        if (successArray[i].getId().equals("0"))
                            break;
                    }
                    result.setMyId("p" + myIndex);
                    object.put("players", new Gson().toJson(result));
                    object.put("gameMode", 0);

                    // The game-over screen receives the JSON, then the round-end dialog is closed.
                    ScreenNavigator.getInstance().showScreen(getActivity(), 8, true, "gameOverScreen", object.toString());
                    dismissRoundEndDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Mid-game, the round-end dialog gives way to the continue prompt.
                dismissRoundEndDialog();
                showContinueDialog();
            }
        }

        @Override
        public void onClose() {
        }

        // higher phase first, then lower score
        private static int compareByScore(PlayerEntry p1, PlayerEntry p2) {
            return p1.getPhase() > p2.getPhase() ? -1 : (p1.getPhase() < p2.getPhase() ? 1 : Integer.compare(p1.getScore(), p2.getScore()));
        }

    }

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

    class ContinueListener implements TwoButtonDialog.TwoButtonDialogListener {

        final GameFragment fragment;

        ContinueListener(GameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onPositive() {
            // Both buttons close the dialog first; the follow-up runs as the callback passed to
            // showInterstitialAd.
            dismissContinueDialog();

            if (fragment.getContext() != null) {
                ((MainActivity) requireActivity()).showInterstitialAd(true, fragment::advancePhase);
            }
        }

        @Override
        public void onNegative() {
            dismissContinueDialog();
            if (fragment.getContext() != null) {
                ((MainActivity) requireActivity()).showInterstitialAd(true, fragment::exitToMenu);
            }
        }
    }

    class PauseDialogListener implements GameExitDialog.GameExitListener {
        final GameFragment fragment;

        PauseDialogListener(GameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onNegative() {
            // Only the dialog closes; the game stays on.
            if (fragment.getContext() != null)
                fragment.dismissPauseDialog();
        }

        @Override
        public void onPositive() {
            if (fragment.getContext() != null) {
                ((MainActivity) requireActivity()).showInterstitialAd(true, fragment::exitToMenu);
                // The dialog is dismissed right after the ad request; the exit itself happens in
                // the ad callback.
                fragment.dismissPauseDialog();
            }
        }
    }
}
