package com.dalrenex.facex.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ai.HandPanel;
import app.cards.CardRank;
import app.cards.GameBridge;
import app.cards.GameData;
import app.cards.GameEvent;
import app.cards.MatchView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import screens.GameScreen;

/**
 * Hosts the game as GameFragment does: a human and one computer, fastest speed, phase 1 of set 1,
 * in a fragment of an activity, on the AndroidFragmentApplication stand-in. Tests run with Robolectric.
 */
public final class TableHost {

    public static class HostActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
        @Override
        public void exit() {
        }
    }

    public static class TableFragment extends AndroidFragmentApplication implements GameBridge {
        MainGame game;
        volatile boolean handOver;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GameData data = new GameData();
            data.playerCount = 2;
            data.phaseType = 1;
            data.speed = 2;
            data.timestamp = -1;
            data.playerNames = new ArrayList<>(Arrays.asList("Ann Lee", "Computer"));
            data.scores = new ArrayList<>(Arrays.asList(0, 0));
            data.phases = new ArrayList<>(Arrays.asList(1, 1));
            game = new MainGame(data);
            game.setCallback(this);
            game.startGame();
            return initializeForView(game);
        }

        @Override
        public Texture getTexture(int position) {
            return new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888));
        }

        @Override
        public int getCardCount(int position) {
            return position;
        }

        @Override public void reset() { }
        @Override public void showMessage(String title, String message, String action) { }
        @Override public void showDialog(String title, String message) { }
        @Override public void setControls(boolean disabledState, boolean selectedState) { }
        @Override public void setListener(MatchView listener) { }
        @Override public void setLabels(boolean selected, int position) { handOver = true; }
        @Override public void setStatus(String status) { }
        @Override public void showScores() { }
    }

    private final HostActivity activity;
    private final TableFragment fragment;
    private final MainGame game;

    public TableHost() {
        activity = Robolectric.setupActivity(HostActivity.class);
        fragment = new TableFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        game = fragment.game;
    }

    /** Drives the table of a game that the app hosts itself (GameFragment). */
    public TableHost(MainGame game) {
        activity = null;
        fragment = null;
        this.game = game;
    }

    public void stop() {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    /** As the host after a hand: the phase set and each seat's phase go into GameData, then MainGame.nextPhase deals. */
    public void nextHand(int set, Integer... phases) {
        fragment.game.getGameData().phaseType = set;
        fragment.game.getGameData().phases = new ArrayList<>(Arrays.asList(phases));
        fragment.handOver = false;
        fragment.game.nextPhase();
    }

    /**
     * The first seat and the deal are random: deals phase 1 of set 1 again until the condition, asked on the
     * GL thread at the human's turn, holds; returns the human seat.
     */
    public HandPanel dealUntil(Callable<Boolean> holds) throws Exception {
        HandPanel human = awaitHumanTurn(false);
        for (int deals = 0; !onGlThread(holds); deals++) {
            if (deals == 100) throw new AssertionError("a hundred deals and the condition never held");
            nextHand(1, 1, 1);
            human = awaitHumanTurn(false);
        }
        return human;
    }

    public <T> T onGlThread(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** On the GL thread: the first actor of the type on the table. */
    public <T extends Actor> T find(Class<T> type) {
        for (Actor actor : ((GameScreen) game.getScreen()).getStage().getActors()) {
            if (type.isInstance(actor)) return type.cast(actor);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the table");
    }

    /** Waits until the human seat's turn has come, before (drawn false) or after it drew; null once the hand is over. */
    public HandPanel awaitHumanTurn(boolean drawn) throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; ) {
            if (fragment != null && fragment.handOver) return null;
            HandPanel human = onGlThread(() -> game.getScreen() instanceof GameScreen ? find(HandPanel.class) : null);
            if (human != null && onGlThread(() -> human.isActive() && human.isFinished() == drawn)) return human;
            Thread.sleep(50);
        }
        throw new AssertionError("the human's turn never came");
    }

    /** Touches the table at one point and lifts the finger at another, in table coordinates. */
    public void touch(Actor from, float fromX, Actor to) throws Exception {
        onGlThread(() -> {
            Stage stage = ((GameScreen) game.getScreen()).getStage();
            int height = Gdx.graphics.getHeight();
            int toX = (int) (to.getX() + to.getWidth() / 2);
            int toY = height - (int) (to.getY() + to.getHeight() / 2);
            stage.touchDown((int) fromX, height - (int) (from.getY() + from.getHeight() / 2), 0, 0);
            stage.touchDragged(toX, toY, 0);
            return stage.touchUp(toX, toY, 0, 0);
        });
    }

    /** The human draws from the deck, then drags its topmost card that is no skip onto the discard pile. */
    public void playHumanTurn(HandPanel human) throws Exception {
        RemainingDeck deck = onGlThread(() -> find(RemainingDeck.class));
        touch(deck, deck.getX() + deck.getWidth() / 2, deck);
        awaitHumanTurn(true);
        CardActor card = onGlThread(() -> {
            CardActor top = null;
            for (Actor actor : ((GameScreen) game.getScreen()).getStage().getActors()) {
                if (actor instanceof CardActor && ((CardActor) actor).getPlayer() == human
                        && ((CardActor) actor).getState() == GameEvent.PLAYER && ((CardActor) actor).getType() != CardRank.SKIP) {
                    top = (CardActor) actor;
                }
            }
            return top;
        });
        // Only the left edge of a card in hand is not covered by the next one.
        touch(card, card.getX() + 1, onGlThread(() -> find(DrawPile.class)));
    }
}
