package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatsSyncTest {

    private static Map<String, Object> level(int xp, int l) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("xp", xp);
        entry.put("l", l);
        return entry;
    }

    /** The game screens report a game's end through recordSinglePlayerResult and recordMultiplayerResult. */
    @Test
    public void resultsLevelsTheAppVersionAndTheVisibilityAreWrittenToTheStats() throws Exception {
        AppDriver app = new AppDriver();
        String stats = "S/" + app.activity.getCurrentUserId();
        assertEquals("1.0", app.read(stats + "/v"));
        // the level table from the console, read at the next start
        FirebaseDatabase.getInstance().getReference("Cnf/lM").setValue(Arrays.asList(level(0, 1), level(3, 2)));
        app = app.restart();

        // won against three computer players: sent on stop
        app.activity.recordSinglePlayerResult(1, 20, 4);
        assertNull(app.read(stats + "/cm"));
        app.controller.pause().stop();
        assertEquals(3L, app.read(stats + "/xp"));
        assertEquals(2L, app.read(stats + "/l"));
        assertEquals(1L, app.read(stats + "/cm/w"));
        app.controller.start().resume();

        // an online game ended second: sent at once
        app.activity.recordMultiplayerResult(2, 30, 100);
        assertEquals(1L, app.read(stats + "/mm/p"));
        assertEquals(0L, app.read(stats + "/mm/w"));
        assertEquals(5L, app.read(stats + "/xp"));

        app.activity.updateOnlineStatus(0);
        assertEquals(0L, app.read(stats + "/o"));
        assertEquals(3L, app.read(stats + "/s"));
        app.finish();
    }
}
