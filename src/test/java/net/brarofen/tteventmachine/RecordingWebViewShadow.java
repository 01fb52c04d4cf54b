/*
 * A WebView shadow, registered through Robolectric config, that lets tests read back what the app
 * sent to the WebView.
 */
package net.brarofen.tteventmachine;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Records every URL loaded and every form posted, in order ("url body" for a post).
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
	public final List<String> urls = new ArrayList<String>();
	public final List<String> posts = new ArrayList<String>();

	@Override
	@Implementation
	protected void loadUrl(String url) {
		urls.add(url);
		// Calling super keeps ShadowWebView's own record of the last URL.
		super.loadUrl(url);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// Nothing is loaded for a post; the body is decoded with the platform charset.
		posts.add(url + " " + new String(postData));
	}
}
