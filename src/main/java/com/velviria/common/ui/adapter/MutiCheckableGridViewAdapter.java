/*
 * Shows a check-flag image over each cell of a MutiCheckableGridView while the grid is in
 * multi-check mode. Subclasses set layoutItemId and checkFlagId before views are built; getView
 * inflates layoutItemId, lets getItemContent fill it, then shows or hides the ImageView found by
 * checkFlagId according to checks. toggle flips one entry of checks and animates the flag on a
 * view that is already shown, scaling it in or out about its centre. The checks list runs parallel
 * to list and is handed out by getChecks.
 */
package com.velviria.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velviria.common.ui.MutiCheckableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:GridView的ViewHolder适配器<br/>
 * 用法：<br/>
 * 1.自定义View来显示Item用到的布局文件。 <br/>
 * 2..自定义类继承该类实现抽象方法。 <br/>
 */
public abstract class MutiCheckableGridViewAdapter<E> extends BaseAdapter {
	/**
	 * Stays 0 until setLayoutItemId is called, and getView inflates it for every new cell.
	 */
	protected int layoutItemId; // 自定义View来显示Item用到的布局文件。
	protected LayoutInflater inflater;
	
	/**
	 * Only the first parent passed to getView is stored; later calls do not replace it.
	 */
	protected ViewGroup parent;
	
	protected List<E> list;
	protected List<Boolean> checks;
	
	private ScaleAnimation appearAnim;
	private ScaleAnimation disappearAnim;

	/**
	 * Both getView and toggle look this id up in each cell, so it must name an ImageView inside
	 * the layout from layoutItemId.
	 */
	protected int checkFlagId;

	/**
	 * 使用默认的checks(全false)
	 * @param list
	 */
	public MutiCheckableGridViewAdapter(List<E> list) {
		this.list = list;
		this.checks = new ArrayList<Boolean>(list.size());
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			checks.add(false);
		}
	}
	public MutiCheckableGridViewAdapter(List<E> list, List<Boolean> checks) {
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
		return -1;
	}

	public abstract View getItemContent(int position, View view, ViewGroup parent);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		
		if(this.parent == null){
			this.parent = parent;
		}
		
		if (convertView == null) { // 优化
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(layoutItemId, null);
		} 
		
		// The subclass may return a different view, and the flag lookup below runs on whatever
		// view it returns.
		convertView = getItemContent(position, convertView, parent);

		// 多选时处理
		boolean isMutiCheckMode = ((MutiCheckableGridView) parent).getMode();

		// 正常点击或者长按进入多选
		if (isMutiCheckMode) {
			boolean checked = checks.get(position);
			ImageView checkFlag = (ImageView) convertView.findViewById(checkFlagId);
			// An alpha of 180 out of 255 leaves the flag partly see-through; toggle sets the same
			// value when it checks a cell.
			checkFlag.getDrawable().setAlpha(180);
			if (checked) {
				checkFlag.setVisibility(View.VISIBLE);
			} else {
				checkFlag.setVisibility(View.INVISIBLE);
			}
		} 
		// 合上或者多选框未选中
		else {
			// Outside multi-check mode every flag is hidden, whatever checks holds, so stored
			// selections stay intact until the mode returns.
			ImageView checkFlag = (ImageView) convertView.findViewById(checkFlagId);
			checkFlag.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 切换选中状态
	 * @param index
	 * @param targetView
	 */
	public void toggle(int index, View targetView) {
		// targetView must be the cell shown for index. The view is updated directly, with no
		// notifyDataSetChanged, so the flag changes without rebinding the grid.
		ImageView checkFlag = (ImageView) targetView.findViewById(checkFlagId);
		Animation anim = null;
		if (checks.get(index)) {
			checks.set(index, false);
			anim = loadDisappearAnim();
			checkFlag.startAnimation(anim);
			checkFlag.setVisibility(View.INVISIBLE);
		} else {
			checks.set(index, true);
			checkFlag.getDrawable().setAlpha(180);
			anim = loadAppearAnim();
			checkFlag.startAnimation(anim);
			checkFlag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选中特效
	 */
	private Animation loadAppearAnim() {
		if (appearAnim == null) {
			// Scales both axes from 0 to full size about the view's centre (pivot 0.5 of its own
			// width and height) over 300 ms; it is built once and then reused.
			appearAnim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			appearAnim.setDuration(300L);
		}
		return appearAnim;
	}

	/**
	 * 虚化特效
	 */
	private Animation loadDisappearAnim() {
		if (disappearAnim == null) {
			// The reverse of the appear animation: it shrinks from full size to 0 about the centre
			// over 300 ms.
			disappearAnim = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			disappearAnim.setDuration(300);
		}
		return disappearAnim;
	}

	// ///////////////////Getter Setter//////////////////////////
	public List<Boolean> getChecks() {
		return checks;
	}

	public int getLayoutItemId() {
		return layoutItemId;
	}
	public void setLayoutItemId(int layoutItemId) {
		this.layoutItemId = layoutItemId;
	}

	/**
	 * 注意：该id引用的View必须继承ImageView。
	 */
	public int getCheckFlagId() {
		return checkFlagId;
	}
	public void setCheckFlagId(int checkFlagId) {
		this.checkFlagId = checkFlagId;
	}
}
