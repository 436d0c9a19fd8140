/*
 * Checks that the banner survives a pause-to-resume cycle, and that showInterstitialAd runs its
 * follow-up exactly once whether or not an ad is loaded. A subclass of InterstitialAd is planted
 * in MainActivity's private field by reflection. It shows and dismisses synchronously and counts
 * how often it is shown.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An ad as the ad network would give one (the stand-in has none): shown, then dismissed. */
    static class ShownAd extends InterstitialAd {
        /**
         * Holds the callback the activity registers, which show then drives.
         */
        FullScreenContentCallback callback;
        int shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        /**
         * Replays the ad's lifecycle at once, showed and then dismissed, so any code that waits
         * for the dismissal runs inside this call.
         */
        @Override
        public void show(Activity activity) {
            shown++;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** The screens call showInterstitialAd after a hand and on leaving the game over screen (SinglePlayerTest plays them). */
    @Test
    public void theBannerLivesWithTheAppAndTheScreenAfterAnInterstitialGoesOnOnce() throws Exception {
        AppDriver app = new AppDriver();
        View banner = app.activity.findViewById(R.id.ad_layout);
        assertTrue(banner.isShown());
        // A full lifecycle cycle must leave the banner shown.
        app.controller.pause().stop().start().resume();
        assertTrue(banner.isShown());

        AtomicInteger screensOn = new AtomicInteger();
        // With no ad loaded, the follow-up runs right away, exactly once.
        app.activity.showInterstitialAd(true, screensOn::incrementAndGet);
        assertEquals(1, screensOn.get());

        ShownAd ad = new ShownAd();
        // Writing the private interstitialAd field makes the activity treat the subclass as a
        // loaded ad.
        Field loaded = MainActivity.class.getDeclaredField("interstitialAd");
        loaded.setAccessible(true);
        loaded.set(app.activity, ad);
        app.activity.showInterstitialAd(true, screensOn::incrementAndGet);
        // Time is moved on 300 ms before counting. Then the ad must have been shown once and the
        // follow-up must have run once more.
        app.idle(300);
        assertEquals(1, ad.shown);
        assertEquals(2, screensOn.get());
        app.finish();
    }
}
