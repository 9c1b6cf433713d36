/*
 * Binds ResolveInfo entries into a checkable list, showing each activity's icon and label. The
 * PackageManager is taken from the parent view's context on the first bind and cached for later
 * rows.
 */
package com.mm.security.androidhider.ui;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.security.androidhider.R;
import com.velviria.common.ui.adapter.CheckableListViewAdapter;

import java.util.List;

/**
 * 添加隐藏应用程序视图列表项适配器类
 */
public class ApplicationListViewAdapter extends
		CheckableListViewAdapter<ResolveInfo> {
	/**
	 * Null until getItemContent first runs.
	 */
	private PackageManager packageManager;

	public ApplicationListViewAdapter(List<ResolveInfo> list,
			List<Boolean> checkedState) {
		super(list, checkedState);
	}

	public ApplicationListViewAdapter(List<ResolveInfo> list) {
		super(list);
	}

	@Override
	public View getItemContent(int position, View originalView,
			ViewGroup parent) {
		ResolveInfo resolveInfo = list.get(position);

		ImageView applicationIcon = (ImageView) originalView
				.findViewById(R.id.applicationIcon);
		TextView applicationName = (TextView) originalView
				.findViewById(R.id.applicationName);

		if (this.packageManager == null) {
			this.packageManager = parent.getContext().getPackageManager();
		}

		Drawable icon = null;
		// The icon is looked up by component: the package name plus the activity class name. If
		// the lookup throws, the error is logged and the ImageView keeps whatever drawable it
		// already held.
		try {
			icon = this.packageManager.getActivityIcon(new ComponentName(
					resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (icon != null) {
			applicationIcon.setImageDrawable(icon);
		}
		// The label is loaded even when the icon lookup failed, so a row always gets its name.
		applicationName.setText(resolveInfo.loadLabel(this.packageManager));

		return originalView;
	}
}
