// Stand-in for Google Mobile Ads' (AdMob's) AdView: a plain banner view with no ad network behind it.
// It stands in a layout and reads its ad size and unit from the app attributes adSize and adUnitId;
// every load finds no ad, so the banner shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final String adSize;
    private final String adUnitId;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adSize = appAttribute(context, attrs, "adSize");
        adUnitId = appAttribute(context, attrs, "adUnitId");
    }

    /** Finds no ad: there is no ad network here. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }

    private static String appAttribute(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || id == 0) {
            return null;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {id});
        try {
            return values.getString(0);
        } finally {
            values.recycle();
        }
    }
}
