/*
 * Robolectric tests of the login screen and AccountManager together. A login stores the account
 * and opens the main screen for it. A repeated login id replaces the password instead of adding a
 * row, and an empty field stores nothing.
 */
package net.brarofen.tteventmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestBase {
	private List<Account> stored() {
		return new AccountManager(RuntimeEnvironment.getApplication()).getAccountList();
	}

	@Test
	public void loginStoresAccountAndOpensMainScreenForIt() {
		Shared shared = (Shared) RuntimeEnvironment.getApplication();
		Intent intent = login("a@b", "pw");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The login id also becomes the account name.
		assertEquals("a@b", shared.getMy().getAccount().getName());

		login("c", "pw2");
		login("a@b", "new");
		// Three logins with two distinct ids leave two rows and two My objects, and the current
		// one carries the newest password.
		assertEquals(2, stored().size());
		assertEquals(2, shared.getMyList().size());
		assertEquals("new", shared.getMy().getAccount().getPwd());
		// getMy returns one of the list's own objects, not a separate one.
		assertTrue(shared.getMyList().contains(shared.getMy()));
	}

	@Test
	public void emptyFieldGivesMessageAndStoresNothing() {
		// null: no activity was started.
		assertNull(login("", "pw"));
		assertNull(login("a", ""));
		assertEquals("ログインIDとパスワードを入力してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, stored().size());
		// With no login done, a main screen started directly finishes at once.
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
	}
}
