/*
 * Robolectric tests of the main screen's ad area, driven through served control flags and the
 * stored adtime preference. They cover banner rotation after clicks, the 30-minute gap before the
 * ADMOB banner returns, the ad-mode bits, a forced banner during an event, and the extra time from
 * the reward-video button. Each test opens the screen with AppTestBase.open and reads the banners
 * back as the text of the container's children.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdTest extends AppTestBase {
	static final String ADMOB = "AdMob 広告", ZUCKS = "Zucks 広告";
	/**
	 * One minute in milliseconds, the unit of System.currentTimeMillis.
	 */
	static final long MINUTE = 60 * 1000;

	private ViewGroup ads() {
		return (ViewGroup) main.findViewById(R.id.ad_container);
	}

	/** The labels of the banners showing, one after the other. */
	private String banners() {
		String labels = "";
		for(int i = 0; i < ads().getChildCount(); i++) {
			// Each child is taken to be a TextView. The labels are joined with nothing between
			// them, so a single ADMOB banner reads exactly as ADMOB and an empty container reads
			// as "".
			labels += ((TextView) ads().getChildAt(i)).getText();
		}
		return labels;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void bannerClickStoresTimeRotatesAndTellsPage() throws Exception {
		open(FLAGS, "a");
		assertTrue(shown(R.id.ad_container));
		assertEquals(ADMOB, banners());

		long before = System.currentTimeMillis();
		ads().getChildAt(0).performClick();
		// The click writes adtime in epoch milliseconds; 0 means it was never written.
		long adtime = prefs().getLong("adtime", 0);
		assertTrue(adtime >= before);
		assertEquals(ZUCKS, banners());
		// The click is passed on to the page as a javascript: URL load.
		assertEquals("javascript:adClick()", lastUrl());

		// AdMob is passed over while the 30 minutes run, and a Zucks click keeps the time
		ads().getChildAt(0).performClick();
		assertEquals(ZUCKS, banners());
		assertEquals(adtime, prefs().getLong("adtime", 0));
	}

	@Test
	public void adModeBitsAndClickIntervalChooseTheBanners() throws Exception {
		// 29 minutes ago lies inside the 30-minute interval set in FLAGS, so the ADMOB banner is
		// passed over. 31 minutes ago lies outside it, so the banner shows again.
		prefs().edit().putLong("adtime", System.currentTimeMillis() - 29 * MINUTE).commit();
		open(FLAGS, "a");
		assertEquals(ZUCKS, banners());

		prefs().edit().putLong("adtime", System.currentTimeMillis() - 31 * MINUTE).commit();
		open(FLAGS, "b");
		assertEquals(ADMOB, banners());

		// bits 1 and 2 are no-ad slots; a disabled ad gives the no-ad slot alone
		open("0,1,6,1,0,0,0,0,0,1,1", "c");
		assertEquals("", banners());
		open("1,1,9,1,0,0,0,0,0,1,1", "d");
		assertEquals("", banners());
	}

	@Test
	public void forcedBannerShowsWhileEventRunsForItsTime() throws Exception {
		// Flags with a forced banner set: the ADMOB banner must appear as soon as the event
		// starts.
		open("0,1,9,1,0,1,5,0,0,1,1", "a");
		bridge.eventStarted();
		assertEquals(ADMOB, banners());
		// After 5 seconds of looper time, the rotation is back at ZUCKS.
		idleFor(5);
		assertEquals(ZUCKS, banners());
	}

	private void reward() {
		main.findViewById(R.id.btn_reward_ad_confirm).performClick();
		// Picks the first entry of the selection dialog that the confirm button opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void rewardVideoAddsTimeHidesAfterTwoAndResetsOnStop() throws Exception {
		// Ad type 2 selects the reward mode: the reward button shows instead of the banners.
		open("0,1,0,2,0,0,0,0,0,1,1", "a");
		assertTrue(shown(R.id.reward_ad_container));
		assertFalse(shown(R.id.ad_container));

		reward();
		// Each reward raises the time sent to the page by 240: 240 after the first and 480 after
		// the second, after which the button hides.
		assertEquals("javascript:setTimeRemain(240)", lastUrl());
		assertEquals("稼働時間が４時間延長されました！！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Closes the result message before the second reward.
		click(AlertDialog.BUTTON_POSITIVE);
		reward();
		assertEquals("javascript:setTimeRemain(480)", lastUrl());
		assertFalse(shown(R.id.reward_ad_container));

		bridge.eventStopped();
		// Stopping the event sets the time back to 20, both on the page and in Shared, and brings
		// the button back.
		assertEquals("javascript:setTimeRemain(20)", lastUrl());
		assertEquals(20, shared.getTimeRemain());
		assertTrue(shown(R.id.reward_ad_container));

		// any type but 1 is the reward mode
		open("0,1,0,3,0,0,0,0,0,1,1", "b");
		// After a stop, the button shows again in this mode too.
		bridge.eventStopped();
		assertTrue(shown(R.id.reward_ad_container));
	}
}
