/*
 * Stand-in for LoginActivity of the outside library com.ysusoft.expand, which no registry serves
 * here. A plain stand-in: no sign-in service is contacted. A name entered and confirmed counts as
 * signed in; it writes prefs "Login" (isLogin, username, unique: a vote code made at sign-in) the
 * way the settings screen reads them, then closes.
 */
package com.ysusoft.expand;

import java.util.Random;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginActivity extends Activity {
	public EditText etName;
	public Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		etName = new EditText(this);
		etName.setHint("用户名");
		layout.addView(etName);
		btnLogin = new Button(this);
		btnLogin.setText("登录");
		layout.addView(btnLogin);
		setContentView(layout);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				if (name.length() == 0) {
					etName.setError("请输入用户名");
					return;
				}
				getSharedPreferences("Login", MODE_PRIVATE).edit().putBoolean("isLogin", true)
						.putString("username", name)
						.putString("unique", String.valueOf(100000 + new Random().nextInt(900000)))
						.commit();
				finish();
			}
		});
	}
}
