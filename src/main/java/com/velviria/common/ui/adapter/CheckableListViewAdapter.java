/*
 * Wraps each row in a shared item layout that holds an IndexCheckBox next to content supplied by a
 * subclass, and keeps one Boolean per item in a checks list parallel to list. getView inflates the
 * wrapper and its ViewStub only for new views, points the checkbox at its row index and at this
 * adapter, sets its state from checks, then lets getItemContent fill the content area. setCheck
 * and getChecks read and change that state by position.
 */
package com.velviria.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mm.security.androidhider.R;
import com.velviria.common.ui.IndexCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:可被选中的ListView适配器<br/>
 */
public abstract class CheckableListViewAdapter<E> extends BaseAdapter {
	protected LayoutInflater inflater;
	
	protected List<E> list;
	/**
	 * Index i holds the checked state of item i; getView reads it by position, so it must be at
	 * least as long as list.
	 */
	protected List<Boolean> checks;

	public CheckableListViewAdapter(List<E> list) {
		this.list = list;
		this.checks = new ArrayList<Boolean>(list.size());
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			checks.add(false);
		}
	}
	
	/**
	 * The caller's checks list is kept as is, so its length must match list and changes made
	 * through setCheck show up in the caller's list.
	 */
	public CheckableListViewAdapter(List<E> list, List<Boolean> checks) {
		this.list = list;
		this.checks = checks;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public E getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports -1, so item ids cannot tell rows apart.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		
		LinearLayout lv = null;
		View contentlinearlayout = null;

		boolean checked = checks.get(position);
		
		if (convertView == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			lv = (LinearLayout) inflater.inflate(R.layout.checkable_listview_item, null);
			// 首次创建时展开项的内容
			ViewStub itemStub = (ViewStub) lv.findViewById(R.id.itemStub);
			// A stub can be inflated only once, so recycled views take the else branch and find
			// the already inflated content by R.id.itemContent.
			contentlinearlayout = itemStub.inflate();
		} else {
			lv = (LinearLayout) convertView;
			contentlinearlayout = lv.findViewById(R.id.itemContent);
		}
		
		// 保存index
		IndexCheckBox itemCheckBox = (IndexCheckBox) lv.findViewById(R.id.itemCheckBox);
		// Recycled views move between rows, so the index is reset on every bind to keep the
		// checkbox tied to the current position.
		itemCheckBox.setIndex(position);
		if (itemCheckBox.getAdapter() == null) {
			itemCheckBox.setAdapter(this);
		}
		itemCheckBox.setChecked(checked);
		
		getItemContent(position, contentlinearlayout, parent);

		return lv;
	}
	
	/**
	 * 被选中的项
	 * @param index
	 * @param checked
	 */
	public void setCheck(int index, boolean checked) {
		checks.set(index, checked);
	}
	
	public List<Boolean> getChecks() {
		return checks;
	}
	
	/**
	 * 项的视图内容
	 */
	public abstract View getItemContent(int position, View view, ViewGroup parent);
}
