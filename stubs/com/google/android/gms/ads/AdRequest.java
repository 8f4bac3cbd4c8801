// Stand-in for the Google Mobile Ads SDK's AdRequest: carries nothing, since the stand-in asks no server.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
