/*
 * Holds the game's sound effects and background music taken from GameAssets and plays each one
 * only when its flag is on. The constructor fetches every clip once. Each play method then checks
 * its flag and that the clip is not null before playing. Both flags start false, so nothing plays
 * until setSoundEnabled or setMusicEnabled is called with true.
 */
package game.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer implements Music.OnCompletionListener {
    private final GameAssets assets;
    private Sound throwSound;
    private Sound pickSound;
    private Sound hitSound;
    private Sound phaseSound;
    private Sound skipSound;
    private Sound skip1Sound;
    private Sound hurrayClip;
    private Music backgroundMusic;
    /**
     * Counts replays done by onCompletion and is never reset in this class.
     */
    private int playCount;
    private boolean musicEnabled, soundEnabled;

    private Music currentMusic;

    public SoundPlayer(GameAssets assets) {
        this.assets = assets;
        loadSounds();
    }

    @Override
    public void onCompletion(Music sound) {
        // The check uses soundEnabled, not musicEnabled, and since playCount only grows, at most
        // five replays happen over the object's life.
        try {
            // replay at most five times.
            if (currentMusic != null && soundEnabled && playCount < 5) {
                ++playCount;
                currentMusic.play();
            }

        } catch (Exception e) {
            // playback failures are ignored.
        }
    }

    public void release() {
    }

    /**
     * A failing get ends the block early, so every clip after the failing path stays null, and its
     * play method then does nothing.
     */
    public void loadSounds() {
        try {
            throwSound = assets.get("data/sound/throw.mp3");
            pickSound = assets.get("data/sound/pick.mp3");
            hitSound = assets.get("data/sound/hit.mp3");
            phaseSound = assets.get("data/sound/phase.mp3");
            skipSound = assets.get("data/sound/skip.mp3");
            skip1Sound = assets.get("data/sound/skip1.mp3");
            hurrayClip = assets.get("data/sound/hurray.mp3");
            backgroundMusic = assets.get("data/sound/background.mp3");

        } catch (Exception e) {
            // missing sounds are ignored.
        }
    }

    /**
     * Play hurray sound.
     */
    public void playHurray() {
        if (soundEnabled && hurrayClip != null) {
            hurrayClip.play();
        }
    }

    /**
     * Play hit sound.
     */
    public void playHit() {

        if (soundEnabled && hitSound != null) {
            hitSound.play();
        }
    }

    /**
     * Play the background music.
     */
    public void playBackgroundMusic() {
        // The isPlaying check keeps a second call from restarting the track; looping is set after
        // play, so the track repeats until stopBackgroundMusic.
        if (musicEnabled && backgroundMusic != null && !backgroundMusic.isPlaying()) {
            backgroundMusic.play();
            backgroundMusic.setLooping(true);
        }
    }

    /**
     * Play phase sound.
     */
    public void playPhase() {

        if (soundEnabled && phaseSound != null) {
            phaseSound.play();
        }
    }

    /**
     * Play pick sound.
     */
    public void playPick() {

        if (soundEnabled && pickSound != null) {
            pickSound.play();
        }
    }

    /**
     * Play skip1 sound.
     */
    public void playSkip1() {

        if (soundEnabled && skip1Sound != null) {
            skip1Sound.play();
        }
    }

    /**
     * Play skip sound.
     */
    public void playSkip() {

        if (soundEnabled && skipSound != null) {
            skipSound.play();
        }
    }

    /**
     * Play throw sound.
     */
    public void playThrow() {

        if (soundEnabled && throwSound != null) {
            throwSound.play();
        }
    }

    /**
     * Changing either flag does not stop audio already playing; background music keeps going until
     * stopBackgroundMusic is called.
     */
    public void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Music.stop rewinds the track, so the next playBackgroundMusic starts it from the beginning.
     */
    public void stopBackgroundMusic() {
        if (backgroundMusic != null && backgroundMusic.isPlaying()) {
            backgroundMusic.stop();
        }
    }

}
