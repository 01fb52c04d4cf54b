// Stand-in for the Zucks banner, which is not rebuilt here: a plain labelled view (BannerAdStandIn)
// that never fails, so onError is never called.
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class ZucksBannerAd extends BannerAdStandIn {
	public interface OnClickCallback extends IAd.OnClickCallback {
		void onError();
	}

	public ZucksBannerAd(Context context, String frameId, LinearLayout container, OnClickCallback callback) {
		super(context, "Zucks 広告", container, callback);
	}
}
