/*
 * Robolectric tests for the Setting screen. They cover the order of checks in the change-password
 * dialog, the install link that falls back from a market URI to a browser, and the about dialog.
 * openSettings opens the screen the way the main menu does. It takes the intent that the first
 * menu item starts, drains the other started intents, and builds Setting from that intent. click
 * runs a preference's click listener directly.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.common.component.Setting;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.utils.EncryptMD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	/** Opens Settings from the main menu, as the user does. */
	private static Setting openSettings() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		// The first item of the main menu starts Settings.
		AppHost.openMenu(main).getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// This empties the queue of started intents, so later assertions see only what Setting
		// itself starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the password screen started at launch
		}
		// setup runs the activity through create, start and resume.
		Setting setting = Robolectric.buildActivity(Setting.class, intent).setup().get();
		// started from inside the app: no second password screen
		assertEquals(null, shadowOf(setting).getNextStartedActivity());
		return setting;
	}

	private static void click(Setting setting, String key) {
		Preference preference = setting.findPreference(key);
		// The listener is called directly with its own preference instead of through a click on
		// the list.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static void submit(AlertDialog dialog, String old, String fresh, String again) {
		((EditText) dialog.findViewById(R.id.edt_old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.edt_new_password)).setText(fresh);
		((EditText) dialog.findViewById(R.id.edt_re_password)).setText(again);
		// The three fields are filled and then ok is pressed, so each call tests one combination.
		dialog.findViewById(R.id.ok).performClick();
	}

	private static int color(AlertDialog dialog, int label) {
		// A red label marks the field that failed a check.
		return ((TextView) dialog.findViewById(label)).getCurrentTextColor();
	}

	@Test
	public void changePasswordToastsEachMistakeThenStoresTheMd5() {
		Setting setting = openSettings();
		click(setting, "setPassword");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		// The checks run in order: old password empty, old password wrong, new password empty,
		// confirmation empty, then mismatch. Each failure toasts and keeps the dialog open.
		submit(dialog, "", "", "");
		assertEquals(setting.getString(R.string.setting_oldpassword_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, color(dialog, R.id.text_old_password));
		submit(dialog, "9999", "", "");
		assertEquals(setting.getString(R.string.setting_oldpassword_Not), ShadowToast.getTextOfLatestToast());
		submit(dialog, "1234", "", "");
		assertEquals(setting.getString(R.string.setting_newpassword_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, color(dialog, R.id.text_new_password));
		submit(dialog, "1234", "5678", "");
		assertEquals(setting.getString(R.string.setting_secondpassword_empty), ShadowToast.getTextOfLatestToast());
		// Once the new password is filled, its label turns back to white, and the confirmation
		// label turns red.
		assertEquals(Color.WHITE, color(dialog, R.id.text_new_password));
		assertEquals(Color.RED, color(dialog, R.id.text_re_password));
		submit(dialog, "1234", "5678", "5679");
		assertEquals(setting.getString(R.string.setting_not_match), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		submit(dialog, "1234", "5678", "5678");
		assertEquals(setting.getString(R.string.setting_password_success), ShadowToast.getTextOfLatestToast());
		// Only a matching pair closes the dialog and stores the new password's MD5 hash.
		assertFalse(dialog.isShowing());
		assertEquals(EncryptMD5.setMD5("5678"), setting.getSharedPreferences("i_setting", Context.MODE_PRIVATE)
				.getString("password", null));
	}

	@Test
	public void installLinkOpensTheMarketOrElseTheBrowser() {
		Setting setting = openSettings();
		click(setting, "InstallationLock");
		// With no activity resolution enforced, the first click starts the market URI.
		assertEquals("market://details?id=com.dorvivia.g.applock",
				shadowOf(setting).getNextStartedActivity().getDataString());

		// Once resolution is enforced, the market URI has no handler. With only some browser
		// present, the fallback is an implicit http intent with no component.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		addBrowser(setting, new ComponentName("org.example.browser", "org.example.browser.Main"));
		click(setting, "InstallationLock");
		Intent anyBrowser = shadowOf(setting).getNextStartedActivity();
		assertEquals(null, anyBrowser.getComponent());
		assertTrue(anyBrowser.getDataString().startsWith("http://"));

		// When com.android.browser is present, the fallback names it explicitly.
		addBrowser(setting, new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
		click(setting, "InstallationLock");
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		assertTrue(browser.getDataString().startsWith("http://"));
	}

	private static void addBrowser(Setting setting, ComponentName browserActivity) {
		// The activity and an http VIEW filter are registered, so implicit resolution finds it.
		shadowOf(setting.getPackageManager()).addActivityIfNotPresent(browserActivity);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(setting.getPackageManager()).addIntentFilterForActivity(browserActivity, web);
	}

	@Test
	public void aboutShowsItsDialog() {
		Setting setting = openSettings();
		click(setting, "about");
		assertEquals(setting.getString(R.string.about_message),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
