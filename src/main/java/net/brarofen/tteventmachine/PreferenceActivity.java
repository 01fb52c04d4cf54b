/*
 * Shows the event automation settings for one account and keeps them in sync with a single
 * comma-separated parameter string stored on that account. onCreate reads the string from the
 * current account, splits it into the param list, pads short strings and fills defaults, then runs
 * one setup method per preference. Each setup shows the stored value as the selection and summary;
 * on change it writes the chosen value into its slot and calls saveParam, which rejoins the list
 * and updates the account right away. The rotation and screen-on settings live only in the default
 * SharedPreferences and just refresh their summaries. A confirm button copies the current
 * account's string to every account in the application's list.
 */
package net.brarofen.tteventmachine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.android.SeekBarPreference;
import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;
import net.brarofen.lib.tantora.engine.core.My;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns off lint's NewApi check for the whole class, so calls above the minimum API level are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class PreferenceActivity extends SherlockPreferenceActivity {
	private My my = null;
	/**
	 * Holds the fields of the account's parameter string in order. Each constant below is an index
	 * into this list, and saveParam rejoins the whole list, so slot order and count must be kept.
	 */
	private List<String> param = new ArrayList<String>();

	//イベントパラメータ内の各設定値の位置
	final static int TARGET_DANGEON = 0;
	final static int STAMINA_HP = 1;
	final static int STAMINA_ATTACK = 2;
	final static int STAMINA_WAIT = 3;
	final static int NORMAL_GACHA_EXEC = 4;
	/**
	 * Index 5 and indexes 17 to 22 have no constant here, but they are still kept and written back
	 * unchanged, because saveParam joins every slot.
	 */
	final static int EXEC_PORIS = 6;
	final static int EXEC_KYOJYU = 7;
	final static int EXEC_KYOJYU_ACCEPT = 8;
	final static int EXEC_PRIZE = 9;
	final static int EXEC_POWERUP = 10;
	final static int EXEC_DEATHMATCH = 11;
	final static int STAMINA_HP_RAID = 12;
	final static int STAMINA_RP = 13;
	final static int TOWN_EVNT_GACHA = 14;
	final static int TOWN_EVNT_GACHA_SILVER = 15;
	final static int TOWN_EVNT_GACHA_BRONZE = 16;
	final static int EVENT_VS_KAJIYA = 23;
	final static int EVENT_TOWN_SILVER = 24;
	final static int EXEC_RESEARCH = 25;

	/**
	 * Default SharedPreferences, read only by the rotation and screen-on setups to pick their
	 * first summaries. Those settings are not part of param.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This layout holds the copy button, so it must be set before findViewById looks up
		// btn_copy_setting below.
		setContentView(R.layout.preference_container);
		addPreferencesFromResource(R.xml.preference);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		//アプリケーションからマイデータを取得する
		final Shared shared = (Shared)getApplication();
		// With no current account the screen closes and the else branch is skipped, so the setup
		// methods and saveParam can rely on the account being set.
		my = shared.getMy();
		if(my == null) {
			finish();
		} else {

			//アカウントから設定値を取得する
			String[] args = my.getAccount().getEventParameter_growth40().split(",", -1);
			// Strings with fewer than 26 fields get padding with empty fields. Split with limit -1
			// keeps trailing empty fields, so those empty slots survive as list entries that the
			// default checks below can fill.
			if(args.length < 26) {

				//パラメータの設定途中の場合は、足りないところを設定する
				StringBuilder builder = new StringBuilder(my.getAccount().getEventParameter_growth40());
				// Adds 29 empty fields. An empty stored string becomes 30 fields and a 10-field
				// string becomes 39, so every index up to 25 exists. The next save writes the
				// padded length back, so later loads skip this branch.
				builder.append(",,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
				args = builder.toString().split(",", -1);
			}
			for(String arg : args) {
				// Copies into the ArrayList so single slots can be replaced with set and the list
				// can be rejoined later.
				param.add(arg);
			}

			/**
			 * ここでデフォルト値を設定する。
			 */
			if(TextUtils.isEmpty(param.get(EXEC_PRIZE))){
				// These defaults must be in place before the setup calls, which parse their slots
				// with parseInt or Integer.valueOf; an empty slot would throw
				// NumberFormatException there.
				param.set(EXEC_PRIZE, "0");
			}
			if(TextUtils.isEmpty(param.get(EXEC_POWERUP))){
				param.set(EXEC_POWERUP, "0");
			}
			if(TextUtils.isEmpty(param.get(EXEC_DEATHMATCH))){
				param.set(EXEC_DEATHMATCH, "0");
			}
			if(TextUtils.isEmpty(param.get(STAMINA_HP_RAID))) {		//レイド時のHP不足時の行動
				// These two slots are 1-based like the other action slots, so their setups
				// subtract one: the default "1" selects the first entry, and the RP default "2"
				// selects the second.
				param.set(STAMINA_HP_RAID, "1");
			}
			if(TextUtils.isEmpty(param.get(STAMINA_RP))) {			//RP不足時の行動
				param.set(STAMINA_RP, "2");
			}
			if(TextUtils.isEmpty(param.get(TOWN_EVNT_GACHA))) {
				param.set(TOWN_EVNT_GACHA, "0");
			}
			if(TextUtils.isEmpty(param.get(TOWN_EVNT_GACHA_SILVER))) {
				param.set(TOWN_EVNT_GACHA_SILVER, "0");
			}
			if(TextUtils.isEmpty(param.get(TOWN_EVNT_GACHA_BRONZE))) {
				param.set(TOWN_EVNT_GACHA_BRONZE, "0");
			}
			// Besides an empty slot, any value other than "0" or "1" is reset, because setupKajiya
			// uses the value directly as a list index; for example a stored "2" becomes "0".
			if(TextUtils.isEmpty(param.get(EVENT_VS_KAJIYA)) || !(param.get(EVENT_VS_KAJIYA).equals("0") || param.get(EVENT_VS_KAJIYA).equals("1"))){
				param.set(EVENT_VS_KAJIYA, "0");
			}
			if(TextUtils.isEmpty(param.get(EVENT_TOWN_SILVER)) || !(param.get(EVENT_TOWN_SILVER).equals("0") || param.get(EVENT_TOWN_SILVER).equals("1"))){
				// Same check as above, but here the fallback is "1", so setupPhantomTheaf selects
				// the second entry.
				param.set(EVENT_TOWN_SILVER, "1");
			}
			if(TextUtils.isEmpty(param.get(EXEC_RESEARCH))){
				param.set(EXEC_RESEARCH, "0");
			}

			// Every slot read below must already be filled. Each setup reads param once, then
			// changes only through its own listener.
			setupTargetDangeon();				//対象のダンジョン
			setupActionHp();					//HP不足時の行動
			setupActionHpRaid();				//レイド実行時のHP不足時の行動
			setupActionStamina();				//行動力不足時の行動
			setupActionRp();					//RP不足時の行動
			setupActionStaminaWait();			//行動力不足時の行動の待機時間
			setupGacha();						//ガチャ実行の有無
			setupGoldGacha();					//金のチケットガチャ実行の有無
			setupSilverGacha();					//銀のチケットガチャ実行の有無
			setupBronzeGacha();					//銅のチケットガチャ実行の有無
			setupRaid();						//ポリス行動
			setupRaidRescueRequest();			//協力要請時の行動
			setupRaidRescueAccept();			//協力要請受付時の行動
			setupPrize();						//景品交換の事前自動取得
			setupPowerup();						//強化の実行
			setupDeathmatch();					//対人戦の実行
			setupHakaseExpPer();				//素材のレベルアップ
			setupKajiya();						//イベント　闘技場
			setupPhantomTheaf();				//イベント　幻盗師の秘宝
			setupEnableAccountRotation();		//アカウント回転の有無
			setupAccountRotationInterval();		//アカウント回転機能の回転間隔
			setupAccountRotationInterval2();	//アカウント回転機能の再回転間隔
			setupKeepScreenOn();				//画面スリープの起動有無

			Button btnCopy = (Button) findViewById(R.id.btn_copy_setting);
			btnCopy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Nothing is copied unless the user confirms; only onYes does the work.
					DialogUtil.showConfirmDialog("このアカウントの設定を他のアカウントにコピーします。\nよろしいですか？", new DialogUtil.DialogCallback() {
						@Override
						public void onYes() {

							AccountManager accountMan = new AccountManager(PreferenceActivity.this);

							// Each account in the application's list gets the current account's
							// string and is saved through updateAccount. Because saveParam updates
							// that string on every change, the copy carries the latest choices.
							for(My m : shared.getMyList()) {

								Account acc = m.getAccount();
								acc.setEventParameter_growth40(my.getAccount().getEventParameter_growth40());
								accountMan.updateAccount(acc);
							}

							// Shown once after the loop finishes, not once for each account.
							DialogUtil.showMessageDialog("設定のコピーが完了しました。", null, PreferenceActivity.this);
						}
					}, PreferenceActivity.this);

				}});

		}
	}

	/**
	 * 対象のダンジョン
	 */
	private void setupTargetDangeon() {
		// The entry values of this list are 1-based: the stored value minus one is the entry
		// position.
		final ListPreference pref = (ListPreference) findPreference("target_dangeon");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				// newValue is the chosen entry value; findIndexOfValue maps it back to its
				// position so the visible label can become the summary.
				int index = pref.findIndexOfValue(sValue);
				String dangeonName = pref.getEntries()[index].toString();

				// The raw entry value, not the position, goes into the slot, which matches the
				// minus-one read below.
				param.set(TARGET_DANGEON, sValue);
				pref.setSummary(dangeonName);
				saveParam();

				// Returning true accepts the change, so the preference also stores the new value
				// under its own key.
				return true;
			}
		});

		// Example: a stored "3" gives index 2, the third entry. A value of 0, or one above the
		// entry count, gives an index outside the entries array and throws.
		int index = Integer.parseInt(param.get(TARGET_DANGEON)) - 1;
		// Selects the value from param rather than the preference's own saved value, so the screen
		// always shows this account's string.
		pref.setValueIndex(index);
		String dangeonName = pref.getEntries()[index].toString();
		pref.setSummary(dangeonName);
	}

	/**
	 * ポリス行動
	 */
	private void setupRaid() {
		final ListPreference pref = (ListPreference) findPreference("raid_exec");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_PORIS, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// This slot is 0-based: a stored "1" selects and labels the second entry, with no
		// subtraction.
		int index = Integer.parseInt(param.get(EXEC_PORIS));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 協力要請時の行動
	 */
	private void setupRaidRescueRequest() {
		final ListPreference pref = (ListPreference) findPreference("raid_rescue_request");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_KYOJYU, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Also 0-based, so the stored text must equal an entry position.
		int index = Integer.parseInt(param.get(EXEC_KYOJYU));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 協力要請受付時の行動
	 */
	private void setupRaidRescueAccept() {
		final ListPreference pref = (ListPreference) findPreference("raid_rescue_accept");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_KYOJYU_ACCEPT, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// 0-based like the request slot: the stored number is used as the entry position
		// unchanged.
		int index = Integer.parseInt(param.get(EXEC_KYOJYU_ACCEPT));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}


	/**
	 * ガチャ実行の有無
	 */
	private void setupGacha() {
		final ListPreference pref = (ListPreference) findPreference("gacha_exec");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(NORMAL_GACHA_EXEC, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// The slot value is used directly as the entry position.
		int index = Integer.parseInt(param.get(NORMAL_GACHA_EXEC));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 金のチケットガチャ実行の有無
	 */
	private void setupGoldGacha() {
		final ListPreference pref = (ListPreference) findPreference("ticketGacha_gold_exec");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(TOWN_EVNT_GACHA, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Defaulted to "0" in onCreate, so an account without this field starts on the first
		// entry.
		int index = Integer.parseInt(param.get(TOWN_EVNT_GACHA));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 銀のチケットガチャ実行の有無
	 */
	private void setupSilverGacha() {
		final ListPreference pref = (ListPreference) findPreference("ticketGacha_silver_exec");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(TOWN_EVNT_GACHA_SILVER, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Defaulted to "0" in onCreate; the value is used unchanged as the position.
		int index = Integer.parseInt(param.get(TOWN_EVNT_GACHA_SILVER));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 銅のチケットガチャ実行の有無
	 */
	private void setupBronzeGacha() {
		final ListPreference pref = (ListPreference) findPreference("ticketGacha_bronze_exec");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(TOWN_EVNT_GACHA_BRONZE, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Defaulted to "0" in onCreate, like the gold and silver slots.
		int index = Integer.parseInt(param.get(TOWN_EVNT_GACHA_BRONZE));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 景品交換の事前自動取得
	 */
	private void setupPrize() {
		final ListPreference pref = (ListPreference) findPreference("prize");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_PRIZE, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Defaulted to "0" when empty; a stored "2" would select the third entry.
		int index = Integer.parseInt(param.get(EXEC_PRIZE));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * HP不足時の行動
	 */
	private void setupActionHp() {
		final ListPreference pref = (ListPreference) findPreference("action_hp");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String actionName = pref.getEntries()[index].toString();

				param.set(STAMINA_HP, sValue);
				pref.setSummary(actionName);
				saveParam();

				return true;
			}
		});

		// 1-based like the target slot: a stored "2" selects entry index 1.
		int index = Integer.parseInt(param.get(STAMINA_HP)) - 1;
		pref.setValueIndex(index);
		String actionName = pref.getEntries()[index].toString();
		pref.setSummary(actionName);
	}

	/**
	 * レイド実行時のHP不足時の行動
	 */
	private void setupActionHpRaid() {
		final ListPreference pref = (ListPreference) findPreference("action_hp_raid");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String actionName = pref.getEntries()[index].toString();

				param.set(STAMINA_HP_RAID, sValue);
				pref.setSummary(actionName);
				saveParam();

				return true;
			}
		});

		// The default "1" set in onCreate gives index 0 here.
		int index = Integer.parseInt(param.get(STAMINA_HP_RAID)) - 1;
		pref.setValueIndex(index);
		String actionName = pref.getEntries()[index].toString();
		pref.setSummary(actionName);
	}

	/**
	 * 行動力不足時の行動
	 */
	private void setupActionStamina() {
		final ListPreference pref = (ListPreference) findPreference("action_stamina");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String actionName = pref.getEntries()[index].toString();

				param.set(STAMINA_ATTACK, sValue);
				pref.setSummary(actionName);
				saveParam();

				return true;
			}
		});

		// 1-based; a stored "1" maps to the first entry.
		int index = Integer.parseInt(param.get(STAMINA_ATTACK)) - 1;
		pref.setValueIndex(index);
		String actionName = pref.getEntries()[index].toString();
		pref.setSummary(actionName);
	}

	/**
	 * 行動力不足時の待機時間
	 */
	private void setupActionStaminaWait() {

		// Seek bar whose value is stored as decimal text in STAMINA_WAIT; there is no entry-index
		// mapping.
		final SeekBarPreference pref = (SeekBarPreference) findPreference("action_stamina_wait");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Parsed only to fill %d in the summary; the slot keeps the original text of
				// newValue.
				int wait = Integer.valueOf(newValue.toString());

				param.set(STAMINA_WAIT, newValue.toString());
				pref.setSummary(String.format("行動力不足になったら%d分間待機します。", wait));
				saveParam();

				return true;
			}
		});

		// The slot must hold a number here; Integer.valueOf throws NumberFormatException on empty
		// or non-numeric text.
		pref.setProgress(Integer.valueOf(param.get(STAMINA_WAIT)));
		pref.setSummary(String.format("行動力不足になったら%d分間待機します。", Integer.valueOf(param.get(STAMINA_WAIT))));
	}

	/**
	 * 強化の実行
	 */
	private void setupPowerup() {
		final ListPreference pref = (ListPreference) findPreference("powerup");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_POWERUP, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// 0-based; defaulted to "0" in onCreate when empty.
		int index = Integer.parseInt(param.get(EXEC_POWERUP));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * 対人戦の実行
	 */
	private void setupDeathmatch() {
		final ListPreference pref = (ListPreference) findPreference("deathmatch");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EXEC_DEATHMATCH, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// 0-based; defaulted to "0" in onCreate when empty.
		int index = Integer.parseInt(param.get(EXEC_DEATHMATCH));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}


	/**
	 * イベント　闘技場
	 */
	private void setupKajiya() {
		final ListPreference pref = (ListPreference) findPreference("kajiya");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EVENT_VS_KAJIYA, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// onCreate has already limited this slot to "0" or "1", so the index is 0 or 1.
		int index = Integer.parseInt(param.get(EVENT_VS_KAJIYA));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * イベント　幻盗師の秘宝
	 */
	private void setupPhantomTheaf() {
		final ListPreference pref = (ListPreference) findPreference("phantomTheaf");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String displayText = pref.getEntries()[index].toString();

				param.set(EVENT_TOWN_SILVER, sValue);
				pref.setSummary(displayText);
				saveParam();

				return true;
			}
		});

		// Limited to "0" or "1" in onCreate, with "1" as the fallback.
		int index = Integer.parseInt(param.get(EVENT_TOWN_SILVER));
		pref.setValueIndex(index);
		String displayText = pref.getEntries()[index].toString();
		pref.setSummary(displayText);
	}

	/**
	 * RP不足時の行動
	 */
	private void setupActionRp() {
		// The key name differs from the method name; this list writes the RP slot, not
		// STAMINA_ATTACK.
		final ListPreference pref = (ListPreference) findPreference("action_stamina_raid");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String sValue = newValue.toString();

				int index = pref.findIndexOfValue(sValue);
				String actionName = pref.getEntries()[index].toString();

				param.set(STAMINA_RP, sValue);
				pref.setSummary(actionName);
				saveParam();

				return true;
			}
		});

		// Default "2" from onCreate gives index 1, the second entry.
		int index = Integer.parseInt(param.get(STAMINA_RP)) - 1;
		pref.setValueIndex(index);
		String actionName = pref.getEntries()[index].toString();
		pref.setSummary(actionName);
	}

	/**
	 * 素材のレベルアップ
	 */
	private void setupHakaseExpPer() {
		final SeekBarPreference pref = (SeekBarPreference) findPreference("hakase_exp_per");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				int expPer = Integer.valueOf(newValue.toString());

				param.set(EXEC_RESEARCH, newValue.toString());
				// A positive value picks the threshold text with the number filled in; for example
				// 30 shows it with 30. Zero or less picks the other text, which ignores the format
				// argument.
				pref.setSummary(String.format((expPer>0?"EXPが%d以下の場合に試します。":"試しません。"), expPer));
				saveParam();

				return true;
			}
		});

		// EXEC_RESEARCH was defaulted to "0" in onCreate, so a fresh account starts at zero and
		// shows the second text.
		int expPer = Integer.valueOf(param.get(EXEC_RESEARCH));
		pref.setProgress(expPer);
		pref.setSummary(String.format((expPer>0?"EXPが%d以下の場合に試します。":"試しません。"), expPer));
	}

	/**
	 * アカウント回転の有無
	 */
	private void setupEnableAccountRotation() {
		// Not part of param: the checkbox value is saved by the preference itself, and this method
		// only keeps the summary in step.
		final CheckBoxPreference pref = (CheckBoxPreference)findPreference("enable_account_ratation");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// CheckBoxPreference passes its new state as a Boolean, which the cast expects.
				boolean bValue = (Boolean)newValue;

				if(bValue) {
					pref.setSummary("アカウント巡回機能は有効です。");
				} else {
					pref.setSummary("アカウント巡回機能は無効です。");
				}

				return true;
			}
		});

		// The first summary reads the same key from sp and falls back to false when the key was
		// never stored.
		boolean bValue = sp.getBoolean(pref.getKey(), false);
		if(bValue) {
			pref.setSummary("アカウント巡回機能は有効です。");
		} else {
			pref.setSummary("アカウント巡回機能は無効です。");
		}
	}

	/**
	 * アカウント回転機能の回転間隔
	 */
	private void setupAccountRotationInterval() {
		// Only the summary is handled here; because the listener returns true, the preference
		// stores the interval itself.
		final SeekBarPreference pref = (SeekBarPreference)findPreference("account_rotation_interval");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				int interval = Integer.valueOf(newValue.toString());
				pref.setSummary(String.format("%d分待機後、アカウントを切り替えます。", interval));

				return true;
			}
		});

		// Falls back to 1 for the summary when the key has never been stored.
		pref.setSummary(String.format("%d分待機後、アカウントを切り替えます。", sp.getInt(pref.getKey(), 1)));
	}

	/**
	 * アカウント回転機能の再回転間隔
	 */
	private void setupAccountRotationInterval2() {
		final SeekBarPreference pref = (SeekBarPreference)findPreference("account_rotation_interval2");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				int interval = Integer.valueOf(newValue.toString());
				pref.setSummary(String.format("%d分待機後、アカウント巡回を再開します。", interval));

				return true;
			}
		});

		// Falls back to 3 for the summary when the key has never been stored.
		pref.setSummary(String.format("%d分待機後、アカウント巡回を再開します。", sp.getInt(pref.getKey(), 3)));
	}

	/**
	 * 画面スリープの起動有無
	 */
	private void setupKeepScreenOn() {
		final CheckBoxPreference pref = (CheckBoxPreference)findPreference("keep_screen_on");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				boolean bValue = (Boolean)newValue;

				if(bValue) {
					pref.setSummary("イベント実行中に画面スリープを無効にします。");
				} else {
					pref.setSummary("イベント実行中に画面スリープを無効にしません。（端末設定の動作になります）");
				}

				return true;
			}
		});

		// Uses the same fallback of false as the rotation checkbox.
		boolean bValue = sp.getBoolean(pref.getKey(), false);
		if(bValue) {
			pref.setSummary("イベント実行中に画面スリープを無効にします。");
		} else {
			pref.setSummary("イベント実行中に画面スリープを無効にしません。（端末設定の動作になります）");
		}
	}

	/**
	 * パラメーターをDBに保存する。
	 */
	private void saveParam() {
		// A new AccountManager is built on each save; every preference change leads here.
		AccountManager accountMan = new AccountManager(this);
		//アカウントに設定値を登録する
		my.getAccount().setEventParameter_growth40(StringUtils.join(param, ","));
		// The account object is updated before it is saved, so the copy button reads this latest
		// string too.
		accountMan.updateAccount(my.getAccount());
	}

	private void setStringValue(String key, String value) {
		// Writes one string into the default SharedPreferences; commit saves it before returning.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
