/*
 * libGDX entry point. create builds the assets and shows LaunchScreen. The class holds the
 * GameData from the constructor, a GameBridge callback set later, and a started flag. dispose
 * frees the asset manager and the current screen.
 */
package com.dalrenex.facex.game;

import game.assets.GameAssets;

import app.cards.GameBridge;
import app.cards.GameData;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import screens.GameScreen;
import screens.LaunchScreen;

public class MainGame extends Game {

    private final GameData mGameData;
    private GameBridge mCallback;
    private GameAssets mAssetManager;
    private boolean mStart = false;

    public MainGame(GameData gameData) {
        this.mGameData = gameData;
    }

    @Override
    public void create() {
        mAssetManager = new GameAssets();
        setScreen(new LaunchScreen(this));
    }

    @Override
    public void dispose() {
        // libGDX's Game.dispose only hides the current screen, so the screen is disposed
        // explicitly below.
        super.dispose();
        try {
            mAssetManager.dispose();
            if (getScreen() != null)
                getScreen().dispose();
        } catch (Exception e) {
            // Errors while disposing are ignored
        }
    }

    public void exit() {
        Gdx.app.exit();
    }

    public GameAssets getAssetManager() {
        return mAssetManager;
    }

    public GameBridge getCallback() {
        // Null until setCallback is called.
        return mCallback;
    }

    public GameData getGameData() {
        return mGameData;
    }

    public boolean isStarted() {
        return mStart;
    }

    /**
     * Expects the current screen to be a GameScreen; while any other screen such as LaunchScreen
     * is showing, the cast throws ClassCastException.
     */
    public void nextPhase() {
        ((GameScreen) getScreen()).nextPhase();
    }

    public void setCallback(GameBridge callback) {
        mCallback = callback;
    }

    public void startGame() {
        // Set once; nothing here resets it.
        mStart = true;
    }
}
