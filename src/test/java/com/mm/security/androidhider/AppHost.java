package com.mm.security.androidhider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velviria.common.component.Password;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: the launcher activity, then the password screen that it opens.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the launcher activity; it opens the password screen first. */
	public static ActivityController<AppHiderActivity> launch() {
		// setup runs create, start and resume, so onStart has already asked for the password.
		return Robolectric.buildActivity(AppHiderActivity.class).setup();
	}

	/** The password screen that a protected activity opened from its onStart. */
	public static ActivityController<Password> passwordScreen(Activity protectedActivity) {
		// Takes the next started-for-result request, so each call consumes one.
		Intent validate = shadowOf(protectedActivity).getNextStartedActivityForResult().intent;
		assertEquals(Password.class.getName(), validate.getComponent().getClassName());
		return Robolectric.buildActivity(Password.class, validate).setup();
	}

	/** Taps the digit buttons. */
	public static void type(Password password, String digits) {
		for (char digit : digits.toCharArray()) {
			// Buttons are found by the id names digit0 to digit9, so the layout must keep those
			// ids.
			int id = password.getResources().getIdentifier("digit" + digit, "id", password.getPackageName());
			password.findViewById(id).performClick();
		}
	}

	/**
	 * Launches the app, lets the user in with the default password and waits until the su
	 * waiting dialog is gone.
	 */
	public static ActivityController<AppHiderActivity> launchAndEnter() {
		ActivityController<AppHiderActivity> main = launch();
		Password password = passwordScreen(main.get()).get();
		type(password, "1234");
		assertTrue(password.isFinishing());
		// Coming back to the main activity runs onStart again, which now starts su behind a
		// ProgressDialog.
		main.pause().stop().restart().resume();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Polls, because the su start finishes on its own time rather than after one looper idle.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		return main;
	}

	/** Runs body with ShellExecutor's su replaced by script, or absent when script is null. */
	public static void withSu(String script, Runnable body) throws IOException {
		Path su = Paths.get("/data/bin/su");
		Path saved = Paths.get("/data/bin/su.saved");
		// The real su is moved aside and restored in finally, so a failing body still puts it
		// back. With a null script there is no su at all.
		Files.move(su, saved, StandardCopyOption.REPLACE_EXISTING);
		try {
			if (script != null) {
				Files.write(su, script.getBytes(StandardCharsets.UTF_8));
				// Without the execute bit the shell can't start the script.
				su.toFile().setExecutable(true);
			}
			body.run();
		} finally {
			Files.move(saved, su, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The embedded activity of tab index (0 hidden apps, 1 app list), once it was shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(AppHiderActivity main, int index) {
		// LocalActivityManager ids are the tab indexes as strings; the result is null until that
		// tab was first shown.
		return (T) main.getLocalActivityManager().getActivity(String.valueOf(index));
	}

	/** Installs a launchable app with an icon in the host's package manager. */
	public static void installApp(String packageName, String className, String label, int icon) {
		org.robolectric.shadows.ShadowPackageManager packages =
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packages.installPackage(packageInfo);
		ComponentName component = new ComponentName(packageName, className);
		// The launcher filter makes queryIntentActivities list the activity. The drawable
		// resolution lets the package's icon resource load.
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.icon = icon;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, launcher);
		packages.addDrawableResolution(packageName, icon, new ColorDrawable(Color.RED));
		packages.addActivityIcon(component, new ColorDrawable(Color.BLUE));
	}

	/** Taps the main menu button; the menu's rows, Settings then Feedback. */
	public static LinearLayout openMenu(AppHiderActivity main) {
		main.findViewById(R.id.menuBtn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return (LinearLayout) menu.getContentView().findViewById(R.id.srcv);
	}

	/** The launcher entry of an installed app, as the app list gets it. */
	public static ResolveInfo launcherEntry(String packageName) {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_MAIN).setPackage(packageName), 0).get(0);
	}

	/** A clean pm state and two launchable apps, Notes and Games. */
	public static void installNotesAndGames() throws IOException {
		// Deleting the state file makes every component's state null again.
		Files.deleteIfExists(PM_STATE);
		installApp("com.example.notes", "com.example.notes.Main", "Notes", 0x7f020001);
		installApp("com.example.games", "com.example.games.Main", "Games", 0x7f020002);
	}

	/** The pm stand-in's state file beside su, where ShellExecutor finds it. */
	public static final Path PM_STATE = Paths.get("/data/bin/pm.state");

	/** What the pm stand-in last set for package/class: "enabled", "disabled" or null. */
	public static String pmState(String component) {
		try {
			if (!Files.exists(PM_STATE)) {
				return null;
			}
			for (String line : Files.readAllLines(PM_STATE, StandardCharsets.UTF_8)) {
				// Lines read "package/class state"; the trailing space keeps "com.a/X" from
				// matching "com.a/Xy".
				if (line.startsWith(component + " ")) {
					return line.substring(component.length() + 1);
				}
			}
			return null;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten-second limit; each round idles the main looper, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked only after the condition, so a condition that already holds never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
