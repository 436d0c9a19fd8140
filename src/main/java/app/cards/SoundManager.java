/*
 * Lazily created singleton that plays short effects through a SoundPool and looped background
 * music through a MediaPlayer, each gated by the sound or music setting in Preferences. The pool
 * is built when the instance is created, using the builder on Lollipop and later and the older
 * constructor before that, both with 9 streams. load must run before the play methods, since
 * effect ids stay 0 until loadSounds assigns them. destroy releases both players and drops the
 * instance, so the next getInstance builds a fresh pool.
 */
package app.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.dalrenex.facex.MainApplication;
import com.dalrenex.facex.R;

public class SoundManager {

    private static SoundManager instance;
    private int coinSound;
    private int wonSound;
    private int lostSound;
    private int playerWinsSound;
    private int youLoseSound;
    /**
     * This initialiser runs while soundPool is still null, so obtainPool always creates a new pool
     * here.
     */
    private SoundPool soundPool = obtainPool();
    private boolean loaded;
    private MediaPlayer musicPlayer;

    private SoundManager() {
    }

    /**
     * Older constructor with up to 9 streams on STREAM_MUSIC and quality 0. Any exception is
     * printed and the method returns null.
     */
    private SoundPool createLegacyPool() {
        SoundPool pool = null;
        //noinspection CatchMayIgnoreException
        try {
            pool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pool;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createPool() {
        return new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
                .setMaxStreams(9)
                .build();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Returns the existing pool if there is one; otherwise it picks the builder or the older
     * constructor by API level.
     */
    private SoundPool obtainPool() {
        SoundPool pool = soundPool;
        if (pool != null) {
            return pool;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? createPool() : createLegacyPool();
    }

    /**
     * Each load returns a sample id that playSound later uses. SoundPool decodes the samples
     * asynchronously, so a sample played too soon after load may not be ready yet.
     */
    private void loadSounds() {
        playerWinsSound = soundPool.load(MainApplication.getAppContext(), R.raw.player_wins, 1);
        youLoseSound = soundPool.load(MainApplication.getAppContext(), R.raw.you_lose, 1);
        wonSound = soundPool.load(MainApplication.getAppContext(), R.raw.won, 1);
        lostSound = soundPool.load(MainApplication.getAppContext(), R.raw.lost, 1);
        coinSound = soundPool.load(MainApplication.getAppContext(), R.raw.sound_coin, 1);
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener(this));
    }

    /**
     * Plays at volume 0.7 on both channels, priority 1, normal rate; loop 0 plays once. Returns
     * the stream id, or 0 when play fails or throws, including when the pool was nulled by
     * releasePool.
     */
    private int playSound(int sound, int loop) {
        int streamId = 0;
        try {
            streamId = soundPool.play(sound, 0.7f, 0.7f, 1, loop, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamId;
    }

    /**
     * If release throws, soundPool keeps its old reference.
     */
    private void releasePool() {
        //noinspection CatchMayIgnoreException
        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        releasePool();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        instance = null;
    }

    public boolean isPlaying() {
        return musicPlayer != null && musicPlayer.isPlaying();
    }

    /**
     * Starts the looped background music (the table's data/sound/background.mp3) when music is on,
     * and pauses it when music is off.
     */
    public void play() {
        // With music off this pauses instead of releasing, so the player and its position are kept
        // for the next time music is turned on.
        if (!Preferences.getInstance().isMusicOn()) {
            if (isPlaying()) {
                musicPlayer.pause();
            }
            return;
        }
        try {
            // The player is created and prepared once, synchronously on the calling thread, and
            // reused on later calls. Any failure is printed and leaves musicPlayer null, so the
            // next call tries again.
            if (musicPlayer == null) {
                AssetFileDescriptor music = MainApplication.getAppContext().getAssets().openFd("data/sound/background.mp3");
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(music.getFileDescriptor(), music.getStartOffset(), music.getLength());
                music.close();
                player.setLooping(true);
                player.prepare();
                musicPlayer = player;
            }
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        try {
            loadSounds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when loadSounds threw, so isLoaded only reports that loading was attempted, not
        // that samples are ready.
        loaded = true;
    }

    public void playPlayerWins(Context context) {
        if (Preferences.getInstance().isSoundOn()) {
            playSound(playerWinsSound, 0);
        }
    }

    public void playWon(Context context) {
        if (Preferences.getInstance().isSoundOn()) {
            playSound(wonSound, 0);
        }
    }

    public void playYouLose(Context context) {
        if (Preferences.getInstance().isSoundOn()) {
            playSound(youLoseSound, 0);
        }
    }

    public void playLost(Context context) {
        if (Preferences.getInstance().isSoundOn()) {
            playSound(lostSound, 0);
        }
    }

    static class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {

        final SoundManager owner;

        LoadCompleteListener(SoundManager owner) {
            this.owner = owner;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        }
    }
}
