/*
 * A HurlStack that adds a fixed User-Agent header and a replaceable Cookie header to every request
 * Volley sends through it.
 */
package net.brarofen.tteventmachine;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's User-Agent and session cookie on each Volley request.
 */
public class CustomHurlStack extends HurlStack {
	private String ua;
	private String cookie;

	public CustomHurlStack(String ua, String cookie) {
		this.ua = ua;
		this.cookie = cookie;
	}

	/**
	 * Takes effect from the next request on.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		// The headers are copied, so the map Volley passes in is not changed. put then overrides
		// any header of the same name that it held.
		Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
		headers.put("User-Agent", ua);
		headers.put("Cookie", cookie);
		return super.executeRequest(request, headers);
	}
}
