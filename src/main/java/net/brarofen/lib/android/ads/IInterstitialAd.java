/*
 * Contract for a full-screen ad: request one, check isLoaded before show, and learn through the
 * closed callback when the user leaves it.
 */
package net.brarofen.lib.android.ads;

import android.app.Activity;

public interface IInterstitialAd {
	interface OnAdClosedCallback {
		void onAdClosed();
	}

	void requestNewInterstitial();

	boolean isLoaded();

	void setAdClosedCallback(OnAdClosedCallback callback);

	/**
	 * @return false when nothing was shown
	 */
	boolean show(Activity activity);
}
