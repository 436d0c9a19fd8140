// Stand-in for Google Mobile Ads' (AdMob's) AdRequest: a request for an ad, which the ad stand-ins
// answer with no ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
