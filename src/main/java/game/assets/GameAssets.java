/*
 * Extends the libGDX AssetManager with one method that queues every sound, music track, texture
 * and the card atlas that SoundPlayer and CardAssets later read. load only queues a file. Each one
 * becomes available through get only after the manager's update calls complete or finishLoading
 * returns, and that must happen before either of those classes is constructed.
 */
package game.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

 public class GameAssets extends AssetManager {

    /**
     * Each path here must match the later get call exactly and be read back as the same type;
     * CardAssets reads the images and the pack, and SoundPlayer reads the sounds and the music.
     */
    public void loadAssets() {
        // throw.mp3 ends up in SoundPlayer's throwSound field, while hurray.mp3 below goes to
        // hurrayClip.
        load("data/sound/throw.mp3", Sound.class);

        load("data/sound/pick.mp3", Sound.class);
        load("data/sound/hit.mp3", Sound.class);
        load("data/sound/phase.mp3", Sound.class);
        load("data/sound/skip.mp3", Sound.class);
        load("data/sound/skip1.mp3", Sound.class);
        load("data/sound/hurray.mp3", Sound.class);
        //  background music.
        load("data/sound/background.mp3", Music.class);

        // Standalone textures that CardAssets wraps whole in TextureRegion objects.
        load("data/images/background.png", Texture.class);
        load("data/images/hand.png", Texture.class);
        load("data/images/ok.png", Texture.class);
        load("data/images/yes.png", Texture.class);
        load("data/images/star.png", Texture.class);
        load("data/images/frame.png", Texture.class);
        load("data/images/frameh.png", Texture.class);
        load("data/images/button1.png", Texture.class);
        load("data/images/button2.png", Texture.class);
        load("data/images/button3.png", Texture.class);

        load("data/images/button4.png", Texture.class);
        load("data/images/button5.png", Texture.class);
        load("data/images/setting.png", Texture.class);

        load("data/images/sortd.png", Texture.class);
        load("data/images/sortc.png", Texture.class);
        load("data/images/sorte.png", Texture.class);
        load("data/images/skip.png", Texture.class);
        load("data/images/speed.png", Texture.class);
        load("data/images/music.png", Texture.class);

        load("data/images/glow.png", Texture.class);

        load("data/images/sparkle.png", Texture.class);

        // load stars.
        load("data/images/stars.png", Texture.class);
        // old score images.
        load("data/images/oldscore.png", Texture.class);
        // load cards pack.
        load("data/images/cards1.pack", TextureAtlas.class);

    }
}
