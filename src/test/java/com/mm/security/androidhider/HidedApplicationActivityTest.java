/*
 * Robolectric tests for the hidden-apps grid tab. They cover opening and closing an app, restoring
 * it, multi-check restore, and how the grid and its dialog lay out. enterWithHiddenApps hides
 * notes and games straight through ApplicationHider, then calls onDisplayed to reload the grid. It
 * also sets the main, tab and grid fields that the helpers read, so any test using them must call
 * it first. In these tests a hidden app's status reads 1 while it is disabled and 0 while it is
 * opened. Package-manager state is read through AppHost.pmState.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.mm.security.androidhider.core.ApplicationHider;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.adapter.SimlpeSelectionListViewAdapter;
import com.velviria.common.utils.UserInterfaceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class HidedApplicationActivityTest {

	/**
	 * The component in flattened package/class form, which AppHost.pmState and
	 * ComponentName.unflattenFromString both take.
	 */
	private static final String NOTES = "com.example.notes/com.example.notes.Main";

	private AppHiderActivity main;
	private HidedApplicationActivity tab;
	private GridView grid;

	@Before
	public void installApps() throws Exception {
		AppHost.installNotesAndGames();
	}

	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	/** Enters the app and hides both apps, as the app-list tab does; the grid shows them. */
	private void enterWithHiddenApps() {
		main = AppHost.launchAndEnter().get();
		tab = AppHost.tab(main, 0);
		ApplicationHider hider = new ApplicationHider(tab);
		for (String packageName : new String[] { "com.example.notes", "com.example.games" }) {
			hider.hideApp(AppHost.launcherEntry(packageName));
		}
		// Hiding outside the tab does not refresh the grid, so onDisplayed reloads it. Idling then
		// lets the grid lay out its children.
		tab.onDisplayed();
		AppHost.idle();
		grid = (GridView) tab.findViewById(R.id.applicationGridView);
		assertEquals(2, grid.getChildCount());
	}

	private void tapApp(int position) {
		// This uses the same visible offset as iconAlpha, so a position below the first screen
		// maps to its laid-out child.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	private int iconAlpha(int position) {
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// In these tests an alpha below 255 marks an opened app, and 255 marks a closed one.
		return ((ImageView) item.findViewById(R.id.applicationIcon)).getDrawable().getAlpha();
	}

	/** Taps the app, then the row of the actions dialog. */
	private void act(int position, int row, int expectedAction) {
		tapApp(position);
		AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
		// The row text is checked before clicking, so a change in the order of actions fails here
		// instead of running a different action.
		assertEquals(tab.getString(expectedAction), ((android.widget.TextView) actions.getListView().getAdapter()
				.getView(row, null, actions.getListView())).getText().toString());
		shadowOf(actions).clickOnItem(row);
		AppHost.idle();
	}

	private int status(int position) {
		return ((HideActivityDomain) grid.getItemAtPosition(position)).getStatus();
	}

	@Test
	public void openCloseAndRestoreAnApp() {
		enterWithHiddenApps();
		assertEquals("disabled", AppHost.pmState(NOTES));

		// The first open only shows the first-run notice. Accepting it leaves notes disabled, so
		// the second open is the one that enables and launches it.
		act(0, 0, R.string.selection_open_app);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(R.string.first_run_message), shadowOf(notice).getMessage().toString());
		notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("disabled", AppHost.pmState(NOTES));

		act(0, 0, R.string.selection_open_app);
		assertEquals("enabled", AppHost.pmState(NOTES));
		assertEquals(0, status(0));
		// While open, the app has status 0 and appears in loadAllOpeningApp. Its dimmed icon marks
		// it.
		assertEquals(1, new ApplicationHider(tab).loadAllOpeningApp().size());
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.applicationIcon);
		assertTrue(icon.getDrawable().getAlpha() < 255);
		AppHost.waitUntil(() -> tab.getString(R.string.start_activity_success).equals(ShadowToast.getTextOfLatestToast()));
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NOTES, launched.getComponent().flattenToString());
		// The launch targets the notes component and sets FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With the app open, row 0 of the same dialog reads close instead of open.
		act(0, 0, R.string.selection_close_app);
		assertEquals("disabled", AppHost.pmState(NOTES));
		assertEquals(1, status(0));
		assertTrue(new ApplicationHider(tab).loadAllOpeningApp().isEmpty());

		// Row 1 is restore. It enables the app again and drops it from the grid, leaving only
		// games.
		act(0, 1, R.string.selection_restore_app);
		assertEquals(tab.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		assertEquals("enabled", AppHost.pmState(NOTES));
		assertEquals(1, grid.getCount());
		assertEquals("com.example.games", ((HideActivityDomain) grid.getItemAtPosition(0)).getPackageName());
	}

	@Test
	public void openAndCloseAnAppBelowTheFirstScreen() {
		enterWithHiddenApps();
		ApplicationHider hider = new ApplicationHider(tab);
		// Thirty more hidden apps push the last item below the first screen. setSelection then
		// scrolls to it, so the visible-offset math is exercised.
		for (int i = 0; i < 30; i++) {
			AppHost.installApp("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i, 0x7f020001);
			hider.hideApp(AppHost.launcherEntry("com.example.app" + i));
		}
		tab.onDisplayed();
		int last = grid.getCount() - 1;
		grid.setSelection(last);
		AppHost.idle();
		assertTrue(grid.getFirstVisiblePosition() > 0);
		// Setting first_run to false skips the notice, so the first open launches at once.
		tab.getSharedPreferences("settings", 0).edit().putBoolean("first_run", false).commit();

		act(last, 0, R.string.selection_open_app);
		assertTrue(iconAlpha(last) < 255);
		AppHost.waitUntil(() -> tab.getString(R.string.start_activity_success).equals(ShadowToast.getTextOfLatestToast()));
		act(last, 0, R.string.selection_close_app);
		assertEquals(255, iconAlpha(last));
		assertEquals("disabled", AppHost.pmState("com.example.app29/com.example.app29.Main"));
	}

	@Test
	public void anAppWhoseIconIsGoneStillShows() {
		enterWithHiddenApps();
		AppHost.installApp("com.example.plain", "com.example.plain.Main", "Plain", 0x7f020003);
		ResolveInfo plain = AppHost.launcherEntry("com.example.plain");
		// This icon id has no resource behind it. The item must still be laid out, with full
		// alpha.
		plain.activityInfo.icon = 0x7f0200ff;
		new ApplicationHider(tab).hideApp(plain);
		tab.onDisplayed();
		AppHost.idle();
		assertEquals(3, grid.getChildCount());
		assertEquals(255, iconAlpha(2));
	}

	@Test
	public void aSelectionDialogWithAMessageStillListsItsRows() {
		// The selection dialog is built with a message (R.string.alert). Its list must still be
		// shown.
		SimlpeSelectionListViewAdapter adapter = new SimlpeSelectionListViewAdapter(HidedApplicationActivity.APPLICATION_OPEN_SELECTION);
		adapter.setLayoutItemId(R.layout.simple_dialog_selection_item);
		adapter.setTextId(R.id.text);
		AlertDialog dialog = UserInterfaceUtils.getSimpleSelectionDialog(AppHost.launch().get(), R.string.actions,
				R.string.alert, adapter, null);
		dialog.show();
		assertTrue(dialog.getListView().isShown());
	}

	@Test
	public void launchThatNeverResolvesToastsFailure() {
		enterWithHiddenApps();
		tab.getSharedPreferences("settings", 0).edit().putBoolean("first_run", false).commit();
		// checkActivities(true) makes an unresolvable start fail. The notes component is disabled
		// in the package manager, so the open cannot launch it and the failure toast is expected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tab.getPackageManager().setComponentEnabledSetting(android.content.ComponentName.unflattenFromString(NOTES),
				android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		act(0, 0, R.string.selection_open_app);
		AppHost.waitUntil(() -> tab.getString(R.string.start_activity_failure).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void multiCheckRestoresTheCheckedApps() {
		enterWithHiddenApps();
		Button mode = (Button) tab.findViewById(R.id.modeButton);
		Button restore = (Button) tab.findViewById(R.id.selectCommit);
		// The mode button names the mode it switches to. Restore stays disabled in single-check
		// mode.
		assertEquals(tab.getString(R.string.muti_check_mode), mode.getText().toString());
		assertFalse(restore.isEnabled());
		mode.performClick();
		assertEquals(tab.getString(R.string.single_check_mode), mode.getText().toString());
		assertTrue(restore.isEnabled());

		// In multi-check mode a tap checks position 1 (games) instead of opening the actions
		// dialog.
		tapApp(1);
		restore.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The operation_success toast marks the end of the restore, so the state checks below wait
		// for it.
		AppHost.waitUntil(() -> tab.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("enabled", AppHost.pmState("com.example.games/com.example.games.Main"));
		assertEquals("disabled", AppHost.pmState(NOTES));
		assertEquals(1, grid.getCount());
		assertEquals("com.example.notes", ((HideActivityDomain) grid.getItemAtPosition(0)).getPackageName());

		mode.performClick();
		// Going back to single-check mode disables restore again.
		assertFalse(restore.isEnabled());
	}

	@Test
	public void restoreWithNothingCheckedToasts() {
		enterWithHiddenApps();
		tab.findViewById(R.id.modeButton).performClick();
		// Restore is pressed in multi-check mode with nothing checked. Confirming gives the
		// empty-selection toast.
		tab.findViewById(R.id.selectCommit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(tab.getString(R.string.operation_failure_null_select), ShadowToast.getTextOfLatestToast());
	}
}
