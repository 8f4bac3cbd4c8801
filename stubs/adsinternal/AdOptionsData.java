// Stand-in for the Google Mobile Ads SDK's native ad options, passed to MediationNativeAdConfiguration and not kept.
package adsinternal;

public final class AdOptionsData {
}
