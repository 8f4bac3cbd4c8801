package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import adsinternal.AdOptionsData;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class e_2 extends a_2 {

    /**
     * Forwards every argument except nativeAdOptions to the superclass in the same order.
     * Parameters are non-null unless annotated otherwise.
     */
    public e_2(
            Context context,
            String adUnitId,
            Bundle packageManager,
            Bundle networkExtrasBundle,
            boolean isTesting,
            Location location,
            int tagForChildDirectedTreatment,
            int maxAdContentRating,
            String adString,
            String inputMap,
            AdOptionsData nativeAdOptions) {

        super(context,adUnitId,packageManager,networkExtrasBundle,isTesting,location,tagForChildDirectedTreatment,
                maxAdContentRating,adString,inputMap);
    }
}
