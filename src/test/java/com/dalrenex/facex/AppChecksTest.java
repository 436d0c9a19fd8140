/*
 * Checks the two gates the app applies on launch against version code 1. One is a disable flag
 * delivered by push, which blocks the app with a message. The other is min_supported_version in
 * remote config: 1 shows no update dialog, 2 shows one that can be dismissed, and 2,1 shows a
 * forced one. Each case launches a fresh app and inspects the topmost dialog and the next activity
 * started.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

import app.dialogs.MessageDialog;
import app.dialogs.TwoButtonDialog;
import app.fragments.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class AppChecksTest {

    private static final String STORE = "market://details?id=com.dalrenex.facex";

    /**
     * Reads the data URI of the next activity the app started. Reading it consumes that entry, so
     * each check sees only starts made since the previous check.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** The installed version code is 1 (the manifest's). */
    @Test
    public void aDisabledAppAndAVersionBelowTheMinimumShowDialogsThatLeadToTheStore() throws Exception {
        // The disable flag is pushed before launch, so the app starts already disabled.
        AppDriver.push("disableApp", "true");
        AppDriver app = new AppDriver(new HashMap<>());
        Dialog block = AppDriver.dialog();
        assertTrue(block instanceof MessageDialog && block.isShowing());
        app.click(block, R.id.button_messageDialog);
        assertEquals(STORE, started());
        // Clicking opens the store, but the block stays up.
        assertTrue(block.isShowing());
        // The flag is pushed back to false so that later launches in this test are not blocked.
        AppDriver.push("disableApp", "false");
        app.finish();

        app = new AppDriver(Collections.singletonMap("min_supported_version", "1"));
        assertFalse(AppDriver.dialog() instanceof TwoButtonDialog);
        app.finish();

        app = new AppDriver(Collections.singletonMap("min_supported_version", "2"));
        Dialog later = AppDriver.dialog();
        assertTrue(later instanceof TwoButtonDialog && later.isShowing());
        app.click(later, R.id.yes_exitDialog);
        assertEquals(STORE, started());
        // The no button dismisses the optional dialog.
        app.click(later, R.id.no_exitDialog);
        assertFalse(later.isShowing());
        app.finish();

        // forced: the splash is held, and the dialog can only lead to the store
        app = new AppDriver(Collections.singletonMap("min_supported_version", "2,1"), SplashFragment.class);
        // The launch waits for the splash screen instead of home, because a forced update holds
        // the app there. The dialog is then awaited separately.
        app.await(() -> AppDriver.dialog() instanceof TwoButtonDialog && AppDriver.dialog().isShowing());
        Dialog forced = AppDriver.dialog();
        assertEquals(View.GONE, forced.findViewById(R.id.no_exitDialog).getVisibility());
        app.click(forced, R.id.yes_exitDialog);
        assertEquals(STORE, started());
        // Even after the store opens and two seconds pass, the dialog stays up and the splash
        // remains the top screen.
        app.idle(2000);
        assertTrue(forced.isShowing() && app.top() instanceof SplashFragment);
        app.finish();
    }
}
