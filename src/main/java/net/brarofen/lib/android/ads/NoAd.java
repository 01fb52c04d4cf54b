/*
 * The empty IAd: all of its arguments are ignored and create and delete do nothing, so it can
 * stand wherever an IAd goes.
 */
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The slot that shows no ad: while it is the current entry the container stays empty.
 */
public class NoAd implements IAd {
	public NoAd(Context context, LinearLayout container, OnClickCallback callback) {
	}

	@Override
	public void create() {
	}

	@Override
	public void delete() {
	}
}
