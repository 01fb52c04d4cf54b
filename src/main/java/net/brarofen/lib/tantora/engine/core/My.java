/*
 * Pairs a stored Account with a Net of its own, so each account keeps its own user agent and
 * session id, along with the avatar bitmap given at creation.
 */
package net.brarofen.lib.tantora.engine.core;

import android.graphics.Bitmap;

/**
 * One logged-in account with its own session.
 */
public class My {
	private Account account;
	private Net net = new Net();
	private Bitmap avatarImage;

	public My(Account account, Bitmap avatarImage) {
		this.account = account;
		this.avatarImage = avatarImage;
	}

	public Account getAccount() {
		return account;
	}

	public Net getNet() {
		return net;
	}

	public Bitmap getAvatarImage() {
		return avatarImage;
	}
}
