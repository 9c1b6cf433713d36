/*
 * Main tabbed screen of the app hider, built on a protected scroll tab host with one tab for
 * HidedApplicationActivity and one for HideApplicationActivity. When it is started through
 * validation it checks for a root shell. If ShellExecutor has no instance or the instance is not
 * opened, a waiting dialog that back cannot cancel is shown, and StartSuProcessThread reports back
 * through MainActivityHandler, whose callbacks close the dialog and show an alert on failure. A
 * popup menu offers settings and an email feedback intent. Back closes the menu, or else opens an
 * exit dialog that in root mode can also close all opened apps before the shell exits.
 */
package com.mm.security.androidhider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mm.security.androidhider.core.ApplicationHider;
import com.velviria.common.component.ProtectedScrollTabHostActivity;
import com.velviria.common.component.Setting;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.shell.StartSuProcessThread;
import com.velviria.common.ui.PopupMenu;
import com.velviria.common.utils.UserInterfaceUtils;

public class AppHiderActivity extends ProtectedScrollTabHostActivity implements View.OnClickListener{
	public static final String TAG="AppHiderActivity";
	/**
	 * Fixed channel name; getFeedbackIntent turns it into a number, here 0.
	 */
	public static final String CHANNEL = "lock2_gm_ad";
	/**
	 * Built on the first menu click and dropped on a configuration change, so the next click
	 * rebuilds it with the new display size.
	 */
	private PopupMenu popupMenu;
	private ProgressDialog wattingDialog;
	private ShellExecutor shellExecutor;
	/**
	 * Created in initSuProcess, so it is bound to the looper of the calling thread and receives
	 * the su thread's result there.
	 */
	private Handler callback;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apphider);
		// initSuProcess shows wattingDialog, so the dialog has to be built before any validation
		// start can call it.
		initWattingDialog();
		initButton();		
		initTitleBackButton();
	}
	
    private void initTitleBackButton() {
		ImageView titleBackBtn=(ImageView) findViewById(R.id.titleBackBtn);	
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open menu is closed first so it does not stay over the exit dialog.
				if(popupMenu!=null){
					popupMenu.close();
				}
				showExitDialog();
			}
		});
	}

	@Override
	public void onStartFromInner() {		
	}
	@Override
	public void onStartFromValidate() {
		initSuProcess();
	}
	
	@Override
	protected TabDomain[] initTabDomain() {
		// Tab 0 opens HidedApplicationActivity and tab 1 opens HideApplicationActivity; each index
		// matches the id given to its ActivityTabDomain.
		TabDomain[] tabDomains=new TabDomain[2];
		Intent intent=new Intent();
		intent.setClass(this, HidedApplicationActivity.class);
		tabDomains[0]=new ActivityTabDomain(0, getString(R.string.hide_application), intent);
		Intent intent2 = new Intent();
		intent2.setClass(this, HideApplicationActivity.class);
		tabDomains[1]=new ActivityTabDomain(1, getString(R.string.appList), intent2);
		return tabDomains;
	}
	@Override
	protected View getTabView(int index) {
		return null;
	}
	

	@Override
	public void onClick(View v) {
		// Only menuBtn is handled; initButton registers this activity as its listener.
		switch (v.getId()) {		
		case R.id.menuBtn:
			menuOnClick(v);
			break;
		default:
			break;
		}
	}
	
	public void menuOnClick(View v){	
		// The first click builds and shows the menu; later clicks toggle it between shown and
		// closed.
		if(popupMenu==null){
			int[] location=new int[2];
			v.getLocationInWindow(location);//获取在当前窗口内的绝对坐标 	
			PopupMenu.Builder builder=new PopupMenu.Builder(this);
			Display display=getWindowManager().getDefaultDisplay();
			// Width is 45% of the display width and each item is 10% of its height. On 480x800
			// that gives 216 px wide, and 2 items x 80 = 160 px high.
			int menuWidth=(int)(display.getWidth()*0.45);
			int itemHeight=(int)(display.getHeight()*0.1);
	        PopupMenu.PopupMenuDomain[] popupMenuDomains={new PopupMenu.PopupMenuDomain(0, R.drawable.setting,getString(R.string.setting) ,new View.OnClickListener(){
	         	@Override
	        	public void onClick(View v) {
					// popupMenu is read when the item is clicked, by which time create() below has
					// assigned it.
					popupMenu.close();
	        		Intent intent=new Intent();
	        		intent.setClass(AppHiderActivity.this, Setting.class);
	        		startInnerActivity(intent);
				}	        		
	        }),new PopupMenu.PopupMenuDomain(1, R.drawable.feedback, getString(R.string.feedback), new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					popupMenu.close();
					Context context = v.getContext();
					Intent mailIntent = getFeedbackIntent(context);
					Intent.createChooser(mailIntent, context.getString(R.string.choose_email_client));
					try {
						context.startActivity(mailIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.email_application_not_found, Toast.LENGTH_LONG).show();
					}
				}
			})
	        };
			builder.setWidth(menuWidth);
			builder.setHeight(popupMenuDomains.length*itemHeight);
			builder.setLocationInWindow(location);
			builder.setPopupMenuDomains(popupMenuDomains);
			popupMenu=builder.create();
			// Shown from the button's parent with top-left gravity, at the button's left edge and
			// directly below it (y plus its height).
			popupMenu.showAtLocation((View)v.getParent(),Gravity.TOP|Gravity.LEFT, location[0], location[1]+v.getHeight());
		}else{
			if(popupMenu.isShowing()){
				popupMenu.close();
			}else{
            	int[] location=new int[2];
    			v.getLocationInWindow(location);//获取在当前窗口内的绝对坐标 
    			popupMenu.showAtLocation((View)v.getParent(),Gravity.TOP|Gravity.LEFT, location[0], location[1]+v.getHeight());
			}
		}
	}


	@Override
	public void onUserInteraction() {
		// Any touch or key on the activity closes an open menu before normal handling.
		if(popupMenu!=null){
			if(popupMenu.isShowing()){
				popupMenu.close();
			}
		}	
		super.onUserInteraction();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(popupMenu!=null){
			if(popupMenu.isShowing()){
				popupMenu.dismiss();
			}	
			popupMenu=null;
		}
		
	}

	private void initWattingDialog(){
		  wattingDialog = new  ProgressDialog(this);  
		  wattingDialog.setTitle(R.string.alert);
		  wattingDialog.setMessage(getString(R.string.watting_checking_su));
		  // Returning true for the back key consumes it, so the user cannot cancel the dialog
		  // while su is starting.
		  wattingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return KeyEvent.KEYCODE_BACK==keyCode;
			}
		});
	}
	private void initSuProcess(){
		shellExecutor=ShellExecutor.getInstance();
		// A shell is started only if there is no executor or it is not opened; otherwise no dialog
		// is shown.
		if(shellExecutor==null||!shellExecutor.isOpened()){
			wattingDialog.show();
			 callback=new MainActivityHandler();
			// The thread receives the executor and the handler, and posts one of three result
			// codes back to MainActivityHandler.
			Thread t=new StartSuProcessThread(shellExecutor,callback);
			t.start();
		}
	}

	private void initButton(){
		 findViewById(R.id.menuBtn).setOnClickListener(this);
	}


	public void onSuProcessSuccess() {
		// Each su callback closes the waiting dialog first. The two failure callbacks then show an
		// alert whose button only dismisses it, and log an error.
		wattingDialog.dismiss();
		Log.i(TAG, "su start success");
	}
	
	public void onSuProcessFailure() {
		wattingDialog.dismiss();
		//提示不能获取ROOT权限
		alertDialog=UserInterfaceUtils.getSimplyAlertDialog(this, R.string.failure, R.string.failure_su_process_failure,
				R.string.commit, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}		
				});
		alertDialog.show();
		Log.e(TAG, "su start failure");
	}
	
	public void onSuProcessNotAvailable() {
		wattingDialog.dismiss();
		//提示不能获取ROOT权限
		alertDialog=UserInterfaceUtils.getSimplyAlertDialog(this, R.string.failure, R.string.failure_su_process_not_available,
				R.string.commit, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}		
				});
		alertDialog.show();
		Log.e(TAG, "su not available");
	}
	
	public void showExitDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.exit_message);
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive asks ApplicationHider to close all opened apps before finishing, and
				// neutral finishes without that; both then exit the shell. Negative only
				// dismisses.
				if(which==Dialog.BUTTON_POSITIVE){
					ApplicationHider applicationHider=new ApplicationHider(AppHiderActivity.this);
					applicationHider.closeAllOpeningApp();
					finish();
					ShellExecutor.exit();
				}else if(which==Dialog.BUTTON_NEUTRAL){
					finish();
					ShellExecutor.exit();
				}
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(R.string.exit_and_close_all, listener);
		builder.setNeutralButton(R.string.exit_direct, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		AlertDialog exitDialog=builder.create();
		exitDialog.show();
		// getButton returns the buttons only once the dialog is shown, so root mode is checked
		// after show(). Without root the close-all button is disabled.
		boolean isRoot=ShellExecutor.getInstance().isRootMode();
		if(!isRoot){
			exitDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Back never leaves directly: it closes an open menu first, and otherwise asks through
		// the exit dialog.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			if(popupMenu!=null&&popupMenu.isShowing()){
				popupMenu.close();
				consumed=true;
			}else{
				showExitDialog();
				consumed=true;
			}
		}else{
			// Keys other than back go to the base class.
			consumed=super.onKeyDown(keyCode, event);
		}
		return consumed;
	}


	/**
	 * Maps the su thread's result codes to the callbacks. Other codes are ignored.
	 */
	private class MainActivityHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			switch (what) {
			case StartSuProcessThread.MESSAGE_SU_START_SUCCESS:
				onSuProcessSuccess();
				break;
			case StartSuProcessThread.MESSAGE_SU_START_FAILURE:
				onSuProcessFailure();
				break;
			case StartSuProcessThread.MESSAGE_SU_NOT_AVAILABLE:
				onSuProcessNotAvailable();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Builds an ACTION_SEND mail intent. The body text comes first, then between dashed lines: the
	 * app label with a --Single suffix, version name, channel code, device model and Android
	 * release, each on its own CRLF-ended line.
	 */
	public static Intent getFeedbackIntent(Context context) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);

		ApplicationInfo appInfo = context.getApplicationInfo();
		String applicationName = appInfo.packageName;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// Reads this app's own package info for its versionName.
			pi = pm.getPackageInfo(applicationName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@mail.example" });
		mailIntent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.subject_feedback_bug));

		StringBuilder bodyText = new StringBuilder(
				context.getString(R.string.body_feedback));
		bodyText.append("\r\n---------------");
		bodyText.append("\r\n");
		bodyText.append(context.getString(R.string.feedback_name));
		bodyText.append(":");
		bodyText.append(appInfo.loadLabel(pm) + "--Single");
		bodyText.append("\r\n");
		bodyText.append(context.getString(R.string.feedback_version));
		bodyText.append(":");
		bodyText.append(pi.versionName);
		bodyText.append("\r\n");
		bodyText.append(context.getString(R.string.feedback_channel));
		bodyText.append(":");
		// Stays -1 for a channel outside the six listed names; with CHANNEL set to lock2_gm_ad the
		// body line reads 0.
		int channelCode = -1;
		if (CHANNEL.equals("lock2_gm_ad")) {
			channelCode = 0;
		} else if (CHANNEL.equals("lock2_gm_charge")) {
			channelCode = 1;
		} else if (CHANNEL.equals("lock2_china_ad")) {
			channelCode = 2;
		} else if (CHANNEL.equals("lock2_china_charge")) {
			channelCode = 3;
		} else if (CHANNEL.equals("lock2_foreign_ad")) {
			channelCode = 4;
		} else if (CHANNEL.equals("lock2_foreign_charge")) {
			channelCode = 5;
		}
		bodyText.append(channelCode);
		bodyText.append("\r\n");
		bodyText.append(context.getString(R.string.feedback_phone_type));
		bodyText.append(":");
		bodyText.append(Build.MODEL);
		bodyText.append("\r\n");
		bodyText.append(context.getString(R.string.feedback_android_version));
		bodyText.append(":");
		bodyText.append(Build.VERSION.RELEASE);
		bodyText.append("\r\n");
		bodyText.append("---------------");
		bodyText.append("\r\n");
		mailIntent.putExtra(Intent.EXTRA_TEXT,
				bodyText.toString());

		mailIntent.setType("text/plain");
		// The second setType replaces the first, so the intent's type ends up as message/rfc822.
		mailIntent.setType("message/rfc822");
		return mailIntent;
	}
}
