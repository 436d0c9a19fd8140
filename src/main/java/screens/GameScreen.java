package screens;

import app.cards.GameBridge;
import app.cards.GameData;
import app.cards.ScreenLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dalrenex.facex.game.GameController;
import com.dalrenex.facex.game.MainGame;
import game.assets.CardAssets;
import game.assets.FontHolder;
import game.assets.SoundPlayer;
import game.assets.StringBundle;

/**
 * The card table: holds the stage, in screen pixels, and the services the actors read, and runs
 * one GameController per hand.
 */
public class GameScreen extends ScreenAdapter {
    private final MainGame game;
    private final Stage stage;
    private final CardAssets atlases;
    private final SoundPlayer sounds;
    private final FontHolder fonts;
    private final StringBundle strings;
    private GameController controller;

    public GameScreen(MainGame game) {
        this.game = game;
        stage = new Stage(new ScreenViewport());
        atlases = new CardAssets(game.getAssetManager());
        sounds = new SoundPlayer(game.getAssetManager());
        fonts = new FontHolder();
        strings = new StringBundle();
        startHand();
    }

    // The layout must be current before the seats are built; SoundPlayer starts muted, so the
    // host's sound and music settings are pushed before the hand starts.
    private void startHand() {
        ScreenLayout.getInstance().updateLayout();
        controller = new GameController(this);
        controller.updateSoundState();
        controller.updateMusicState();
        controller.start();
    }

    /**
     * Deals the next hand from the scores and phases that the finished hand wrote to GameData.
     * The host calls it from its own thread, so the table is rebuilt on the render thread.
     */
    public void nextPhase() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                controller.dispose();
                stage.clear();
                startHand();
            }
        });
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        ScreenLayout.getInstance().updateLayout();
        controller.onResize();
    }

    @Override
    public void dispose() {
        controller.dispose();
        stage.dispose();
        fonts.dispose();
    }

    public GameData getGameData() {
        return game.getGameData();
    }

    public GameBridge getBridge() {
        return game.getCallback();
    }

    public Stage getStage() {
        return stage;
    }

    public CardAssets getAtlases() {
        return atlases;
    }

    public SoundPlayer getSounds() {
        return sounds;
    }

    public FontHolder getFonts() {
        return fonts;
    }

    public StringBundle getStrings() {
        return strings;
    }
}
