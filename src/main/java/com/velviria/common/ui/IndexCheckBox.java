/*
 * A CheckBox that writes each change of its checked state into an adapter's check list at its
 * stored index.
 */
package com.velviria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velviria.common.ui.adapter.CheckableListViewAdapter;

public class IndexCheckBox extends CheckBox {

	/**
	 * this value is the index of this CheckBox in the adapter's check mark
	 * list.
	 */
	private int index;

	/**
	 * Must be set, along with the index, before the box changes state, since the listener calls it
	 * directly.
	 */
	private CheckableListViewAdapter<?> adapter;

	public IndexCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public IndexCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexCheckBox(Context context) {
		super(context);
		init();
	}

	public void init() {
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The index is read when the change fires, so a reused box reports to whatever
				// position setIndex last gave it.
				adapter.setCheck(getIndex(), isChecked);
			}
		});
	}

	public CheckableListViewAdapter<?> getAdapter() {
		return adapter;
	}

	public void setAdapter(CheckableListViewAdapter<?> adapter) {
		this.adapter = adapter;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
