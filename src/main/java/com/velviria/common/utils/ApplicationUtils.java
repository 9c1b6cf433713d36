package com.velviria.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:已安装应用程序<br/>
 */
public class ApplicationUtils {

	/**
	 * @return the activities the launcher shows, in a list that the caller may change
	 */
	public static List<ResolveInfo> getLaunchableApps(Context context) {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Flags 0 applies no extra filtering, so every activity answering MAIN with LAUNCHER is
		// listed.
		return new ArrayList<ResolveInfo>(context.getPackageManager().queryIntentActivities(launcherIntent, 0));
	}

	/**
	 * Starts the activity in a new task; throws ActivityNotFoundException while it can't be
	 * started, e.g. just after it was enabled.
	 */
	public static void openApplicationLauncher(Context context, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The explicit component starts exactly this activity, even when the package has several
		// launcher entries.
		intent.setComponent(new ComponentName(packageName, className));
		// Starting from a context that is not an activity requires NEW_TASK; the target also runs
		// in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
