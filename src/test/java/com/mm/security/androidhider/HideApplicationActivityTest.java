/*
 * Robolectric tests for the app-list tab, where the user checks apps and hides them. Each test
 * starts with the notes and games apps installed and ends by stopping ShellExecutor's shell. The
 * checkedAppsAreDisabledStoredAndBackedUp test checks three results of a commit: the
 * package-manager state, the records read back by ApplicationHider, and its backup file. The
 * helpers find a row by package name and tap it. They turn an adapter position into a child index
 * by subtracting the first visible position. They commit through the confirmation dialog, then
 * idle the main looper.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvivia.cr.utils.Constant;
import com.mm.security.androidhider.core.ApplicationHider;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.mm.security.androidhider.ui.ApplicationListViewAdapter;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.IndexCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideApplicationActivityTest {

	@Before
	public void installApps() throws Exception {
		AppHost.installNotesAndGames();
	}

	@After
	public void endShell() {
		// exit is called statically, so a shell started in one test is ended before the next test
		// builds its own.
		ShellExecutor.exit();
	}

	/**
	 * Index 1 is the app-list tab. Idling lets the tab switch run before AppHost.tab fetches the
	 * activity shown in that tab.
	 */
	private static HideApplicationActivity appListTab(AppHiderActivity main) {
		((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		AppHost.idle();
		return AppHost.tab(main, 1);
	}

	private static int rowOf(ListView list, String packageName) {
		// A missing package throws AssertionError instead of returning -1, so the test fails at
		// the lookup rather than at a wrong row.
		for (int i = 0; i < list.getCount(); i++) {
			if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName.equals(packageName)) {
				return i;
			}
		}
		throw new AssertionError(packageName + " is not listed");
	}

	private static void tapRow(ListView list, int row) {
		// getChildAt counts only visible children. For example, row 5 with first visible row 3 is
		// child 2. The row also serves as the item id.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
	}

	private static void commit(HideApplicationActivity tab) {
		tab.findViewById(R.id.commitButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checking the message ensures the latest dialog is the commit confirmation and not some
		// other dialog.
		assertEquals(tab.getString(R.string.commit_hide_dialog_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static boolean listsMainInterface(ListView list) {
		for (int i = 0; i < list.getCount(); i++) {
			// This is true when the app's own main interface class shows up as a row.
			if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.name.equals(Constant.MAIN_INTERFACE_CLASS)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void checkedAppsAreDisabledStoredAndBackedUp() throws Exception {
		// The app is installed under the main package with the main interface class, so the next
		// assert shows the list leaves it out.
		AppHost.installApp(Constant.MAIN_APPLICATION_PACKAGE, Constant.MAIN_INTERFACE_CLASS, "Main", 0x7f020003);
		HideApplicationActivity tab = appListTab(AppHost.launchAndEnter().get());
		ListView list = (ListView) tab.findViewById(R.id.applicationListView);
		assertFalse(listsMainInterface(list));
		int notes = rowOf(list, "com.example.notes");
		tapRow(list, notes);
		IndexCheckBox box = (IndexCheckBox) list.getChildAt(notes - list.getFirstVisiblePosition()).findViewById(R.id.itemCheckBox);
		assertTrue(box.isChecked());
		int games = rowOf(list, "com.example.games");
		// Two taps on games check it and uncheck it, so only notes remains checked.
		tapRow(list, games);
		tapRow(list, games);
		ApplicationListViewAdapter before = (ApplicationListViewAdapter) list.getAdapter();
		// getChecks is indexed by adapter position, so the row numbers found above index it
		// directly.
		assertEquals(Boolean.TRUE, before.getChecks().get(notes));
		assertEquals(Boolean.FALSE, before.getChecks().get(games));

		commit(tab);
		// The success toast comes after the hide work finishes, so the test waits for it before
		// reading state.
		AppHost.waitUntil(() -> tab.getString(R.string.hide_operation_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("disabled", AppHost.pmState("com.example.notes/com.example.notes.Main"));
		// A null state means pm was never run for games.
		assertEquals(null, AppHost.pmState("com.example.games/com.example.games.Main"));
		List<HideActivityDomain> hidden = new ApplicationHider(tab).loadAllHidedApp();
		assertEquals(1, hidden.size());
		assertEquals("com.example.notes.Main", hidden.get(0).getClassName());
		assertEquals("Notes", hidden.get(0).getLabel());
		assertEquals(0x7f020001, hidden.get(0).getIconResource());
		// The stored record keeps the notes entry's label and icon resource. Status 1 is the value
		// a hidden, closed app holds.
		assertEquals(1, hidden.get(0).getStatus());
		String backup = new String(Files.readAllBytes(Paths.get(new ApplicationHider(tab).backUpFilePath)), StandardCharsets.UTF_8);
		assertTrue(backup, backup.contains("className=\"com.example.notes.Main\""));
		assertFalse(backup, backup.contains("com.example.games"));
		// the list is rebuilt with nothing checked
		assertNotSame(before, list.getAdapter());
		assertFalse(((ApplicationListViewAdapter) list.getAdapter()).getChecks().contains(true));
		// The rebuilt list must still leave out the main interface.
		assertFalse(listsMainInterface(list));
	}

	@Test
	public void aRowMadeForACheckedAppShowsItChecked() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		ApplicationListViewAdapter adapter = new ApplicationListViewAdapter(
				Arrays.asList(AppHost.launcherEntry("com.example.notes")), new ArrayList<Boolean>(Arrays.asList(true)));
		IndexCheckBox box = (IndexCheckBox) adapter.getView(0, null, list).findViewById(R.id.itemCheckBox);
		assertTrue(box.isChecked());
		// Toggling the box writes back into the adapter's checks list, so index 0 becomes false.
		box.toggle();
		assertEquals(Boolean.FALSE, adapter.getChecks().get(0));
	}

	@Test
	public void nothingCheckedToasts() {
		HideApplicationActivity tab = appListTab(AppHost.launchAndEnter().get());
		// Committing with no row tapped gives the empty-selection toast.
		commit(tab);
		assertEquals(tab.getString(R.string.operation_failure_null_select), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutRootToasts() throws Exception {
		// With a null su script no root shell is available, so the commit stops at the no-root
		// toast and disables nothing.
		AppHost.withSu(null, () -> {
			HideApplicationActivity tab = appListTab(AppHost.launchAndEnter().get());
			ListView list = (ListView) tab.findViewById(R.id.applicationListView);
			tapRow(list, rowOf(list, "com.example.notes"));
			commit(tab);
			assertEquals(tab.getString(R.string.no_root_permission), ShadowToast.getTextOfLatestToast());
			assertEquals(null, AppHost.pmState("com.example.notes/com.example.notes.Main"));
		});
	}
}
