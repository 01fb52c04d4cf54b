/*
 * Robolectric tests for the settings screen. Accounts are made with login from the base class, and
 * the activity is built by openSettings. Values are changed either through a preference's change
 * listener (choose) or by moving a SeekBarPreference's bar (slide). The checks read the summaries
 * and the account's comma-separated event parameter string, both as persisted through a fresh
 * AccountManager and as held by the application's current account. The default SharedPreferences
 * are checked for settings kept outside that string.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import java.util.List;

import net.brarofen.lib.android.SeekBarPreference;
import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PreferenceActivityTest extends AppTestBase {
	private PreferenceActivity settings;

	private PreferenceActivity openSettings() {
		settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		return settings;
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	/** Chooses a value as the preference's own dialog does. */
	private static void choose(Preference pref, Object value) {
		// As with the platform's dialogs, the value is applied only if the listener accepts it.
		// Only list and check box preferences are handled; any other type fails the cast.
		if(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			if(pref instanceof ListPreference)
				((ListPreference) pref).setValue((String) value);
			else
				((CheckBoxPreference) pref).setChecked((Boolean) value);
		}
	}

	/** Moves a seek bar preference's bar and lets go of it. */
	private void slide(String key, int value) {
		SeekBarPreference pref = (SeekBarPreference) settings.findPreference(key);
		// getView with no view to reuse builds the preference's row, whose progress view is the
		// bar.
		SeekBar bar = (SeekBar) pref.getView(null, settings.getListView()).findViewById(android.R.id.progress);
		bar.setProgress(value);
		// setProgress alone does not call onStopTrackingTouch, so the release is played out here.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private List<Account> stored() {
		// A new manager on each call reads the accounts as stored, not as held in memory.
		return new AccountManager(RuntimeEnvironment.getApplication()).getAccountList();
	}

	@Test
	public void settingsShowTheAccountsFieldsAndSaveEachChange() throws Exception {
		login("a", "pw");
		login("b", "pw");
		openSettings();
		assertEquals("ダンジョン1", summary("target_dangeon"));
		assertEquals("回復するまで待つ", summary("action_stamina_raid"));
		assertEquals("実行する", summary("phantomTheaf"));
		assertEquals("行動力不足になったら10分間待機します。", summary("action_stamina_wait"));

		choose(settings.findPreference("target_dangeon"), "3");
		choose(settings.findPreference("raid_rescue_accept"), "1");
		slide("action_stamina_wait", 30);
		assertEquals("ダンジョン3", summary("target_dangeon"));
		assertEquals("行動力不足になったら30分間待機します。", summary("action_stamina_wait"));
		String saved = "3,1,1,30,0,0,0,0,1,0,0,0,1,2,0,0,0,,,,,,,0,1,0";
		// The second stored account is the one edited, and the in-memory current account holds the
		// same string.
		assertEquals(saved, stored().get(1).getEventParameter_growth40());
		assertEquals(saved, ((Shared) RuntimeEnvironment.getApplication()).getMy().getAccount().getEventParameter_growth40());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		choose(settings.findPreference("enable_account_ratation"), true);
		slide("account_rotation_interval", 5);
		assertTrue(sp.getBoolean("enable_account_ratation", false));
		assertEquals(5, sp.getInt("account_rotation_interval", 1));
		assertEquals("アカウント巡回機能は有効です。", summary("enable_account_ratation"));
		assertEquals("5分待機後、アカウントを切り替えます。", summary("account_rotation_interval"));
		assertEquals("3分待機後、アカウント巡回を再開します。", summary("account_rotation_interval2"));
		// The rotation settings go to the default preferences and leave the account's string as it
		// was.
		assertEquals(saved, stored().get(1).getEventParameter_growth40());

		settings.findViewById(R.id.btn_copy_setting).performClick();
		// Copying waits for the confirm dialog: the first account keeps the default until the
		// positive button is clicked.
		assertEquals(AccountManager.DEFAULT_EVENT_PARAMETER, stored().get(0).getEventParameter_growth40());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(saved, stored().get(0).getEventParameter_growth40());
	}

	@Test
	public void shortOrBadFieldsArePaddedAndDefaulted() throws Exception {
		login("a", "pw");
		Account account = ((Shared) RuntimeEnvironment.getApplication()).getMy().getAccount();
		account.setEventParameter_growth40("2,2,1,5,1,0,1,1,0,1");
		openSettings();
		// 1-based: "2" is the second entry; 0-based: "1" is the second entry
		assertEquals("ダンジョン2", summary("target_dangeon"));
		assertEquals("回復するまで待つ", summary("action_hp"));
		assertEquals("回復アイテムを使う", summary("action_hp_raid"));
		assertEquals("実行する", summary("gacha_exec"));
		assertEquals("実行しない", summary("powerup"));
		assertEquals("試しません。", summary("hakase_exp_per"));
		choose(settings.findPreference("deathmatch"), "1");
		// A ten-field string is padded to the full width with defaults once any field is saved.
		assertTrue(account.getEventParameter_growth40(), account.getEventParameter_growth40().startsWith("2,2,1,5,1,0,1,1,0,1,0,1,1,2,0,0,0,,,,,,,0,1,0,"));

		account.setEventParameter_growth40("1,1,1,10,0,0,0,0,0,0,0,0,1,2,0,0,0,,,,,,,7,x,40");
		openSettings();
		assertEquals("実行しない", summary("kajiya"));
		assertEquals("実行する", summary("phantomTheaf"));
		// The odd values 7 and x still give summaries, and 40 appears in the text.
		assertEquals("EXPが40以下の場合に試します。", summary("hakase_exp_per"));

		// fields missing from an older string get their defaults
		account.setEventParameter_growth40("1,1,1,10,0,0,0,0,0,0,0,0");
		openSettings();
		assertEquals("回復アイテムを使う", summary("action_hp_raid"));
		account.setEventParameter_growth40("1,1,1,10,0,0,0,0,0,0,0,0,1,2,0,0,0,,,,,,,0");
		openSettings();
		assertEquals("実行する", summary("phantomTheaf"));
		assertEquals("試しません。", summary("hakase_exp_per"));
	}

	@Test
	public void settingsCloseWithoutAccount() {
		// Without a stored account the screen finishes as soon as it is set up.
		assertTrue(openSettings().isFinishing());
	}
}
