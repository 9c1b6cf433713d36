/*
 * Shows the applications that ApplicationHider reports as hidden in a checkable grid and lets the
 * user open, close or restore them; open and restore first require ShellExecutor to report root
 * mode, while close does not. A single tap records selectedPosition and pops an action dialog
 * whose choices then act on that position. A mode button switches the grid into multi-check mode,
 * where a commit button restores every checked item on a background thread. Opening runs
 * OpenApplicationThread, and both it and the batch restore report back through the callback
 * Handler, which dismisses the shared waiting dialog and shows a toast. The grid's adapter is
 * rebuilt from loadAllHidedApp on creation, whenever the tab is displayed and after restores.
 */
package com.mm.security.androidhider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mm.ad.ADModel;
import com.mm.security.androidhider.core.ApplicationHider;
import com.mm.security.androidhider.domain.HideActivityDomain;
import com.mm.security.androidhider.ui.ApplicationGridViewAdapter;
import com.mm.security.androidhider.utils.Constant;
import com.velviria.common.component.ScrollTabActivity;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.MutiCheckableGridView;
import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;
import com.velviria.common.ui.adapter.SimlpeSelectionListViewAdapter;
import com.velviria.common.utils.ApplicationUtils;
import com.velviria.common.utils.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序选择View
 */
@SuppressWarnings("deprecation")
public class HidedApplicationActivity extends ScrollTabActivity{
	public static final String ACTION = ""; 
	/**
	 * Message codes for callback: -1 and 1 come from OpenApplicationThread, 2 from the
	 * batch-restore thread; they must stay distinct because handleMessage branches on them.
	 */
	public static final int MESSAGE_OPEN_APPLICATION_FAILURE = -1;
	public static final int MESSAGE_OPEN_APPLICATION_SUCCESS = 1;
	public static final int MESSAGE_RESTORE_APPLICATION_SUCCESS = 2;
	/**
	 * Row order of the action dialog for a closed item; the click listener indexes this same array
	 * by the dialog's which, so rows and actions stay matched if entries are reordered. back
	 * matches no case and only dismisses.
	 */
	public static final int[] APPLICATION_OPEN_SELECTION = {
		R.string.selection_open_app,
		R.string.selection_restore_app,
		R.string.back
	};
	/**
	 * Same layout for an item that is not closed, offering close in place of open.
	 */
	public static final int[] APPLICATION_CLOSE_SELECTION = {
		R.string.selection_close_app,
		R.string.selection_restore_app,
		R.string.back
	};
	/**
	 * 已隐藏应用程序GridView
	 */
	private MutiCheckableGridView applicationGridView;
	private ApplicationHider applicationHider;
	/**
	 * Action dialog currently shown for a tapped item; set back to null once a choice is handled.
	 */
	private AlertDialog applicationSelectionDialog;
	private Button modeButton;
	private Button selectCommit;
	/**
	 * Shared progress dialog; a batch restore builds a new one every time, while open builds one
	 * only if it is still null.
	 */
	private ProgressDialog wattingDialog;
	/**
	 * Adapter position of the last single-mode tap; -1 until the first tap, and the single-item
	 * actions read it, so they are reached only through the dialog opened after it is set.
	 */
	private int selectedPosition = -1;
	
