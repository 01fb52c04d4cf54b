/*
 * Contract for a banner ad slot that a screen switches between; the click callback lets the slot
 * report taps.
 */
package net.brarofen.lib.android.ads;

/**
 * A banner slot: create shows it in its container, delete takes it away.
 */
public interface IAd {
	interface OnClickCallback {
		void onClick();
	}

	void create();

	void delete();
}
