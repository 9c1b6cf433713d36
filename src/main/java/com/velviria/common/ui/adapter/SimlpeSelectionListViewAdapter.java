/*
 * Shows one string resource per row, taken from an array of string ids, inside a layout and text
 * view chosen by the caller. setLayoutItemId and setTextId must be called before the list is
 * drawn, because getView inflates the first and looks the second up in it. Each bind also applies
 * background and text colors from the "skin" preferences when those have been saved.
 */
package com.velviria.common.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * desc:简单点选的适配器 <br/>
 */
public class SimlpeSelectionListViewAdapter extends BaseAdapter {
	protected LayoutInflater inflater;

	protected int[] stringIds; // string resource id

	protected int layoutItemId; // 要设置的自定义View的资源id
	protected int textId; // 要设置的自定义View中文本控件的资源id

	public SimlpeSelectionListViewAdapter(int[] stringIds) {
		this.stringIds = stringIds;
	}

	public int getLayoutItemId() {
		return layoutItemId;
	}

	public void setLayoutItemId(int layoutItemId) {
		this.layoutItemId = layoutItemId;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public int getCount() {
		return stringIds.length;
	}

	public Object getItem(int position) {
		// Returns the string resource id, boxed as an Integer, rather than the text.
		return stringIds[position];
	}

	public long getItemId(int position) {
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		if (convertView == null) { // 优化
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(layoutItemId, null);
		} 
		
		TextView tv = (TextView) convertView.findViewById(textId);
		tv.setText(context.getString(stringIds[position]));
		
		// The preferences file is checked on disk first, so colors are read only after the skin
		// preferences have been written at least once.
		String filePath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/shared_prefs/skin.xml";
    	File f = new File(filePath);
    	
		if (f.exists()) {
			SharedPreferences skinSetting = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
			// 0 means no color was set, so a stored 0 (fully transparent) is treated the same way
			// and leaves the view's own color in place.
			int bgColor = skinSetting.getInt("bgColor", 0x00000000);
			int txtColor = skinSetting.getInt("txtColor", 0x00000000);
			if (bgColor != 0) {
				convertView.setBackgroundColor(bgColor);
			}

			if (txtColor != 0) {
				tv.setTextColor(txtColor);
			}
		}
		
		return convertView;
	}
}
