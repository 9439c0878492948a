// Stand-in for play-services-ads' AdRequest, which Maven Central does not serve: a request that
// carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		/**
		 * The Builder has no setters here, so every request built is empty.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