	@SuppressWarnings("rawtypes")
	private Handler callback = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(MESSAGE_OPEN_APPLICATION_FAILURE == what){
				if(null != wattingDialog){
					wattingDialog.dismiss();
				}
				Toast toast = 
					Toast.makeText(HidedApplicationActivity.this, R.string.start_activity_failure, Toast.LENGTH_LONG);
				toast.show();
			}else if(MESSAGE_OPEN_APPLICATION_SUCCESS == what){
				if(null != wattingDialog){
					wattingDialog.dismiss();
				}
				Toast toast = 
					Toast.makeText(HidedApplicationActivity.this, R.string.start_activity_success, Toast.LENGTH_LONG);
				toast.show();
			}else if(MESSAGE_RESTORE_APPLICATION_SUCCESS == what){
				onRestoreAppSuccess();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hided_application_layout);
		// Order matters: the grid is filled through applicationHider, so initCore runs before
		// initApplicationsGridView, and the buttons are wired after the layout is set.
		initCore();
		initApplicationsGridView();
		initButton();
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.adView);
		ADModel ad=new ADModel();
		ad.ShowAD(this, layout,ADModel.ADMOB_AD);
	}
	
	@Override
	public void onDisplayed() {
		// Reloads the hidden list each time this tab is shown, so the grid reflects changes made
		// while it was off screen.
		resetApplicationGridView();
	}

	@Override
	public View getGestureExecutor() {
		// The grid is handed to the superclass as the view that receives gestures.
		return applicationGridView;
	}
	
	/**
	 * 初始化核心操作器
	 */
	private void initCore(){
		applicationHider = new ApplicationHider(this);
	}
	
	/**
	 * 初始化已隐藏应用程序GridView
	 */
	private void initApplicationsGridView(){
		applicationGridView = (MutiCheckableGridView)findViewById(R.id.applicationGridView);
		List<HideActivityDomain> list = applicationHider.loadAllHidedApp();
		ApplicationGridViewAdapter adapter = new ApplicationGridViewAdapter(list);
		adapter.setLayoutItemId(R.layout.application_gridview_item);
		adapter.setCheckFlagId(R.id.checkFlag);
		applicationGridView.setAdapter(adapter);
		// Only taps in single-check mode open the action dialog; onMutiCheckModeItemClick is left
		// empty here.
		applicationGridView.setOnItemClickListener(applicationGridView.new MutiCheckableOnItemClickListener(){

			@Override
			public void onSingleCheckModeItemClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// Stored before the dialog opens because openApplication, closeApplication and
				// restoreApplication take no argument and read this position.
				selectedPosition = position;
				HideActivityDomain domain = (HideActivityDomain)parent.getItemAtPosition(position);
				SimlpeSelectionListViewAdapter adapter;
				DialogInterface.OnClickListener listener;
				// closeApplication sets STATUS_DISABLE and openApplication sets STATUS_ENABLE.
				// STATUS_DISABLE therefore offers "open", and any other value offers "close".
				if(domain.getStatus() == Constant.STATUS_DISABLE){
					adapter = new SimlpeSelectionListViewAdapter(APPLICATION_OPEN_SELECTION);
					listener = new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(APPLICATION_OPEN_SELECTION[which]){
							case R.string.selection_open_app:
								openApplication();
								break;
							case R.string.selection_restore_app:
								restoreApplication();
								break;
								default:
									break;
							}
							// Dismiss runs after every choice, back included, and the field is
							// cleared so no stale dialog is kept.
							dialog.dismiss();
							applicationSelectionDialog = null;
						}
						
					};
				}else{
					adapter = new SimlpeSelectionListViewAdapter(APPLICATION_CLOSE_SELECTION);
					listener = new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(APPLICATION_CLOSE_SELECTION[which]){
							case R.string.selection_close_app:
								closeApplication();
								break;
							case R.string.selection_restore_app:
								restoreApplication();
								break;
								default:
									break;
							}
							dialog.dismiss();
							applicationSelectionDialog = null;
						}
						
					};
				}
				adapter.setLayoutItemId(R.layout.simple_dialog_selection_item);
				adapter.setTextId(R.id.text);
				applicationSelectionDialog = 
					UserInterfaceUtils.getSimpleSelectionDialog(HidedApplicationActivity.this, R.string.actions, -1, adapter, listener);
				applicationSelectionDialog.show();
			}

			@Override
			public void onMutiCheckModeItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
			
		});

	}
	
	/**
	 * 初始化Button(modeButton, selectCommit)
	 */
	private void initButton(){
		modeButton = (Button)findViewById(R.id.modeButton);
		selectCommit = (Button)findViewById(R.id.selectCommit);
		modeButton.setOnClickListener(new View.OnClickListener(){
			// Toggle state lives in the listener itself; the button text is set to the mode the
			// next tap switches to.
			boolean isMutiCheckMode = false;
			
			@Override
			public void onClick(View v) {
				if(isMutiCheckMode == false){
					((Button)v).setText(R.string.single_check_mode);
					isMutiCheckMode = true;
					openMutiCheckMode();
				}else{
					((Button)v).setText(R.string.muti_check_mode);
					isMutiCheckMode = false;
					closeMutiCheckMode();
				}
			}
			
		});
		selectCommit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog commitDialog = UserInterfaceUtils.getSimplyAlertDialog(HidedApplicationActivity.this, R.string.alert, R.string.restore_all_opening_app_message, R.string.commit, R.string.cancel, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restoring runs only on the positive button; any other button just
						// dismisses.
						if(which == AlertDialog.BUTTON_POSITIVE){
							restoreMutiApplication();
						}
						dialog.dismiss();
					}
					
				});
				commitDialog.show();
			}
			
		});
	}
	
	/**
	 * 初始化WattingDialog
	 */
	private void initWattingDialog(){
		wattingDialog = new ProgressDialog(this);
		wattingDialog.setTitle(R.string.alert);
		wattingDialog.setMessage(getString(R.string.please_wait));
		wattingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes Back so the wait cannot be cancelled while a launch or batch restore is
				// still running; other keys pass through.
				if(KeyEvent.KEYCODE_BACK == keyCode)
					return true;
				else
					return false;
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and is not forwarded to super.onKeyDown; all other keys
		// take the default path.
		if(KeyEvent.KEYCODE_BACK == keyCode)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 恢复到默认方式打开该程序
	 */
	public void restoreApplication(){
		// Without root mode nothing is changed and only a toast is shown.
		boolean isRootMode = ShellExecutor.getInstance().isRootMode();
		if(isRootMode == false){
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		}else{
			// Runs on the UI thread, unlike the batch restore, and refreshes the grid after either
			// outcome.
			HideActivityDomain domain = (HideActivityDomain)applicationGridView.getItemAtPosition(selectedPosition);
			boolean success = applicationHider.restoreApp(domain);
			if(success == true){
				Toast toast = 
					Toast.makeText(this, R.string.operation_success, Toast.LENGTH_LONG);
				toast.show();
			}else{
				Toast toast = 
					Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
				toast.show();
			}
			resetApplicationGridView();
		}
	}
	
	/**
	 * 恢复选中应用程序到默认方式打开
	 */
	@SuppressWarnings("rawtypes")
	public void restoreMutiApplication(){
		boolean isRootMode = ShellExecutor.getInstance().isRootMode();
		if(isRootMode == false){
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		}else{
			MutiCheckableGridViewAdapter adapter = 
				(MutiCheckableGridViewAdapter)applicationGridView.getAdapter();
			final List<HideActivityDomain> domains = new ArrayList<HideActivityDomain>();
			// checks is indexed by adapter position, so index i maps to getItemAtPosition(i);
			// checks [false, true, true] gathers the items at positions 1 and 2.
			List<Boolean> checks = adapter.getChecks();
			int size = checks.size();
			for(int i = 0; i < size; ++i){
				boolean checked = checks.get(i);
				if(checked){
					HideActivityDomain domain = (HideActivityDomain)applicationGridView.getItemAtPosition(i);
					domains.add(domain);
				}
			}
			// With nothing checked no thread or dialog is created and a failure toast is shown
			// instead.
			if(!domains.isEmpty()){
				initWattingDialog();
				wattingDialog.show();
				// restoreApp runs off the UI thread; each result is not inspected and one message
				// 2 is posted after the loop, which dismisses the dialog and reloads the grid on
				// the handler's thread.
				new Thread(){

					@Override
					public void run() {
						int size = domains.size();
						for(int i = 0; i < size; ++i){
							HideActivityDomain domain = domains.get(i);
							applicationHider.restoreApp(domain);
						}
						callback.obtainMessage(MESSAGE_RESTORE_APPLICATION_SUCCESS).sendToTarget();
					}
					
				}.start();
			}else{
				Toast toast = 
					Toast.makeText(this, R.string.operation_failure_null_select, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	/**
	 * 恢复应用程序成功后的回调
	 */
	@SuppressWarnings("rawtypes")
	protected void onRestoreAppSuccess() {
		wattingDialog.dismiss();
		Toast toast = 
			Toast.makeText(this, R.string.operation_success, Toast.LENGTH_LONG);
		// The grid is rebuilt from loadAllHidedApp so it reflects the list after the restores.
		resetApplicationGridView();
		toast.show();
	}

	/**
	 * 重置HidedApplicationGridView
	 */
	public void resetApplicationGridView(){
		List<HideActivityDomain> list = applicationHider.loadAllHidedApp();
		// Same adapter setup as initApplicationsGridView; a fresh adapter replaces the old one
		// instead of updating it.
		ApplicationGridViewAdapter adapter = new ApplicationGridViewAdapter(list);
		adapter.setLayoutItemId(R.layout.application_gridview_item);
		adapter.setCheckFlagId(R.id.checkFlag);
		applicationGridView.setAdapter(adapter);
	}
	
	/**
	 * 使用默认的Launcher打开应用程序
	 */
	public void openApplication(){
		boolean isRootMode = ShellExecutor.getInstance().isRootMode();
		if(isRootMode == false){
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		}else{
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			// Defaults to true when the key is absent, so the first open attempt only shows the
			// notice; first_run is written false when it is confirmed, and open must be chosen
			// again to launch.
			boolean firstRun = settings.getBoolean("first_run", true);
			if(firstRun){
				UserInterfaceUtils.getSimplyAlertDialog(this, R.string.alert, R.string.first_run_message, R.string.commit, -1,  
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("first_run", false);
								editor.commit();
								dialog.dismiss();
							}
							
						}
				).show();
			}else{
				final HideActivityDomain domain = (HideActivityDomain)applicationGridView.getItemAtPosition(selectedPosition);
				// Status is set to STATUS_ENABLE before openApp is called, and set back to
				// STATUS_DISABLE if the call returns false.
				domain.setStatus(Constant.STATUS_ENABLE);
				boolean success = applicationHider.openApp(domain);
				if(success == true){
					// getChildAt takes an index among visible children, so the adapter position is
					// offset by the first visible one: position 7 with first visible 4 gives child
					// 3. Alpha 50 dims the opened item's icon.
					ImageView icon = (ImageView)applicationGridView.getChildAt(selectedPosition - applicationGridView.getFirstVisiblePosition()).findViewById(R.id.applicationIcon);
					icon.getDrawable().setAlpha(50);
					if(null == wattingDialog){
						initWattingDialog();
					}
					// The waiting dialog stays up until OpenApplicationThread posts success or
					// failure to callback.
					wattingDialog.show();
					new OpenApplicationThread(this, domain.getPackageName(), domain.getClassName(), callback).start();
				}else{
					domain.setStatus(Constant.STATUS_DISABLE);
					Toast toast = 
						Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * 关闭应用程序
	 */
	public void closeApplication(){
		HideActivityDomain domain = (HideActivityDomain)applicationGridView.getItemAtPosition(selectedPosition);
		// STATUS_DISABLE marks the item as closed, which selects the "open" options the next time
		// it is tapped.
		domain.setStatus(Constant.STATUS_DISABLE);
		boolean success = applicationHider.closeApp(domain);
		if(success == true){
			ImageView icon = (ImageView)applicationGridView.getChildAt(selectedPosition - applicationGridView.getFirstVisiblePosition()).findViewById(R.id.applicationIcon);
			// Alpha 255 makes the icon fully opaque again, undoing the dimming set on open;
			// invalidate redraws the grid.
			icon.getDrawable().setAlpha(255);
			applicationGridView.invalidate();
		}else{
			domain.setStatus(Constant.STATUS_ENABLE);
			Toast toast = 
				Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * 打开多选模式
	 */
	public void openMutiCheckMode(){
		applicationGridView.openMutiCheckMode();
		// Commit is usable only while multi-check mode is on; closeMutiCheckMode disables it
		// again.
		selectCommit.setEnabled(true);
	}
	
	/**
	 * 关闭多选模式
	 */
	public void closeMutiCheckMode(){
		applicationGridView.closeMutiCheckMode();
		selectCommit.setEnabled(false);
	}
	
	/**
	 * 运行Application
	 */
	private class OpenApplicationThread extends Thread{
		/**
		 * Attempts are capped at 10; with 500 ms sleeps after each of the first nine failures, the
		 * thread waits about 4.5 s in all before reporting failure.
		 */
		public static final int MAX_RETRY_COUNT = 10;
		public static final String TAG = "OpenApplicationThread";
		private Context context;
		private String packageName, className;
		private Handler callback;
		/**
		 * The handler is passed in so the result is delivered on the activity's thread.
		 */
		public OpenApplicationThread(Context context, String packageName, String className, Handler callback){
			this.context = context;
			this.packageName = packageName;
			this.className = className;
			this.callback = callback;
		}
		
		/**
		 * 线程体，最多尝试10次，每遇到启动失败则挂起500毫秒，如10次均启动失败，则认定其出现异常，放弃启动
		 */
		@Override
		public void run() {
			int count = 0;
			boolean isSuccess = true;
			boolean isFinished = false;
			while(!isFinished){
				try {
					// Any exception from the launch counts as a not-yet-ready attempt; a call that
					// returns normally ends the loop with success.
					ApplicationUtils.openApplicationLauncher(context, packageName, className);
					isFinished = true;
					isSuccess = true;
				} catch (Exception e) {
					Log.i(TAG, "enable application is not ready yet");
					count++;
					// Trace: failures 1 to 9 sleep and retry; the tenth makes count 10, which
					// stops the loop with isSuccess false without sleeping.
					if(count < MAX_RETRY_COUNT){
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e1) {
							// An interrupt during the sleep is only printed, and the loop retries
							// at once.
							e1.printStackTrace();
						}
					}else{
						isFinished = true;
						isSuccess = false;
					}
				}
			}
			int what;
			if(isSuccess == false)
				what = MESSAGE_OPEN_APPLICATION_FAILURE;
			else
				what = MESSAGE_OPEN_APPLICATION_SUCCESS;
			// Goes to callback, which dismisses the waiting dialog and shows a success or failure
			// toast.
			callback.sendEmptyMessage(what);
		}
		
	}
}
