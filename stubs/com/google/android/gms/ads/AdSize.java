// Stand-in for play-services-ads' AdSize, which Maven Central does not serve.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * BANNER carries no width or height here, unlike the real 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
