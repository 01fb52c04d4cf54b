/*
 * Wraps one SQLite table of accounts. addAccount stores or refreshes a login, updateAccount writes
 * back a changed Account, and getAccountList reads every row as Account objects. Each method opens
 * the database through the helper and closes it before returning, so no connection is held between
 * calls.
 */
package net.brarofen.lib.tantora.engine.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the accounts in SQLite, one row per login id.
 */
public class AccountManager extends SQLiteOpenHelper {
	/**
	 * A new account's event parameters: every field that the settings screen reads has a value,
	 * and fields 17 to 22 are filled in when the event starts.
	 */
	public static final String DEFAULT_EVENT_PARAMETER = "1,1,1,10,0,0,0,0,0,0,0,0,1,2,0,0,0,,,,,,,0,1,0";

	public AccountManager(Context context) {
		// File name and schema version 1; onCreate runs only when the file does not exist yet.
		super(context, "account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uid is the primary key, so there is at most one row per login id.
		db.execSQL("CREATE TABLE account (uid TEXT PRIMARY KEY, name TEXT, email TEXT, pwd TEXT, event_parameter_growth40 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores a login: a known login id gets the new password and keeps its settings, a new one is
	 * added with the default event parameters. The login id is also the uid and the name.
	 */
	public void addAccount(String loginId, String pwd) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pwd", pwd);
		// update returns the number of rows changed. 0 means the id is new, and the same values
		// object, which already holds pwd, is filled out for the insert. Example: a second login
		// with id a@b changes only pwd and leaves the name, email and event parameters alone.
		if(db.update("account", values, "uid = ?", new String[] {loginId}) == 0) {
			values.put("uid", loginId);
			values.put("name", loginId);
			// email is set to the login id as well.
			values.put("email", loginId);
			values.put("event_parameter_growth40", DEFAULT_EVENT_PARAMETER);
			db.insert("account", null, values);
		}
		close();
	}

	public void updateAccount(Account account) {
		ContentValues values = new ContentValues();
		values.put("name", account.getName());
		values.put("email", account.getEmail());
		values.put("pwd", account.getPwd());
		values.put("event_parameter_growth40", account.getEventParameter_growth40());
		// Rows are matched by uid, which this method never changes; an Account with an unknown uid
		// updates nothing.
		getWritableDatabase().update("account", values, "uid = ?", new String[] {account.getUid()});
		close();
	}

	/**
	 * @return the accounts in the order they were added
	 */
	public List<Account> getAccountList() {
		List<Account> list = new ArrayList<Account>();
		// rowid follows insert order and update leaves it alone, so a repeated login keeps its
		// place in the list.
		Cursor c = getReadableDatabase().rawQuery("SELECT uid, name, email, pwd, event_parameter_growth40 FROM account ORDER BY rowid", null);
		while(c.moveToNext()) {
			list.add(new Account(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		close();
		return list;
	}
}
