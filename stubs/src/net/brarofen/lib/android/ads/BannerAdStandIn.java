// Stand-in for the ad services' banners, which are not rebuilt here: a plain labelled view in the
// container, whose click is handed to the callback.
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class BannerAdStandIn implements IAd {
	private LinearLayout container;
	private TextView view;

	BannerAdStandIn(Context context, String label, LinearLayout container, final OnClickCallback callback) {
		this.container = container;
		view = new TextView(context);
		view.setText(label);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 24, 0, 24);
		view.setBackgroundColor(Color.rgb(0x30, 0x50, 0x90));
		view.setTextColor(Color.WHITE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick();
			}
		});
	}

	@Override
	public void create() {
		container.addView(view);
	}

	@Override
	public void delete() {
		container.removeView(view);
	}
}
