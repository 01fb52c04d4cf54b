/*
 * Robolectric tests of the event controls on the main screen. They cover what the start button
 * sends to the page in each state and how the stored event parameters are completed from the
 * preferences. They also check how the page's bridge callbacks change the buttons, dialogs, window
 * flags and messages.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventTest extends AppTestBase {
	/**
	 * The stored default parameters with fields 17 to 22 filled in as they are when no preferences
	 * are set: false, 1 and 3 in fields 17 to 19, two empty fields, and true in field 22.
	 */
	static final String PARAMS = "1,1,1,10,0,0,0,0,0,0,0,0,1,2,0,0,0,false,1,3,,,true,0,1,0";

	private Button startButton() {
		return (Button) main.findViewById(R.id.btn_start_event);
	}

	private View nav(int id) {
		// The action bar's custom view holds the navigation buttons.
		return main.getSupportActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void startButtonSendsStartStopAndResume() throws Exception {
		open(FLAGS, "a");
		startButton().performClick();
		// With no event running, the button sends startEvent with the parameters in quotes.
		assertEquals("javascript:startEvent(\"" + PARAMS + "\")", lastUrl());

		bridge.eventStarted();
		startButton().performClick();
		assertEquals("javascript:stopEvent()", lastUrl());

		// A suspended event makes the button resume with the same parameter string.
		bridge.eventSuspended("休止", false);
		startButton().performClick();
		assertEquals("javascript:resumeEvent(\"" + PARAMS + "\")", lastUrl());
	}

	@Test
	public void parametersArePaddedAndTakeTheRotationSettings() throws Exception {
		open(FLAGS, "a");
		// These four keys fill fields 17, 18, 19 and 22.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
			.putBoolean("enable_account_ratation", true)
			.putInt("account_rotation_interval", 5)
			.putInt("account_rotation_interval2", 7)
			.putBoolean("auto_figure_activate", false)
			.commit();
		// A stored string with only 13 fields.
		shared.getMy().getAccount().setEventParameter_growth40("1,1,1,10,0,0,0,0,0,0,0,0,1");
		startButton().performClick();
		// Trace: fields 0 to 12 are kept and 13 to 16 are padded empty. Fields 17 to 19 become
		// true, 5 and 7, fields 20 and 21 stay empty, and field 22 becomes false. The result ends
		// at 23 fields.
		assertEquals("javascript:startEvent(\"1,1,1,10,0,0,0,0,0,0,0,0,1,,,,,true,5,7,,,false\")", lastUrl());
	}

	@Test
	public void startIsNotSentOutsideClickModeOne() throws Exception {
		// The second field is 0 here instead of the 1 in FLAGS, so the button must load nothing.
		open("0,0,9,1,0,0,0,1,30,1,1", "a");
		int loads = web.urls.size();
		startButton().performClick();
		assertEquals(loads, web.urls.size());
	}

	@Test
	public void eventCallbacksUpdateTheScreen() throws Exception {
		open(FLAGS, "a");
		// With keep_screen_on set, eventStarted must set FLAG_KEEP_SCREEN_ON on the window.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("keep_screen_on", true).commit();

		bridge.eventStarted();
		assertEquals("イベント終了", startButton().getText().toString());
		// While an event runs, the preference and close buttons are hidden.
		assertEquals(View.GONE, nav(R.id.btn_preference).getVisibility());
		assertEquals(View.GONE, nav(R.id.btnClose).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// With true, the message dialog shows and the device vibrates for 3000 ms.
		bridge.eventSuspended("休止しました", true);
		assertEquals("イベント再開", startButton().getText().toString());
		assertEquals("休止しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3000, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		bridge.eventResumed();
		// The button's tag tracks its state: STOP while an event runs, START once it has stopped.
		assertEquals("STOP", startButton().getTag());

		bridge.eventStopped();
		assertEquals("イベント開始", startButton().getText().toString());
		assertEquals("START", startButton().getTag());
		assertEquals(View.VISIBLE, nav(R.id.btnClose).getVisibility());
		assertEquals("イベントを終了しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		// Closing the stop message leaves the main screen open.
		assertFalse(main.isFinishing());

		bridge.setMessage1("m1");
		// HTML in the second message is shown as formatted text, so its visible text is just m2.
		bridge.setMessage2("<b>m2</b>");
		assertEquals("m1", text(R.id.infoMessage1));
		assertEquals("m2", text(R.id.infoMessage2));
		assertEquals("a", bridge.getMyName());
		// disableEvent hides the start and preference buttons and clears both messages.
		bridge.disableEvent();
		assertEquals(View.GONE, startButton().getVisibility());
		assertEquals(View.GONE, nav(R.id.btn_preference).getVisibility());
		assertEquals("", text(R.id.infoMessage1) + text(R.id.infoMessage2));
	}
}
