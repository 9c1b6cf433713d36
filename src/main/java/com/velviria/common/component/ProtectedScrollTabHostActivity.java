/*
 * Hosts a row of equal-width tab titles above a ViewAnimator of per-tab content, with an ImageView
 * indicator that slides under the selected title. Subclasses supply the tab list through
 * initTabDomain. Each tab's content is built only on its first display, either by starting its
 * Intent as an embedded activity or by asking getTabView, and is placed into a placeholder layout
 * at the same index. Tab clicks, flings reported by child ScrollTabActivity instances, displayNext
 * and displayPrevious all run scrollTo, then displayTabContent, then update curDisplayIndex,
 * because both methods read the old index. Children register themselves through addChild and are
 * finished in onDestroy.
 */
package com.velviria.common.component;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mm.security.androidhider.R;

public abstract class ProtectedScrollTabHostActivity extends ProtectedActivityGroup {

	/**
	 * Intent extra naming the tab index to show first; onCreate falls back to tab 0 when it is
	 * absent.
	 */
	public static final String EXTRA_DISPLAY_WHICH="display_which";
	
	/**
	 * Per-tab record of its position in the strip, its title, and whether its content has already
	 * been added to the animator.
	 */
	public static class TabDomain{
		public TabDomain(int index,String title) {
			super();
			this.index = index;
			this.title=title;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * Set by displayTabContent once the content view is attached, so later visits only switch
		 * the displayed child.
		 */
		boolean launched=false;
		int index;
		String title;
		
		public boolean isLaunched() {
			return launched;
		}
		public void setLaunched(boolean launched) {
			this.launched = launched;
		}
	}
	/**
	 * Tab whose content is an activity started from its intent inside this group; initTabs and the
	 * click listener expect every domain to be of this type.
	 */
	public static class ActivityTabDomain extends TabDomain{

		public ActivityTabDomain(int index, String title, Intent intent) {
			super(index, title);
			this.intent = intent;
		}

		/**
		 * Before launch, displayTabContent adds EXTRA_TAB_INDEX to this intent so the child can
		 * register itself at the matching slot.
		 */
		private Intent intent;

		public Intent getIntent() {
			return intent;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}
		
	}
	
	/**
	 *  滚动指示条动画参数
	 */
	protected int defaultAnimDuration=300;
	
	/**
	 * 滚动指示条 动画监听类
	 */
	private ScrollFlagImageAnimListener transAnimListener;
	
	/**
	 *  初始化tabdomain 信息
	 */
	protected abstract TabDomain[] initTabDomain();
	
	/**
	 * 受保护的子Activity容器  需要回收
	 */
	protected ScrollTabActivity[] childs;
	
