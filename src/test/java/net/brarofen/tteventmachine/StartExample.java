/*
 * The launcher is found from the app's launch intent rather than named, then driven through its
 * login form, and the activity it starts is built as MainActivity. The main looper is pumped until
 * an ad view appears. ready is then called on the bridge as the page's loader would call it.
 * Finally the account, login posts, user agent, start button text, ad label and loaded URLs are
 * printed.
 */
package net.brarofen.tteventmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Not a test: starts the app under Robolectric as the README shows. It serves control flags
 * through the stand-in, launches the manifest's launcher, logs in and prints the main screen.
 * Login id and password: -Did=... -Dpw=... (the game's server is not reached here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ControlFlags.serve(AppTestBase.FLAGS);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		((EditText) launcher.findViewById(R.id.login_id)).setText(System.getProperty("id", "player@example.com"));
		((EditText) launcher.findViewById(R.id.password)).setText(System.getProperty("pw", "secret"));
		launcher.findViewById(R.id.btn_login).performClick();

		// The intent started by the login click builds MainActivity, so it starts as the app would
		// after a login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.ad_container);
		// At most 500 rounds of 20 ms, about ten seconds; each idle lets posted main-thread work
		// run before the container is checked again.
		for(int i = 0; i < 500 && ads.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This cast holds because the class's config registers RecordingWebViewShadow.
		RecordingWebViewShadow web = Shadow.extract(main.findViewById(R.id.webView));
		// The page's part: the loader's first call
		((MainActivity.JSInterface) web.getJavascriptInterface("Android")).ready();

		System.out.println("== main screen");
		System.out.println("account:  " + ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.nickname)).getText());
		System.out.println("login:    " + web.posts);
		System.out.println("UA:       " + ((WebView) main.findViewById(R.id.webView)).getSettings().getUserAgentString());
		System.out.println("button:   " + ((TextView) main.findViewById(R.id.btn_start_event)).getText());
		// The first child is read as a TextView, which the banner views here are; with no child it
		// prints -.
		System.out.println("ad:       " + (ads.getChildCount() > 0 ? ((TextView) ads.getChildAt(0)).getText() : "-"));
		System.out.println("page got: " + web.urls);
	}
}
