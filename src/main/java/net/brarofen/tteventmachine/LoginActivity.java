/*
 * The launcher screen. One button reads the login id and password, rejects empty fields with a
 * message, stores the account and opens the main screen for it.
 */
package net.brarofen.tteventmachine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.tantora.engine.core.AccountManager;

/**
 * The start: stores a game account and opens the main screen for it. Closing the main screen
 * comes back here, so that further accounts can be added.
 */
public class LoginActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final EditText loginId = (EditText) findViewById(R.id.login_id);
		final EditText password = (EditText) findViewById(R.id.password);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String id = loginId.getText().toString();
				String pwd = password.getText().toString();
				// Both fields must be non-empty; otherwise nothing is stored and no screen opens.
				if(TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)) {
					DialogUtil.showMessageDialog("ログインIDとパスワードを入力してください。", null, LoginActivity.this);
					return;
				}

				// Stored before loadMyList, so that the reload reads the new row and can make it
				// the current account.
				new AccountManager(LoginActivity.this).addAccount(id, pwd);
				((Shared) getApplication()).loadMyList(id);
				// This activity is not finished, so the back stack returns here when the main
				// screen closes.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			}
		});
	}
}
