// Stand-in for the Google Mobile Ads SDK's mediation ad configuration (superclass of MediationNativeAdConfiguration): keeps what it is given.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Public fields here; the SDK's class exposes these through getters such as getServerParameters
 * and getContext.
 */
public class MediationAdConfiguration {
    public final Context context;
    public final String adUnitId;
    public final Bundle serverParameters;
    public final Bundle networkExtras;
    public final boolean isTesting;
    public final Location location;
    public final int tagForChildDirectedTreatment;
    public final int maxAdContentRating;
    public final String adString;
    public final String inputMap;

    public MediationAdConfiguration(Context context, String adUnitId, Bundle serverParameters, Bundle networkExtras, boolean isTesting,
               Location location, int tagForChildDirectedTreatment, int maxAdContentRating, String adString, String inputMap) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.serverParameters = serverParameters;
        this.networkExtras = networkExtras;
        this.isTesting = isTesting;
        this.location = location;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.maxAdContentRating = maxAdContentRating;
        this.adString = adString;
        this.inputMap = inputMap;
    }
}
