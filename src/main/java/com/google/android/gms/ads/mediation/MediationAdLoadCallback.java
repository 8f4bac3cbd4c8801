/*
 * The contract a mediation adapter uses to report a failed ad load; onFailure receives an AdError,
 * and neither type parameter appears in it.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdError;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {

    /**
     * Every parameter is non-null under the package-wide default.
     */
    void onFailure(@RecentlyNonNull AdError error);
}
