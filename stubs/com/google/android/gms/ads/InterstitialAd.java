// Stand-in for play-services-ads' InterstitialAd, which Maven Central does not serve: the main
// screen only declares a field of this type.
package com.google.android.gms.ads;

/**
 * No constructor arguments and no methods here, unlike the real class.
 */
public final class InterstitialAd {
}
