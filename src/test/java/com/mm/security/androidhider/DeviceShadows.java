package com.mm.security.androidhider;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that make Robolectric host embedded activities (LocalActivityManager) as a device does;
 * registered in robolectric.properties.
 */
public class DeviceShadows {

	/** ActivityThread's system context is null under Robolectric; no intent is a sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** An embedded activity's parent is the ActivityGroup that LocalActivityManager attached. */
	@Implements(Activity.class)
	public static class EmbeddedActivityShadow extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Read from the mParent field that attaching the embedded activity set.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The group's current activity is its LocalActivityManager's. */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivityGroup {
		/**
		 * The real group, needed to reach its LocalActivityManager.
		 */
		@RealObject
		private ActivityGroup realGroup;

		@Implementation
		protected Activity getCurrentActivity() {
			// Without this, code asking the group for its current activity would not see the shown
			// tab.
			return realGroup.getLocalActivityManager().getCurrentActivity();
		}
	}
}
