// Stand-in for the Google Mobile Ads SDK's AdError: a code, a message and the domain that set them.
package com.google.android.gms.ads;

/**
 * The code, message and domain are public fields with no getters here, unlike the Mobile Ads SDK's
 * AdError, which gives them through getCode, getMessage and getDomain.
 */
public final class AdError {
    public final int code;
    public final String message;
    public final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
