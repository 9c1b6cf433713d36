/*
 * A GridView that can switch into a multi-check mode. In that mode the inner click listener lets
 * the adapter toggle the tapped item and then calls the multi-check hook; otherwise it calls the
 * single-click hook. Closing the mode clears every check flag in the adapter's list and hides the
 * check mark image on each attached child.
 */
package com.velviria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;

import java.util.List;

public class MutiCheckableGridView extends GridView {

	/**
	 * this flag to determine whether the GridView is multi-check mode. Normally
	 * when you close view edit mode, set this flag to be false.
	 */
	private boolean isMutiCheckMode = false;

	public MutiCheckableGridView(Context context) {
		super(context);
	}

	public MutiCheckableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MutiCheckableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	public void openMutiCheckMode() {
		isMutiCheckMode = true;
	}

	public void closeMutiCheckMode() {
		isMutiCheckMode = false;
		resetChecks();
	}

	public void resetChecks() {
		// Assumes the adapter is a MutiCheckableGridViewAdapter; the cast throws otherwise.
		MutiCheckableGridViewAdapter<?> adapter = (MutiCheckableGridViewAdapter<?>) getAdapter();
		List<Boolean> checks = adapter.getChecks();
		int size = checks.size();
		for (int i = 0; i < size; i++) {
			checks.set(i, false);
		}

		// Only the children currently attached are hidden; each must contain an ImageView with the
		// adapter's check flag id.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ImageView checkFlag = (ImageView) child.findViewById(adapter.getCheckFlagId());
			checkFlag.setVisibility(View.INVISIBLE);
		}
	}

	public boolean getMode() {
		return isMutiCheckMode;
	}

	/**
	 * An inner class, so each instance belongs to a grid, and getAdapter below returns that grid's
	 * adapter, not the clicked parent's.
	 */
	public abstract class MutiCheckableOnItemClickListener implements
			OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The mode is read from the parent passed in, so the listener must be attached to a
			// MutiCheckableGridView.
			boolean isMutiCheckMode = ((MutiCheckableGridView) parent).isMutiCheckMode;
			if (isMutiCheckMode) {
				MutiCheckableGridViewAdapter<?> adapter = (MutiCheckableGridViewAdapter<?>) getAdapter();
				adapter.toggle(position, view);
				onMutiCheckModeItemClick(parent, view, position, id);
			} else {
				onSingleCheckModeItemClick(parent, view, position, id);
			}

		}

		public abstract void onSingleCheckModeItemClick(AdapterView<?> parent,
				View view, int position, long id);

		public abstract void onMutiCheckModeItemClick(AdapterView<?> parent,
				View view, int position, long id);

	}

}
