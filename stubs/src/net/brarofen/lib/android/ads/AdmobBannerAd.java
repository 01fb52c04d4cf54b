// Stand-in for the AdMob banner, which is not rebuilt here: a plain labelled view (BannerAdStandIn).
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdmobBannerAd extends BannerAdStandIn {
	public AdmobBannerAd(Context context, String unitId, LinearLayout container, OnClickCallback callback) {
		super(context, "AdMob 広告", container, callback);
	}
}
