/*
 * Shows each stored hidden-app entry in a checkable grid, drawing its icon and label through the
 * PackageManager and dimming entries whose status is STATUS_ENABLE. The PackageManager is fetched
 * from the parent view's context on the first getItemContent call and reused afterwards. Only
 * STATUS_DISABLE entries are passed on to the base class's toggle, so the checked state of other
 * entries never changes.
 */
package com.mm.security.androidhider.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.security.androidhider.R;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.mm.security.androidhider.utils.Constant;
import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;

import java.util.List;

/**
 *  应用程序管理界面GridView视图适配器类
 *
 */
public class ApplicationGridViewAdapter extends MutiCheckableGridViewAdapter<HideActivityDomain> {

	/**
	 * Stays null until the first bind fills it in, so it can only be used inside getItemContent.
	 */
	private PackageManager packageManager;
	
	public ApplicationGridViewAdapter(List<HideActivityDomain> list,
			List<Boolean> checkedState) {
		super(list, checkedState);
	}
	
	public ApplicationGridViewAdapter(List<HideActivityDomain> list) {
		super(list);
	}
	
	@Override
	public View getItemContent(int position, View itemContent, ViewGroup parent) {
		HideActivityDomain domain = list.get(position);
		
		ImageView applicationIcon = (ImageView) itemContent.findViewById(R.id.applicationIcon);
		TextView applicationName = (TextView) itemContent.findViewById(R.id.applicationName);
		
		String pkgName = domain.getPackageName();

		if (this.packageManager == null) {
			this.packageManager = parent.getContext().getPackageManager();
		}

		try {
			ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(pkgName, 0);
			// A null ApplicationInfo ends the bind with no view. A missing package instead throws,
			// and the catch path returns itemContent untouched, keeping whatever icon and label it
			// already showed.
			if (applicationInfo == null) {
				return null;
			}
			
			// The stored icon resource id is resolved against the package. If that yields null,
			// the platform default activity icon is used, mutated so that setAlpha below does not
			// alter the shared drawable.
			Drawable icon = this.packageManager.getDrawable(pkgName, domain.getIconResource(), applicationInfo);
			if (icon == null) {
				icon = this.packageManager.getDefaultActivityIcon().mutate();
			}
		
			// Alpha 50 of 255 draws STATUS_ENABLE entries at about 20% opacity. The alpha is set
			// on every bind, so a reused view never keeps the old dimming.
			if (domain.getStatus() == Constant.STATUS_ENABLE) {
				icon.setAlpha(50);
			} else {
				icon.setAlpha(255);
			}
			applicationIcon.setImageDrawable(icon);
			
			applicationName.setText(domain.getLabel());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return itemContent;
	}
	
	@Override
	public void toggle(int index, View view) {
		// A tap on an entry whose status is not STATUS_DISABLE is ignored, so its checkbox keeps
		// its current state.
		HideActivityDomain domain = list.get(index);
		if (domain.getStatus() == Constant.STATUS_DISABLE) {
			super.toggle(index, view);
		}
	}

}