	/**
	 * 手势监听类  子类可以通过重写gestureDetector的方式 修改当前滑动效果  ，也可以通过重写 onFling 方法 重新定义动画效果等
	 */
	public static class TabOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		private ProtectedScrollTabHostActivity tabHistActivity;
	    /**
	     * A fling counts only when horizontal travel exceeds 120 px and horizontal speed exceeds
	     * 200 px/s; vertical motion is ignored.
	     */
	    private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// Finger moved left: a down at x=400 and an up at x=250 give 150 > 120, so with enough
			// speed the next tab is shown and the fling is consumed.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Fling left
				tabHistActivity.displayNext();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Fling right
				tabHistActivity.displayPrevious();
				return true;
			}
			return false;
		}
		public TabOnGestureListener(ProtectedScrollTabHostActivity tabHistActivity) {
			super();
			this.tabHistActivity = tabHistActivity;
		}
	}
	/**
	 * Shared by both indicator animations; previousIndex must be set before each start so the old
	 * title is reset to white while the new one is highlighted at the end.
	 */
	class ScrollFlagImageAnimListener implements Animation.AnimationListener{

		int previousIndex;
		
		public int getPreviousIndex() {
			return previousIndex;
		}

		public void setPreviousIndex(int previousIndex) {
			this.previousIndex = previousIndex;
		}

		/**
		 * Highlights the title of whichever tab is current when the slide finishes, so it follows
		 * curDisplayIndex rather than previousIndex.
		 */
		public void onAnimationEnd(Animation animation) {
			((TextView)tabs.getChildAt(curDisplayIndex)).setTextColor(0xff3b5998);
		}

		public void onAnimationRepeat(Animation animation) {
			
		}
		public void onAnimationStart(Animation animation) {
			System.out.println("start");
			System.out.println(previousIndex);
			// previousIndex is -1 for the initial slide-in from off-screen, when no earlier title
			// needs resetting to white.
			if(previousIndex>=0){
				((TextView)tabs.getChildAt(previousIndex)).setTextColor(0xffffffff);
				
			}
			
		}
		
	}
	/**
	 * Reads the ActivityTabDomain stored as the view tag in initTabs; clicking the tab already
	 * shown does nothing.
	 */
	class ScrollTabOnClickLisnter implements View.OnClickListener{

		private ProtectedScrollTabHostActivity tabActivity=ProtectedScrollTabHostActivity.this;
		
		public void onClick(View v) {
			ActivityTabDomain tabDomain = (ActivityTabDomain)v.getTag();
			int targetDisplayChild = tabDomain.getIndex();
			// scrollTo and displayTabContent both read the old curDisplayIndex, for the indicator
			// start point and the slide direction, so the field is updated last.
			if(targetDisplayChild!=curDisplayIndex){
				tabActivity.scrollTo(targetDisplayChild);
				tabActivity.displayTabContent(tabDomain);
				curDisplayIndex = targetDisplayChild;
			}
			
		}
		
	}
	
	
	protected ImageView selectedIcon;
	protected LinearLayout tabs;
	protected ViewAnimator tabcontent;
	
	protected Animation fadeLeftIn;
	protected Animation fadeLeftOut;
	protected Animation fadeRightIn;
	protected Animation fadeRightOut;
	
	protected RelativeLayout tabhost;
	
	/**
	 * Index of the tab shown; set from the launch intent in onCreate and changed at the end of
	 * each switch.
	 */
	protected int curDisplayIndex;
	
	protected TabDomain[] tabDomains;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int displayWhich = intent.getIntExtra(EXTRA_DISPLAY_WHICH, 0);
		curDisplayIndex=displayWhich;
	}
	
	protected void onStart() {
		super.onStart();
		// Views and tabs are built once; every start, including the first, then replays the
		// default display of the current tab, sliding the indicator in from off-screen.
		if(!onCreated){
			findAllView();
			initTabs();
			onCreated=true;
		}
		displayDefaultTab(tabDomains[curDisplayIndex]);
	}
	protected void onDestroy() {
		super.onDestroy();
		// Each child registered via addChild is finished; slots whose child never registered stay
		// null and are skipped.
		for (Activity child : childs) {
			if(child!=null)
				child.finish();
		}
		childs=null;
	};
	/**
	 * Recomputes tab widths for the new screen width the same way initTabs does, then reruns the
	 * default display so the indicator width and position match.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager windowManager = getWindowManager();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int length = tabDomains.length;
		tabWidth = screenWidth/length;
	    for (int i = 0 ;i<length;i++) {
			TextView textView = (TextView) tabs.getChildAt(i);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			// Same remainder rule as in initTabs.
			if(i==length-1){
				int logicSpare=screenWidth-tabWidth*(length-1);
				params.width=logicSpare;
			}else
				params.width=tabWidth;
			textView.setLayoutParams(params);
		}
	    displayDefaultTab(tabDomains[curDisplayIndex]);
	}
	/**
	 * Guards the one-time view lookup and tab construction in onStart.
	 */
	private boolean onCreated=false;
	/**
	 * Width of every tab except the last; also the indicator width and the step between indicator
	 * positions.
	 */
	private int tabWidth;
	/**
	 * Must run after findAllView, since it fills tabs and tabcontent. Builds one clickable title
	 * and one empty placeholder layout per domain, index for index, and sizes childs to match.
	 */
	protected void initTabs(){
		tabDomains = initTabDomain();
		ScrollTabOnClickLisnter tabOnClickListener = new ScrollTabOnClickLisnter();
		WindowManager windowManager = getWindowManager();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		int length = tabDomains.length;
		tabWidth = screenWidth/length;
		
	    for (int i = 0 ;i<length;i++) {
			ActivityTabDomain domain = (ActivityTabDomain) tabDomains[i];
			TextView textView = new TextView(this);
			textView.setText(domain.getTitle());
			ViewGroup.LayoutParams params ;
			// The last tab takes the rounding remainder so the titles fill the screen exactly: for
			// 480 px and 7 tabs, tabWidth is 68, six tabs use 408 px and the last gets 72.
			if(i==length-1){
				int logicSpare=screenWidth-tabWidth*(length-1);
				 params = new ViewGroup.LayoutParams(logicSpare, ViewGroup.LayoutParams.FILL_PARENT);
			}else
				params= new ViewGroup.LayoutParams(tabWidth,ViewGroup.LayoutParams.FILL_PARENT);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setPadding(10, 0, 10, 0);
			textView.setTextColor(0xFFFFFFFF);
			
			// The tag carries the domain to the click listener.
			textView.setTag(domain);
			textView.setOnClickListener(tabOnClickListener);
			tabs.addView(textView);
			
			LinearLayout linearLayout = new LinearLayout(this);
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// The placeholder at index i later receives tab i's content in displayTabContent.
			tabcontent.addView(linearLayout,i,params);
		}
	    childs=new ScrollTabActivity[length];
	    
	}
	
	/**
	 * Supplies content for tabs that are not ActivityTabDomain; called once per such tab, on its
	 * first display.
	 */
	protected abstract View getTabView(int curDisplayChild);
	
	/**
	 * 初始activity的content 内容
	 */
	private final void findAllView(){
		// The subclass's layout must contain views with these framework ids and of these types, or
		// the casts fail.
		tabhost = (RelativeLayout) findViewById(android.R.id.tabhost);
		
		selectedIcon = (ImageView) findViewById(android.R.id.selectedIcon);
		
		tabs = (LinearLayout) findViewById(android.R.id.tabs);
		
		tabcontent = (ViewAnimator) findViewById(android.R.id.tabcontent);
		tabcontent.setLongClickable(true);
	}
	/**
	 * Slides the indicator from one screen width left of the strip to the tab's slot over a fixed
	 * 1000 ms, then shows the content; previousIndex -1 tells the listener there is no title to
	 * reset.
	 */
	private void displayDefaultTab(final TabDomain tabDomain){
		ImageView scrollImage = selectedIcon;
		// For tab 2 with tabWidth 68 the indicator ends at x=136.
		int toXDelta = tabDomain.getIndex()*tabWidth;
		
		
		WindowManager windowManager = getWindowManager();
		
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int fromXDleta =-screenWidth;
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromXDleta, Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setDuration(1000);
		// fillAfter keeps the indicator at its end position, since a TranslateAnimation does not
		// move the view itself.
		translateAnimation.setFillAfter(true);
		if(transAnimListener==null){
			transAnimListener = new ScrollFlagImageAnimListener();
		}
		transAnimListener.setPreviousIndex(-1);
		translateAnimation.setAnimationListener(transAnimListener);
		ViewGroup.LayoutParams layoutParams = scrollImage.getLayoutParams();
		layoutParams.width=tabWidth;
		scrollImage.setLayoutParams(layoutParams);
		
		scrollImage.startAnimation(translateAnimation);
		
		displayTabContent(tabDomain);
		
		curDisplayIndex=tabDomain.getIndex();
	}
	/**
	 * Animates the indicator from the current slot to the target slot using defaultAnimDuration;
	 * it reads curDisplayIndex as the start, so callers call it before updating that field. Moving
	 * from tab 1 to tab 3 with tabWidth 68 slides from x=68 to x=204.
	 */
	protected void scrollTo(int targetDisplayChild) {
		int startIndex = curDisplayIndex;
		int fromXDelta = startIndex*tabWidth;
		int toXDelta = (targetDisplayChild)*tabWidth;
		
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		translateAnimation.setDuration(defaultAnimDuration);
		translateAnimation.setFillAfter(true);
		if(transAnimListener==null){
			transAnimListener = new ScrollFlagImageAnimListener();
		}
		transAnimListener.setPreviousIndex(curDisplayIndex);
		translateAnimation.setAnimationListener(transAnimListener);
		// fillAfter keeps the indicator at its new position once the slide ends.
		selectedIcon.startAnimation(translateAnimation);
	}
	/**
	 * Attaches the tab's content on first display, then picks slide animations by direction,
	 * switches the animator and notifies the registered child.
	 */
	protected void displayTabContent(TabDomain tabDomain) {
		int targetDisplayChild=tabDomain.getIndex();
		if(!tabDomain.launched){
			View decorView=null;
			if(tabDomain instanceof ActivityTabDomain){
				ActivityTabDomain activtyTabDomain = (ActivityTabDomain)tabDomain;
				Intent intent = activtyTabDomain.getIntent();
				intent.putExtra(ScrollTabActivity.EXTRA_TAB_INDEX, targetDisplayChild);
				LocalActivityManager activityManager = getLocalActivityManager();
				// The index string is the LocalActivityManager id, so each tab gets its own
				// embedded activity.
				Window window = activityManager.startActivity(String.valueOf(targetDisplayChild), intent);
				decorView = window.getDecorView();
			}else{
				decorView = getTabView(targetDisplayChild);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			decorView.setLayoutParams(params);
			LinearLayout linearLayout =(LinearLayout) tabcontent.getChildAt(targetDisplayChild);
			linearLayout.addView(decorView);
			tabDomain.setLaunched(true);
		}
		// Direction compares against curDisplayIndex before it is updated: a higher or equal
		// index, as on the default display, uses left-in/right-out, and a lower one uses
		// right-in/left-out. Each animation is loaded once and reused.
		if(targetDisplayChild>=curDisplayIndex){
			if(fadeLeftIn==null){
				fadeLeftIn = AnimationUtils.loadAnimation(this, R.anim.translate_left_in);
			}
			
			if(fadeRightOut==null){
				fadeRightOut = AnimationUtils.loadAnimation(this, R.anim.translate_right_out);
			}
			tabcontent.setInAnimation(fadeLeftIn);
			
			tabcontent.setOutAnimation(fadeRightOut);
		}else{
			if(fadeRightIn==null){
				fadeRightIn = AnimationUtils.loadAnimation(this, R.anim.translate_right_in);
			}
			if(fadeLeftOut==null){
				fadeLeftOut = AnimationUtils.loadAnimation(this, R.anim.translate_left_out);
			}
			tabcontent.setInAnimation(fadeRightIn);
			tabcontent.setOutAnimation(fadeLeftOut);
		}
		tabcontent.setDisplayedChild(targetDisplayChild);
		// Relies on the child at this index having registered through addChild.
		childs[targetDisplayChild].onDisplayed();
	}
	/**
	 * 进入下一个页面
	 */
	protected void displayNext(){
		// Does nothing on the last tab; otherwise follows the same scroll, display, update order
		// as a click.
		int length=tabDomains.length;
		if(curDisplayIndex!=length-1){
			int targetDisplayChild = curDisplayIndex+1;
			scrollTo(targetDisplayChild);
			displayTabContent(tabDomains[targetDisplayChild]);
			curDisplayIndex=targetDisplayChild;
		}
	}
	protected void displayPrevious(){
		// Does nothing on the first tab.
		if(curDisplayIndex!=0){
			int targetDisplayChild = curDisplayIndex-1;
			scrollTo(targetDisplayChild);
			displayTabContent(tabDomains[targetDisplayChild]);
			curDisplayIndex=targetDisplayChild;
		}
	}
	
	/**
	 * Called by each ScrollTabActivity from its first onStart with the index it read from
	 * EXTRA_TAB_INDEX; the index must lie within childs.
	 */
	protected void addChild(int tabChildIndex,ScrollTabActivity activity){
		childs[tabChildIndex]=activity;
	}
	
}
