// Stand-in for the AdMob interstitial, which is not rebuilt here: it never loads, so callers take
// their not-loaded paths.
package net.brarofen.lib.android.ads;

import android.app.Activity;
import android.content.Context;

public class AdmobInterstitialAd implements IInterstitialAd {
	public AdmobInterstitialAd(Context context, String unitId) {
	}

	@Override
	public void requestNewInterstitial() {
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public void setAdClosedCallback(OnAdClosedCallback callback) {
	}

	@Override
	public boolean show(Activity activity) {
		return false;
	}
}
