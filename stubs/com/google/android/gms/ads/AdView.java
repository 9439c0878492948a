// Stand-in for play-services-ads' AdView, which Maven Central does not serve: an empty banner
// view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size and the unit id are ignored here.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * No request is made and no listener exists, so the view stays blank.
	 */
	public void loadAd(AdRequest adRequest) {
		System.out.println("AdView stand-in: no ad is loaded");
	}

	public void destroy() {
	}
}
