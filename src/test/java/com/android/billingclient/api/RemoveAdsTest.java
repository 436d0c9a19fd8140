/*
 * Checks that the banner stays until the store reports a remove_ads subscription whose payload
 * matches what the app checks. The app is restarted after each change to the store's purchases, so
 * the check runs again on startup.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrenex.facex.AppDriver;
import com.dalrenex.facex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Sets the store stand-in's purchases, which only tests in its package can. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /** The developer payload that MainActivity's remove-ads check asks for. */
    private static final String PAYLOAD = "vewvfgjvdwjcvhwhfgdhjwhqgdcdgxhgwhjgfcgerjhbfkebvghjerhcbkebvjhegrhfgwerjhfvjhqevwhjhcegjhvgeisiqwpoj";

    /**
     * Builds purchase JSON with the remove_ads product and the given payload, and stores it as the
     * only entry under the subs type.
     */
    private static void subscribe(String payload) throws Exception {
        String json = "{\"productId\":\"remove_ads\",\"developerPayload\":\"" + payload + "\"}";
        BillingClient.purchases.put("subs", Collections.singletonList(new Purchase(json, "")));
    }

    @After
    public void emptyTheStore() {
        // The purchases map is static, so it is cleared after each test to keep it from leaking
        // into the next one.
        BillingClient.purchases.clear();
    }

    @Test
    public void adsStayUnpaidAndGoOnlyWithTheRemoveAdsSubscriptionTheCheckAccepts() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.activity.findViewById(R.id.ad_layout).isShown());

        // An empty payload fails the check, so the banner must still show after the restart.
        subscribe("");
        app = app.restart();
        assertTrue(app.activity.findViewById(R.id.ad_layout).isShown());

        // Only the matching payload removes the banner entirely.
        subscribe(PAYLOAD);
        app = app.restart();
        assertEquals(View.GONE, app.activity.findViewById(R.id.ad_layout).getVisibility());
        app.finish();
    }
}
