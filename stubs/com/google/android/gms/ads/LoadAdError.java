// Stand-in for Google Mobile Ads' (AdMob's) LoadAdError: why a load found no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
