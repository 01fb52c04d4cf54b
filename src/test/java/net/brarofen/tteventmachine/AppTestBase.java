/*
 * Shared setup for the Robolectric app tests. open serves a flag line and logs in each given id
 * through the real login screen. It then starts the main screen with the last login's intent and
 * waits until the flags have been applied. The helpers read views, press dialog buttons and step
 * the main looper. The WebView's shadow supplies the list of loaded URLs and the page's Android
 * bridge.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.brarofen.lib.android.DialogUtil;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a user would: logins on the launcher, then the main screen that the last one
 * opens, with the given control flags fetched. The tests play the page through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public abstract class AppTestBase {
	// ads on, click mode 1, ad mode "9", ad type 1, no forced banner, 30 min AdMob interval,
	// interstitial every time, also at the close button
	static final String FLAGS = "0,1,9,1,0,0,0,1,30,1,1";

	protected Shared shared;
	protected LoginActivity launcher;
	protected MainActivity main;
	protected WebView webview;
	protected RecordingWebViewShadow web;
	/**
	 * The object registered on the WebView under the name Android, through which the tests call
	 * the page's callbacks.
	 */
	protected MainActivity.JSInterface bridge;

	protected Intent login(String loginId, String pwd) {
		// The launcher is built once per test and reused, so several logins in one open all go
		// through the same screen.
		if(launcher == null)
			launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) launcher.findViewById(R.id.login_id)).setText(loginId);
		((EditText) launcher.findViewById(R.id.password)).setText(pwd);
		launcher.findViewById(R.id.btn_login).performClick();
		// null when the click started nothing, as happens with an empty field.
		return shadowOf(launcher).getNextStartedActivity();
	}

	protected void open(String flags, String... loginIds) throws Exception {
		// Served before any login, so the flags are in place before the main screen starts.
		ControlFlags.serve(flags);
		shared = (Shared) RuntimeEnvironment.getApplication();
		Intent intent = null;
		for(String id : loginIds) {
			// Only the intent of the last id is kept; that login's account becomes the current
			// one.
			intent = login(id, "p&w");
		}
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		webview = (WebView) main.findViewById(R.id.webView);
		web = Shadow.extract(webview);
		bridge = (MainActivity.JSInterface) web.getJavascriptInterface("Android");
		// The flags arrive on a background thread: the ads or the reward button then show.
		for(int i = 0; i < 500 && !shown(R.id.ad_container) && !shown(R.id.reward_ad_container); i++) {
			// Waits up to 500 rounds of 20 ms, about 10 seconds, running queued main-thread work
			// each round so that the result can arrive.
			Thread.sleep(20);
			idle();
		}
		// Shared.adType starts at 0, so a non-zero value shows that the fetched flags were
		// applied.
		assertNotEquals("control flags fetched", 0, shared.getAdType());
	}

	/** Clicks a button of the latest dialog; the dialog hands the click on through the looper. */
	protected static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Before
	public void forgetProgressDialog() throws Exception {
		// DialogUtil keeps the dialog in a static field, which outlives the test that showed it.
		FieldUtils.writeStaticField(DialogUtil.class, "progressDialog", null, true);
	}

	protected static void idle() {
		// Runs every task due now on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the main looper has due within the given seconds, moving the clock on. */
	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected boolean shown(int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected String lastUrl() {
		// The newest URL the WebView was asked to load; fails with an index error when none has
		// been recorded.
		return web.urls.get(web.urls.size() - 1);
	}
}
