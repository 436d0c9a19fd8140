/*
 * Checks how ImageLoader turns an avatar string or a country code into a drawable id, a URL string
 * or 0. It also checks that a bitmap fetch that fails still reports back with a bitmap and the
 * caller's index. The fetch completes asynchronously, so that test polls the main looper.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dalrenex.facex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void avatarStringsAreTheDefaultABuiltInAvatarAFacebookPictureOrAUrl() {
        // An empty string and the name default_avatar both give the default drawable, while a bare
        // number selects the numbered avatar drawable.
        assertEquals(R.drawable.default_avatar, ImageLoader.getAvatarSource(""));
        assertEquals(R.drawable.avatar_7, ImageLoader.getAvatarSource("7"));
        assertEquals(R.drawable.default_avatar, ImageLoader.getAvatarSource("default_avatar"));
        // An fb_ prefix turns the rest of the string into a profile-picture URL sized 150 by 150,
        // and any other URL comes back unchanged as a string.
        assertEquals("https://graph.facebook.com/123/picture?width=150&height=150",
                ImageLoader.getAvatarSource("fb_123"));
        assertEquals("https://img.example/a.png", ImageLoader.getAvatarSource("https://img.example/a.png"));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.flag_in, ImageLoader.getFlagResource(context, "IN"));
        // A code with no matching flag drawable gives 0 rather than a fallback drawable.
        assertEquals(0, ImageLoader.getFlagResource(context, "QQ"));
    }

    @Test
    public void aBitmapThatCannotBeFetchedIsAnsweredWithTheDefaultAvatar() throws InterruptedException {
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        AtomicInteger index = new AtomicInteger(-1);
        // Port 1 on the loopback address gives no image, which forces the failure path. The
        // callback must still receive a non-null bitmap together with the same index, 2.
        ImageLoader.loadBitmap(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/none.png", 2,
                (loaded, id) -> {
                    bitmap.set(loaded);
                    index.set(id);
                });
        // Up to 500 rounds of 10 ms, idling the main looper each time so that a result posted
        // there is delivered.
        for (int i = 0; i < 500 && bitmap.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(bitmap.get());
        assertEquals(2, index.get());
    }
}
