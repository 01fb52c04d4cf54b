/*
 * Contract for a reward video: load it, check isLoaded, show it, and receive the reward through
 * the callback.
 */
package net.brarofen.lib.android.ads;

import android.app.Activity;

public interface IRewardVideoAd {
	interface OnAdRewardCallback {
		void onAdReward();
	}

	void load();

	boolean isLoaded();

	void setAdRewardCallback(OnAdRewardCallback callback);

	/**
	 * @return false when nothing was shown
	 */
	boolean show(Activity activity);
}
