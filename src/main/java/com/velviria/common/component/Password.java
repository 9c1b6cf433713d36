/*
 * Keypad lock screen. Digit buttons append to a buffer shown in an EditText, and the entry is
 * accepted either when OK is pressed or as soon as the typed text matches, checked by a
 * TextWatcher on every change. The stored password is read from preferences under "password",
 * defaulting to EncryptMD5.setMD5("1234"). Input is hashed and compared with it, and a stored
 * value that is not 32 hex characters is also compared as plain text. On success, Redirect records
 * in the application object that validation passed and then finishes, which the protected base
 * activities read in onStart.
 */
package com.velviria.common.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.ad.ADModel;
import com.mm.security.androidhider.R;
import com.velviria.common.utils.Constant;
import com.velviria.common.utils.EncryptMD5;
import com.velviria.common.utils.Setting;

public class Password extends Activity implements View.OnClickListener {
	/**
	 * Index i holds the id of the button for digit i.
	 */
	private static final int[] BUTTONS = { R.id.digit0, R.id.digit1,
			R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6,
			R.id.digit7, R.id.digit8, R.id.digit9 }; // 0到9的ID
	private StringBuilder sb;
	private EditText userpass; // 显示的文本
	/**
	 * Replaced in onCreate by the value from preferences.
	 */
	private String password = "813c8b9e66b904d2c1be80ff5c2d2785"; // 默认密码:1234
	private Button clear, ok;
	private EncryptMD5 emd5;
	private RadioGroup timeSelected = null;
	private TextView tips;
	private String s_tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);

		sb = new StringBuilder();
		findview();

		// All ten digit buttons share this activity's onClick, which appends the button's text.
		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setOnClickListener(this);
		}

		password = new Setting(this).getSharedPreferences().getString(
				"password", EncryptMD5.setMD5("1234"));

		s_tips = new Setting(this).getSharedPreferences().getString("hint",
				this.getString(R.string.setting_hint_defaultvalue));
		tips.setText(s_tips);
		clear.setOnClickListener(this);
		ok.setOnClickListener(this);
		LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
		ADModel adModel = new ADModel();
		adModel.ShowAD(this, adView, ADModel.ADMOB_AD);

	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so a partly typed PIN from an earlier visit
		// is dropped.
		sb = new StringBuilder();
		userpass.setText("");
		super.onStart();
	}

	public void findview() {
		userpass = (EditText) findViewById(R.id.userpass);
		// The watcher field is set at declaration, so it already exists when onCreate calls
		// findview.
		userpass.addTextChangedListener(watcher);
		clear = (Button) findViewById(R.id.clear);
		ok = (Button) findViewById(R.id.ok);
		tips = (TextView) findViewById(R.id.tips);
		timeSelected = (RadioGroup) findViewById(R.id.time_selected);
		// The radio group is hidden, but the clear button still calls clearCheck on it.
		timeSelected.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		// 判断是否是确定按钮
		if (v.getId() == R.id.ok) {
			String str = userpass.getText().toString();
			String password_temp = EncryptMD5.setMD5(str);
			// 判断是否有输入密码
			if (!str.equals("") && (password_temp.equals(password) || matchesPlainPassword(str))) {
				Redirect(str);
			} else {
				sb = new StringBuilder();
				userpass.setText("");
				// 提示密码输入错误
				Toast.makeText(this, R.string.incorrect_tips,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.clear) {
			sb = new StringBuilder();
			userpass.setText("");
			timeSelected.clearCheck();
		} else {
			// Any other clicked view is treated as a digit button. For example, pressing 1, 2 and
			// 3 gives the buffer "123". Setting the text fires the watcher, which may accept the
			// entry before OK is pressed.
			String addstr = ((TextView) v).getText().toString();
			sb.append(addstr);
			userpass.setText(sb);
		}
	}

	/**
	 * Allows a direct text comparison only when the stored value is non-null and is not exactly 32
	 * hex characters, that is, not shaped like an MD5 digest.
	 */
	private boolean matchesPlainPassword(String input) {
		return password != null && !password.matches("[0-9a-fA-F]{32}")
				&& input.equals(password);
	}

	private void Redirect(String str) {
		
		// Input equal to the stored value as written means the value was kept in plain text. It is
		// replaced with its MD5 so that later checks go through the hash path.
		if (str.equals(password)) {
			new Setting(this).getEditor().putString("password",EncryptMD5.setMD5(this.password)).commit();
		}
		sb = new StringBuilder();
		userpass.setText("");

		((BaseContextValues) getApplication()).setOnStartFrom(Constant.ON_START_FROM_VALIDATE);
		finish();
	}

	private TextWatcher watcher = new TextWatcher() { 

		@Override
		public void afterTextChanged(Editable str) {
			String temp = str.toString();
			String password_temp = EncryptMD5.setMD5(temp);
			if (temp != "") {
				if (password_temp.equals(password) || matchesPlainPassword(temp)) {
					Redirect(temp);
					return;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the home screen and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}
		return super.onKeyDown(keyCode,event);
	}
}
