package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.ScreenAdapter;
import com.dalrenex.facex.game.MainGame;

/**
 * First screen: loads every asset, then waits until the host has called MainGame.startGame
 * (its avatars are in, and online the seed) before it shows the table.
 */
public class LaunchScreen extends ScreenAdapter {
    private final MainGame game;

    public LaunchScreen(MainGame game) {
        this.game = game;
        game.getAssetManager().loadAssets();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (game.getAssetManager().update() && game.isStarted()) {
            game.setScreen(new GameScreen(game));
        }
    }
}
