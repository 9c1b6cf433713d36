/*
 * Base for activities embedded as tabs: on its first start each one looks up its hosting tab
 * activity, registers itself at the index given by EXTRA_TAB_INDEX, and routes touches on the view
 * from getGestureExecutor into a GestureDetector whose flings switch the host's tabs.
 */
package com.velviria.common.component;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class ScrollTabActivity extends Activity {

	public static final String EXTRA_TAB_INDEX="tab_index";
	private boolean onCreated=false;
	protected ProtectedScrollTabHostActivity parent;
	
	protected GestureDetector gestureDetector;
	
	/**
	 * Usable only after the first onStart, which creates gestureDetector.
	 */
	protected View.OnTouchListener contentViewTouchListener=new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	
	/**
	 * 子类修改此方法  确定要附加手势 触发的view对象
	 */
	protected abstract View getGestureExecutor();
	
	/**
	 * 当界面展示时回调
	 */
	public abstract void onDisplayed();
	
	protected void onStart() {
		super.onStart();
		// getParent must be a ProtectedScrollTabHostActivity; the index defaults to -1 when the
		// extra is missing.
		if(!onCreated){
			parent = (ProtectedScrollTabHostActivity) getParent();
			Intent intent = getIntent();
			int tabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, -1);
			parent.addChild(tabIndex, this);
			
			ProtectedScrollTabHostActivity.TabOnGestureListener gestureListener = new ProtectedScrollTabHostActivity.TabOnGestureListener(parent);
			 
			gestureDetector = new GestureDetector(this, gestureListener);
			
			View gestureExecutor = getGestureExecutor();
			gestureExecutor.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			
			onCreated=true;
		}
	};
}
