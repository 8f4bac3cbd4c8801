package com.google.android.gms.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import adcore.AdResult;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface b_2<MediationAdT, MediationAdCallbackT> {

    /**
     * Every parameter is non-null under the package-wide default.
     */
    void a(@RecentlyNonNull AdResult result);
}
