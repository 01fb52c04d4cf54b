/*
 * Plain HttpURLConnection GETs that carry a user agent and a session cookie when these have been
 * set; a Net with neither set sends bare requests.
 */
package net.brarofen.lib.tantora.engine.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP outside the WebView, with the same user agent and session cookie.
 */
public class Net {
	private String ua = null;
	private String sid = null;

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * @return the body, each line ending in "\n"
	 */
	public String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if(ua != null)
			conn.setRequestProperty("User-Agent", ua);
		if(sid != null)
			conn.setRequestProperty("Cookie", "sid=" + sid);

		// getInputStream throws IOException for HTTP error statuses, so callers see those as
		// exceptions. The body is read as UTF-8.
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while((line = br.readLine()) != null) {
				// readLine drops the line ending, whether \r\n or \n, so every line, the last one
				// included, ends in exactly one \n: a body of a\r\nb gives a\nb\n.
				sb.append(line + "\n");
			}
		}
		finally {
			br.close();
			conn.disconnect();
		}
		return sb.toString();
	}
}
