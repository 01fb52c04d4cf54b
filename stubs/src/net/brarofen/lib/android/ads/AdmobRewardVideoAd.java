// Stand-in for the AdMob reward video, which is not rebuilt here: it never loads, so callers take
// their not-loaded paths.
package net.brarofen.lib.android.ads;

import android.app.Activity;
import android.content.Context;

public class AdmobRewardVideoAd implements IRewardVideoAd {
	public AdmobRewardVideoAd(Context context, String appId, String unitId) {
	}

	@Override
	public void load() {
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public void setAdRewardCallback(OnAdRewardCallback callback) {
	}

	@Override
	public boolean show(Activity activity) {
		return false;
	}
}
