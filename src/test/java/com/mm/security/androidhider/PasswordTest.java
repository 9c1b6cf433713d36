/*
 * Robolectric tests for the Password screen. The default password 1234 lets the user in, and a
 * wrong entry toasts and clears the field. A stored MD5 hash replaces the default, and a plain
 * stored value is accepted once and then rewritten as its hash. Back goes to the home screen. The
 * password is kept in the "i_setting" preferences under the "password" key.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.common.component.BaseContextValues;
import com.velviria.common.component.Password;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.utils.EncryptMD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	private Password openPassword() {
		// Launching the app opens the password screen, and AppHost.passwordScreen returns its
		// controller.
		return AppHost.passwordScreen(AppHost.launch().get()).get();
	}

	private static void storePassword(String stored) {
		// commit writes synchronously, so the value is stored before the screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("i_setting", Context.MODE_PRIVATE)
				.edit().putString("password", stored).commit();
	}

	@Test
	public void defaultPasswordLetsTheUserIn() {
		Password password = openPassword();
		assertEquals(password.getString(R.string.setting_hint_defaultvalue),
				((TextView) password.findViewById(R.id.tips)).getText().toString());
		// Typing the correct four digits is enough to finish the screen, without pressing ok.
		AppHost.type(password, "1234");
		assertTrue(password.isFinishing());
		// A successful entry sets the application's start origin to 1.
		assertEquals(1, ((BaseContextValues) password.getApplication()).getOnStartFrom());
	}

	@Test
	public void wrongPasswordToastsAndClearsAndClearEmpties() {
		Password password = openPassword();
		EditText field = (EditText) password.findViewById(R.id.userpass);
		AppHost.type(password, "99");
		assertEquals("99", field.getText().toString());
		password.findViewById(R.id.ok).performClick();
		assertEquals(password.getString(R.string.incorrect_tips), ShadowToast.getTextOfLatestToast());
		// A wrong entry clears the field after the toast.
		assertEquals("", field.getText().toString());
		AppHost.type(password, "12");
		password.findViewById(R.id.clear).performClick();
		assertEquals("", field.getText().toString());
		AppHost.type(password, "34");
		// After clear, "34" alone is not the password, so the screen stays open.
		assertFalse(password.isFinishing());
	}

	@Test
	public void storedHashReplacesTheDefault() {
		storePassword(EncryptMD5.setMD5("5678"));
		Password password = openPassword();
		AppHost.type(password, "1234");
		// Once a hash is stored, the default 1234 no longer works.
		assertFalse(password.isFinishing());
		password.findViewById(R.id.clear).performClick();
		AppHost.type(password, "5678");
		assertTrue(password.isFinishing());
	}

	@Test
	public void plainStoredPasswordLetsInAndIsStoredAsMd5() {
		storePassword("42");
		Password password = openPassword();
		AppHost.type(password, "42");
		assertTrue(password.isFinishing());
		// After a plain value matches, it is stored again as its MD5 hash.
		assertEquals(EncryptMD5.setMD5("42"), RuntimeEnvironment.getApplication()
				.getSharedPreferences("i_setting", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void backGoesToTheHomeScreen() {
		Password password = openPassword();
		// Back starts a MAIN intent in the HOME category instead of returning into the app.
		password.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(password).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
