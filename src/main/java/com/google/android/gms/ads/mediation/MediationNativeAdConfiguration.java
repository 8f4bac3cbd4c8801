/*
 * Carries the settings for a native-ad mediation request to MediationAdConfiguration. Its
 * constructor receives the context, ad unit id, server and network-extras bundles, test flag,
 * location, child-directed tag, maximum content rating, ad string and input map. The class adds no
 * fields or methods of its own.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import adsinternal.AdOptionsData;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MediationNativeAdConfiguration extends MediationAdConfiguration {

    /**
     * Forwards every argument except nativeAdOptions to the superclass in the same order.
     * Parameters are non-null unless annotated otherwise.
     */
    public MediationNativeAdConfiguration(
            Context context,
            String adUnitId,
            Bundle serverParameters,
            Bundle networkExtrasBundle,
            boolean isTesting,
            Location location,
            int tagForChildDirectedTreatment,
            int maxAdContentRating,
            String adString,
            String inputMap,
            AdOptionsData nativeAdOptions) {

        // The order must match the superclass constructor: two ints and then two Strings sit side
        // by side, so a swapped pair would still compile.
        super(context,adUnitId,serverParameters,networkExtrasBundle,isTesting,location,tagForChildDirectedTreatment,
                maxAdContentRating,adString,inputMap);
    }
}
