// Stand-in for Google Mobile Ads' (AdMob's) AdError: why an ad could not be had or shown.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain + " error " + code + ": " + message;
    }
}
