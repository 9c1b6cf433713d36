/*
 * Drives the main screen through the same steps a user takes, with AppHost launching the app and
 * entering the default password. The tests cover the root shell that entry starts, the two tabs
 * and the swipes between them, the popup menu, and the exit dialog. Some tests swap the su binary
 * to check the alerts shown without root. Each test ends the shell singleton so the next one
 * starts fresh.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.ads.AdView;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.mm.security.androidhider.core.ApplicationHider;
import com.velviria.common.component.Password;
import com.velviria.common.component.Setting;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AppHiderActivityTest {

	/**
	 * ShellExecutor is a process-wide singleton; without this a su shell opened in one test would
	 * carry into the next.
	 */
	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	/**
	 * The message of the most recent alert, which is how the tests tell the failure texts apart.
	 */
	private static String alertMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void entryStartsTheRootShellBehindTheWaitingDialog() {
		AppHost.launchAndEnter();
		// The first dialog shown is the waiting dialog; launchAndEnter has already waited until it
		// closed.
		Dialog waiting = ShadowDialog.getShownDialogs().get(0);
		assertFalse(waiting.isShowing());
		assertTrue(ShellExecutor.getInstance().isRootMode());
	}

	@Test
	public void entryWithoutSuAlertsNotAvailable() throws Exception {
		// A null script removes su entirely, so starting the shell finds no process to run.
		AppHost.withSu(null, () -> {
			AppHiderActivity main = AppHost.launchAndEnter().get();
			assertEquals(main.getString(R.string.failure_su_process_not_available), alertMessage());
			assertFalse(ShellExecutor.getInstance().isRootMode());
		});
	}

	@Test
	public void entryWithRefusingSuAlertsFailure() throws Exception {
		// This su prints a password prompt and then swallows all input without ever granting root,
		// which the app reports as a failure rather than as missing su.
		AppHost.withSu("#!/bin/sh\necho Password:\ncat > /dev/null\n", () -> {
			AppHiderActivity main = AppHost.launchAndEnter().get();
			assertEquals(main.getString(R.string.failure_su_process_failure), alertMessage());
			assertFalse(ShellExecutor.getInstance().isRootMode());
		});
	}

	/**
	 * Down, a move to the midpoint and up, 10 ms apart, at a fixed y of 100; only the horizontal
	 * direction matters to the tab switch.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tabsSwitchByTitleAndSwipe() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		LinearLayout tabs = (LinearLayout) main.findViewById(android.R.id.tabs);
		ViewAnimator content = (ViewAnimator) main.findViewById(android.R.id.tabcontent);
		assertEquals(main.getString(R.string.hide_application), ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(main.getString(R.string.appList), ((TextView) tabs.getChildAt(1)).getText().toString());
		HidedApplicationActivity hidden = AppHost.tab(main, 0);
		assertSame(main, hidden.getParent());
		// The second tab's activity is created only when first shown, so before the click the
		// manager has none under id "1".
		assertNull(AppHost.tab(main, 1));

		tabs.getChildAt(1).performClick();
		HideApplicationActivity list = AppHost.tab(main, 1);
		assertEquals(1, content.getDisplayedChild());
		assertNotNull(main.findViewById(android.R.id.selectedIcon).getAnimation());

		View grid = hidden.findViewById(R.id.applicationGridView);
		Object before = ((android.widget.GridView) grid).getAdapter();
		// A swipe to the right, from 100 to 400, goes back to tab 0; the swipe at 477 from 400 to
		// 100 goes forward to tab 1.
		swipe(list.findViewById(R.id.applicationListView), 100, 400);
		assertEquals(0, content.getDisplayedChild());
		// the shown tab's onDisplayed rebuilt its grid
		assertNotSame(before, ((android.widget.GridView) grid).getAdapter());
		swipe(grid, 400, 100);
		assertEquals(1, content.getDisplayedChild());
	}

	@Test
	public void menuOpensSettingsAndFeedbackMail() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		LinearLayout rows = AppHost.openMenu(main);
		assertEquals(main.getString(R.string.setting), ((TextView) rows.getChildAt(0)).getText().toString());
		rows.getChildAt(0).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(Setting.class.getName(), setting.getComponent().getClassName());

		// Each tap closes the menu, so it is opened again to reach row 1, Feedback.
		AppHost.openMenu(main).getChildAt(1).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body is built from "label:value" lines ending in CRLF; the name line carries
		// the "--Single" suffix and the version line "1.0".
		assertTrue(body, body.contains(main.getString(R.string.feedback_name) + ":"
				+ main.getString(R.string.app_name) + "--Single\r\n"));
		assertTrue(body, body.contains(main.getString(R.string.feedback_version) + ":1.0\r\n"));
		assertTrue(body, body.contains(main.getString(R.string.feedback_channel) + ":0\r\n"));
		assertTrue(body, body.contains(main.getString(R.string.feedback_phone_type) + ":" + android.os.Build.MODEL));
		assertTrue(body, body.contains(main.getString(R.string.feedback_android_version) + ":" + android.os.Build.VERSION.RELEASE));
	}

	@Test
	public void feedbackWithoutMailAppToasts() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		// With activity checking on, startActivity throws when nothing can handle the mail intent,
		// which the app answers with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppHost.openMenu(main).getChildAt(1).performClick();
		assertEquals(main.getString(R.string.email_application_not_found), ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog exitDialog(AppHiderActivity main) {
		main.findViewById(R.id.titleBackBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void exitClosesOpenedAppsAndEndsTheShell() {
		// The app must be installed so that pm can change its state; insertHidden then adds its
		// row, and openApp sets that row to opened.
		AppHost.installApp("com.example.notes", "com.example.notes.Main", "Notes", 0x7f020001);
		ApplicationHider hider = new ApplicationHider(RuntimeEnvironment.getApplication());
		AppHiderActivity main = AppHost.launchAndEnter().get();
		hider.openApp(new HideActivityDomain(insertHidden(hider), "com.example.notes", "com.example.notes.Main", "Notes", 0x7f020001, 1));
		assertEquals(1, hider.loadAllOpeningApp().size());
		ShellExecutor shell = ShellExecutor.getInstance();

		AlertDialog dialog = exitDialog(main);
		// Closing opened apps needs root, so this button is enabled here; the test at 548 shows it
		// disabled without root.
		assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The exit work is posted to the main looper, so it has run only after idling.
		AppHost.idle();
		assertTrue(hider.loadAllOpeningApp().isEmpty());
		assertEquals("disabled", AppHost.pmState("com.example.notes/com.example.notes.Main"));
		assertTrue(main.isFinishing());
		assertFalse(shell.isOpened());
		// After exit, getInstance builds a new executor rather than handing back the closed one.
		assertNotSame(shell, ShellExecutor.getInstance());
	}

	/**
	 * hideApp adds the row first, because openApp needs the id that the table gave it.
	 */
	private static int insertHidden(ApplicationHider hider) {
		hider.hideApp(AppHost.launcherEntry("com.example.notes"));
		return hider.loadAllHidedApp().get(0).getId();
	}

	@Test
	public void exitWithoutRootOnlyExitsDirectly() throws Exception {
		AppHost.withSu(null, () -> {
			AppHiderActivity main = AppHost.launchAndEnter().get();
			AlertDialog dialog = exitDialog(main);
			assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
			// The negative button only cancels; the neutral button at 551 quits without touching
			// any app.
			dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
			assertFalse(main.isFinishing());
			exitDialog(main).getButton(Dialog.BUTTON_NEUTRAL).performClick();
			AppHost.idle();
			assertTrue(main.isFinishing());
		});
	}

	@Test
	public void backKeyAsksToExit() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		// Key code 4 is KEYCODE_BACK.
		main.onKeyDown(4, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 4));
		assertEquals(main.getString(R.string.exit_message),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void everyScreenHoldsABanner() {
		AppHiderActivity main = AppHost.launchAndEnter().get();
		// the first tab is embedded on entry; show the second one too
		((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		for (android.app.Activity screen : new android.app.Activity[] { AppHost.tab(main, 0), AppHost.tab(main, 1) }) {
			LinearLayout adView = (LinearLayout) screen.findViewById(R.id.adView);
			assertTrue(adView.getChildAt(0) instanceof AdView);
		}
		Password password = org.robolectric.Robolectric.buildActivity(Password.class).setup().get();
		assertTrue(((LinearLayout) password.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
	}
}
