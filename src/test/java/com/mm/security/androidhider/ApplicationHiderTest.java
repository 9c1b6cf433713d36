/*
 * Exercises how the hidden-app table and its XML backup file stay in step. On the very first load
 * the table is seeded from the backup, and entries whose names fail validation are skipped. Each
 * later hide, open, close or restore rewrites the backup, even when two ApplicationHider instances
 * write to it in turn. The su shell is started where pm must change app states, and ended after
 * every test.
 */
package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.mm.security.androidhider.core.ApplicationHider;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.velviria.common.shell.ShellExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHiderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void endShell() {
		ShellExecutor.exit();
	}

	/**
	 * Builds one backup element with a fixed icon 7 and label "L"; status 1 marks the app hidden
	 * and 0 marks it opened.
	 */
	private static String entry(String className, String packageName, int status) {
		return "<hidedApp className=\"" + className + "\" packageName=\"" + packageName
				+ "\" iconSource=\"7\" label=\"L\" status=\"" + status + "\" />";
	}

	@Test
	public void firstLoadReadsTheBackupAndSkipsInvalidNames() throws Exception {
		ApplicationHider hider = new ApplicationHider(context);
		Path backup = Paths.get(hider.backUpFilePath);
		Files.createDirectories(backup.getParent());
		// Five entries, of which three have bad names: an empty segment in "com..bad", a package
		// that starts with a digit, and a ";rm" in a class name.
		Files.write(backup, ("<?xml version='1.0' encoding='UTF-8' ?><hidedApps>"
				+ entry("com.example.notes.Main", "com.example.notes", 1)
				+ entry("com.example.games.Main", "com.example.games", 0)
				+ entry("com..bad.Main", "com.example.bad", 1)
				+ entry("com.example.x.Main", "1com.example", 1)
				+ entry("com.example.y.Main;rm", "com.example.y", 1)
				+ "</hidedApps>").getBytes(StandardCharsets.UTF_8));

		List<HideActivityDomain> hidden = hider.loadAllHidedApp();
		assertEquals(2, hidden.size());
		assertEquals("com.example.notes.Main", hidden.get(0).getClassName());
		assertEquals(7, hidden.get(0).getIconResource());
		assertEquals(1, hidden.get(0).getStatus());
		assertEquals("com.example.games", hidden.get(1).getPackageName());
		// Only the games entry has status 0, so exactly one app counts as opening.
		assertEquals(1, hider.loadAllOpeningApp().size());
		// The "loaded_backup" flag keeps later loads from importing the backup a second time.
		assertTrue(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("loaded_backup", false));
		// later loads read the table alone
		assertEquals(2, new ApplicationHider(context).loadAllHidedApp().size());
	}

	@Test
	public void backupFollowsTheTable() throws Exception {
		AppHost.installApp("com.example.notes", "com.example.notes.Main", "Notes", 0x7f020001);
		// hideApp, openApp and closeApp run pm through this shell, so it must be up before they
		// are called.
		ShellExecutor.getInstance().startSuShellProcess();
		ApplicationHider hider = new ApplicationHider(context);
		assertTrue(hider.loadAllHidedApp().isEmpty());
		ResolveInfo notes = AppHost.launcherEntry("com.example.notes");
		Path backup = Paths.get(hider.backUpFilePath);

		hider.hideApp(notes);
		assertTrue(read(backup), read(backup).contains("<hidedApp className=\"com.example.notes.Main\" "
				+ "packageName=\"com.example.notes\" iconSource=\"" + 0x7f020001 + "\" label=\"Notes\" status=\"1\""));
		HideActivityDomain hidden = hider.loadAllHidedApp().get(0);
		hider.openApp(hidden);
		assertTrue(read(backup), read(backup).contains("status=\"0\""));
		hider.closeApp(hidden);
		assertTrue(read(backup), read(backup).contains("status=\"1\""));
		// hiding it again updates the row instead of adding one
		hider.hideApp(notes);
		assertEquals(1, hider.loadAllHidedApp().size());
		// restoreApp deletes the row and its backup entry and returns true.
		assertTrue(hider.restoreApp(hidden));
		assertFalse(read(backup), read(backup).contains("com.example.notes"));
		assertTrue(hider.loadAllHidedApp().isEmpty());
		// Every write of the backup must have closed its file.
		assertEquals(0, openHandles(backup));
	}

	/** How many of this process's file descriptors are open on file. */
	private static long openHandles(Path file) throws Exception {
		// The links under /proc/self/fd point to resolved paths, so the file is resolved the same
		// way before comparing.
		Path real = file.toRealPath();
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptors.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (IOException e) {
					// A descriptor may close between listing and reading, and such entries are not
					// counted.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void backupKeepsWhatTheOtherTabWrote() throws Exception {
		for (String app : new String[] {"Mail", "Chess", "Diary"}) {
			AppHost.installApp("com.example." + app.toLowerCase(), "com.example." + app, app, 0x7f020001);
		}
		ShellExecutor.getInstance().startSuShellProcess();
		// each tab holds its own ApplicationHider
		ApplicationHider appList = new ApplicationHider(context);
		ApplicationHider hiddenApps = new ApplicationHider(context);
		assertTrue(hiddenApps.loadAllHidedApp().isEmpty());

		appList.hideApp(AppHost.launcherEntry("com.example.mail"));
		appList.hideApp(AppHost.launcherEntry("com.example.diary"));
		// After Mail and Diary, index 1 is Diary; after Chess joins at 887, index 2 is Chess.
		hiddenApps.openApp(hiddenApps.loadAllHidedApp().get(1));
		appList.hideApp(AppHost.launcherEntry("com.example.chess"));
		hiddenApps.openApp(hiddenApps.loadAllHidedApp().get(2));

		// Diary and Chess were opened and Mail stays hidden, so both instances see two opening
		// apps.
		assertEquals(2, appList.loadAllOpeningApp().size());
		String backup = read(Paths.get(appList.backUpFilePath));
		// Splitting on the element start gives one more piece than there are elements: 4 pieces
		// for 3 apps.
		assertEquals(backup, 3, backup.split("<hidedApp ").length - 1);
		assertTrue(backup, backup.contains("label=\"Mail\" status=\"1\""));
		assertTrue(backup, backup.contains("label=\"Diary\" status=\"0\""));
		assertTrue(backup, backup.contains("label=\"Chess\" status=\"0\""));
	}

	private static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
