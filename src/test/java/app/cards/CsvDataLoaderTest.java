/*
 * Checks that the singleton CSV loader, once given the app context, fills a code-to-name map and
 * calls its listener. The load completes off the test thread, so the test polls and idles the main
 * looper before it reads the map.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrenex.facex.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CsvDataLoaderTest {

    @Test
    public void loadReadsTheCountryListAndTellsTheListener() throws Exception {
        // The loader is reached through the application's static context, so the test first
        // requires Robolectric to have built the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        CsvDataLoader loader = CsvDataLoader.getInstance();
        AtomicBoolean loaded = new AtomicBoolean();
        loader.setListener(() -> loaded.set(true));

        loader.load(MainApplication.getAppContext());
        // Polls up to 500 times at 10 ms each, about five seconds, and idles the main looper each
        // round so that a callback posted there can run.
        for (int i = 0; i < 500 && !loaded.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(loaded.get());
        assertEquals("India", loader.getData().get("IN"));
        assertEquals("United States", loader.getData().get("US"));
        // The first key must be AR, so this check depends on the map's iteration order, not only
        // on its contents.
        assertEquals("AR", loader.getData().keySet().iterator().next());
    }
}
