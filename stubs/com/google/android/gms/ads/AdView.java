// Stand-in for the ad service's banner view: it shows nothing, takes no room, and reports every load
// as done.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void destroy() {
		mAdListener = null;
	}

	public void loadAd(AdRequest adRequest) {
		// Synchronous here; the real load is asynchronous.
		if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}
}
