/*
 * Robolectric tests that drive MainActivity from outside. The WebView's clients and the JavaScript
 * bridge are called directly, as the page and the platform would call them. The effects are then
 * read back from the recorded loads and form posts, the dialogs, the views and the started or
 * stopped service. Each test begins with open and shares the base class's fields. headersOf puts a
 * short-lived HTTP server on LOCAL's port, so the cookie and user agent that Net and
 * CustomHurlStack send can be checked against the WebView's own.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.brarofen.lib.tantora.engine.core.Net;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {
	/**
	 * The game page URL is handed to onPageFinished and shouldOverrideUrlLoading to act out a page
	 * load. LOCAL's port must match the one headersOf binds.
	 */
	static final String PAGE = "https://tantora.jp/mypage";
	static final String LOCAL = "http://127.0.0.1:18081/";

	private String nickname() {
		return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.nickname)).getText().toString();
	}

	@Test
	public void startUpShowsAccountPostsLoginAndStartsService() throws Exception {
		open(FLAGS, "a@b");

		assertEquals("a@b", nickname());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Now Loading.....", shadowOf((AlertDialog) progress).getMessage().toString());
		assertEquals(1, web.posts.size());
		// The login post must carry the id with @ encoded as %40 and the password with & encoded
		// as %26; x and y may be any run of digits.
		assertTrue(web.posts.get(0), web.posts.get(0).matches("https://tantora\\.jp/nologin/login/try login_id=a%40b&password=p%26w&x=\\d+&y=\\d+"));
		String ua = webview.getSettings().getUserAgentString();
		assertTrue(ua, ua.endsWith(" TTEventMachine/1.0"));
		assertEquals(ua, shared.getMy().getNet().getUa());

		// Robolectric only records a started service, so the service is built and started by hand
		// to check that it goes to the foreground.
		assertEquals(DummyService3.class.getName(), shadowOf(shared).getNextStartedService().getComponent().getClassName());
		DummyService3 service = Robolectric.buildService(DummyService3.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).getLastForegroundNotification() != null);
	}

	/** Starts a local server, runs the request against it and returns the headers it received. */
	private static Headers headersOf(Callable<?> request) throws Exception {
		// This is a list because the handler lambda, which runs on the server's thread, cannot
		// assign a local; get(0) throws if the request never arrived.
		final List<Headers> received = new ArrayList<Headers>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestHeaders());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			request.call();
		} finally {
			// Stopping in finally frees port 18081 even when the request throws, so the next
			// headersOf call can bind it again.
			server.stop(0);
		}
		return received.get(0);
	}

	@Test
	public void gamePageGivesSessionAndLoaderAndLoginNavigationPostsAgain() throws Exception {
		open(FLAGS, "a@b");
		// The session cookie is set before the page finishes, so the later requests can be checked
		// for it.
		CookieManager.getInstance().setCookie("https://tantora.jp", "sid=abc");
		WebViewClient first = web.getWebViewClient();
		first.onPageFinished(webview, PAGE);

		String loader = lastUrl();
		assertTrue(loader, loader.startsWith("javascript:") && loader.contains("Android.ready()"));
		Net net = shared.getMy().getNet();
		// Though LOCAL is a different host, the request must carry the cookie set for tantora.jp,
		// together with the WebView's user agent.
		Headers headers = headersOf(() -> net.get(LOCAL));
		assertEquals("sid=abc", headers.getFirst("Cookie"));
		assertEquals(webview.getSettings().getUserAgentString(), headers.getFirst("User-Agent"));
		CustomHurlStack stack = (CustomHurlStack) FieldUtils.readField(main, "customHurlStack", true);
		// Null listeners are enough because executeRequest is called directly and no request queue
		// delivers the response.
		headers = headersOf(() -> stack.executeRequest(new StringRequest(Request.Method.GET, LOCAL, null, null), Collections.emptyMap()));
		assertEquals("sid=abc", headers.getFirst("Cookie"));

		WebViewClient next = web.getWebViewClient();
		// Finishing the page installs a fresh WebViewClient; its handling of the login: URL below
		// adds a second login post.
		assertNotSame(first, next);
		assertFalse(next.shouldOverrideUrlLoading(webview, PAGE));
		assertTrue(next.shouldOverrideUrlLoading(webview, "login:"));
		assertEquals(2, web.posts.size());
		CookieManager.getInstance().setCookie("https://tantora.jp", "sid=def");
		int loads = web.urls.size();
		next.onPageFinished(webview, PAGE);
		next.onPageFinished(webview, PAGE);
		// Two finishes after the re-login add only one load, the same loader, and Net now picks up
		// the changed sid.
		assertEquals(loads + 1, web.urls.size());
		assertEquals(loader, lastUrl());
		assertEquals("sid=def", headersOf(() -> net.get(LOCAL)).getFirst("Cookie"));
	}

	@Test
	public void readyShowsPageAndResumesAfterRelogin() throws Exception {
		open(FLAGS, "a@b");
		bridge.ready();

		// ready closes the progress dialog, sets the view type, sends the remaining time last and
		// shows the WebView.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(web.urls.contains("javascript:setViewType(\"1\")"));
		assertEquals("javascript:setTimeRemain(20)", lastUrl());
		assertTrue(shown(R.id.webView));

		web.getWebViewClient().onPageFinished(webview, PAGE);
		web.getWebViewClient().shouldOverrideUrlLoading(webview, "login:");
		bridge.ready();
		// After a re-login, ready does not resume at once; the resume call with the account's
		// parameter string comes only after idleFor(1).
		assertFalse(lastUrl().startsWith("javascript:resumeEvent"));
		idleFor(1);
		assertEquals("javascript:resumeEvent(\"1,1,1,10,0,0,0,0,0,0,0,0,1,2,0,0,0,false,1,3,,,true,0,1,0\")", lastUrl());
		assertEquals("現在のアカウント：a@b", text(R.id.infoMessage2));
	}

	private void console(String msg) {
		web.getWebChromeClient().onConsoleMessage(new ConsoleMessage(msg, "", 1, ConsoleMessage.MessageLevel.LOG));
	}

	@Test
	public void consoleMessagesGoToLogAndTickerButFilteredOnes() throws Exception {
		open(FLAGS, "a@b");
		console("<b>hello</b>");
		// The tag is stripped, the log gains a line, and the ticker shows the latest message
		// without a line break.
		assertEquals("hello\n", text(R.id.log));
		assertEquals("hello", text(R.id.infoMessage2));

		// None of these reaches the log; the first carries extra text, so the match is not on the
		// whole message.
		String[] filtered = {"Synchronous XMLHttpRequest x", "MyClock is not defined", "[object HTMLCanvasElement]",
				"Cannot read property 'style' of null", "e.className"};
		for(String msg : filtered) {
			console(msg);
		}
		assertEquals("hello\n", text(R.id.log));

		console("Not allowed to load local resource: file:///x");
		// This message is logged not as given but as a fixed line of its own.
		assertEquals("hello\n電波(通信)状態が悪いためエラーが発生しました。\n", text(R.id.log));
		console("#clear");
		assertEquals("", text(R.id.log));
	}

	@Test
	public void logIsClearedPastThousandLines() throws Exception {
		open(FLAGS, "a@b");
		// A message ends in a line break, so 999 messages fill 1000 lines.
		for(int i = 0; i < 999; i++) {
			console("line " + i);
		}
		assertTrue(text(R.id.log).endsWith("line 998\n"));
		console("line 999");
		// The thousandth message clears the whole log rather than trimming it, and that message is
		// itself not kept.
		assertEquals("", text(R.id.log));
	}

	@Test
	public void changeAccountWrapsAndRetriesUntilReady() throws Exception {
		open(FLAGS, "a", "b", "c");
		// With three accounts the switch lands on a, which is shown in the bar and posted as the
		// login id.
		bridge.changeAccount();

		assertEquals("a", nickname());
		assertEquals("アカウント切り替え中...", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(web.posts.get(1).contains("login_id=a&"));
		idleFor(10);
		// Without ready, the login is posted once more while the looper idles; once ready arrives,
		// no further post follows and the event is resumed.
		assertEquals(3, web.posts.size());
		bridge.ready();
		idleFor(10);
		assertEquals(3, web.posts.size());
		assertEquals("javascript:resumeEvent", lastUrl().substring(0, 22));

		bridge.eventResumed();
		bridge.eventResumed();
		// Two eventResumed calls give only one log line naming the new account.
		assertEquals("アカウントを『a』に切り替えました。\n", text(R.id.log));
	}

	@Test
	public void isLastAccountOnceRotationComesRoundAndStorageKeepsValues() throws Exception {
		open(FLAGS, "a", "b", "c");
		bridge.eventStarted();
		assertFalse(bridge.isLastAccount());
		bridge.changeAccount();
		assertFalse(bridge.isLastAccount());
		bridge.changeAccount();
		// With three accounts, the second switch after eventStarted brings the rotation round to
		// the last account.
		assertTrue(bridge.isLastAccount());

		bridge.setStorageValue("k", "v");
		web.getWebViewClient().onPageFinished(webview, PAGE);
		// A stored value survives a page finish; an unknown key gives null.
		assertEquals("v", bridge.getStorageValue("k"));
		assertNull(bridge.getStorageValue("x"));
	}

	@Test
	public void pageAlertAndConfirmBecomeDialogsThatAnswerThePage() throws Exception {
		open(FLAGS, "a@b");
		final List<JsResult> confirmed = new ArrayList<JsResult>();
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				confirmed.add(result);
			}
		};
		JsResult alert = new JsResult(receiver), no = new JsResult(receiver), yes = new JsResult(receiver);
		WebChromeClient chrome = web.getWebChromeClient();

		// Both handlers return true and answer the page through the dialog's buttons. The receiver
		// collects only the two confirmed results, while the refused one is marked cancelled.
		assertTrue(chrome.onJsAlert(webview, PAGE, "alert", alert));
		assertEquals("alert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(chrome.onJsConfirm(webview, PAGE, "confirm", no));
		click(AlertDialog.BUTTON_NEGATIVE);
		chrome.onJsConfirm(webview, PAGE, "confirm", yes);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(alert, yes), confirmed);
		assertTrue(shadowOf(no).wasCancelled());
		assertFalse(shadowOf(yes).wasCancelled());
	}

	@Test
	public void webViewAndLogBothShowUntilTabsSwitchThem() throws Exception {
		open(FLAGS, "a@b");
		bridge.ready();
		// Outside tab mode the page and the log are shown together; each tab then shows only its
		// own view.
		assertTrue(shown(R.id.webView) && shown(R.id.log_scroll_view));

		ActionBar bar = main.getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.selectTab(bar.getTabAt(1));
		assertFalse(shown(R.id.webView));
		assertTrue(shown(R.id.log_scroll_view));
		bar.selectTab(bar.getTabAt(0));
		assertTrue(shown(R.id.webView));
		assertFalse(shown(R.id.log_scroll_view));
	}

	@Test
	public void closeStopsServiceAndFinishesWhileBackKeyDoesNothing() throws Exception {
		open(FLAGS, "a@b");
		// Back is consumed without finishing; only the close button stops the service and
		// finishes.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());

		main.getSupportActionBar().getCustomView().findViewById(R.id.btnClose).performClick();
		assertEquals(DummyService3.class.getName(), shadowOf(shared).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
