/*
 * Settings screen built from an XML preference resource, whose three clickable items are
 * dispatched by key in onPreferenceClick. The password item opens a custom dialog. That dialog
 * checks the old password against an MD5 hash read through the utils Setting helper's shared
 * preferences, validates the two new entries, then stores the new hash and an isModify flag. The
 * install item opens a store page, falling back to a web page in the stock browser and then in any
 * browser.
 */
package com.velviria.common.component;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.security.androidhider.R;
import com.velviria.common.utils.EncryptMD5;

public class Setting extends ProtectedPreferenceActivity implements Preference.OnPreferenceClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Preferences must be inflated first, or findPreference returns null and the listener
		// calls below throw.
		addPreferencesFromResource(R.xml.setting);
		this.setTitle(R.string.setting);
		this.findPreference("setPassword").setOnPreferenceClickListener(this);
		this.findPreference("InstallationLock").setOnPreferenceClickListener(this);
		this.findPreference("about").setOnPreferenceClickListener(this);

	}
	//监听按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
    	// Back is routed to back() and reported as handled, so the framework's own back handling
    	// never runs; other keys go to the superclass.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		back();
    		exit =true;
    	} else {
    		exit = super.onKeyDown(keyCode, event);
    	}
	    return exit;
	}
	
	@Override
	public void onStartFromValidate() {
		
	}
	@Override
	public void onStartFromInner() {
	}
	private void about(){
		new AlertDialog.Builder(this).
		setTitle(R.string.about).
		setMessage(R.string.about_message).
		setPositiveButton(R.string.commit, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}}).show();
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Keys must match those in the setting XML; an unmatched key does nothing but is still
		// reported as handled by the final return true.
		if(preference.getKey().equals("setPassword")){
			editPasswordDialog();
		}else if(preference.getKey().equals("InstallationLock")){
			try{
				 Intent installIntent = new Intent(Intent.ACTION_VIEW);  
				  installIntent.setData(Uri.parse("market://details?id=com.dorvivia.g.applock"));        
				  startActivity(installIntent);  
			}catch (Exception e) { 
				Intent it = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/lock/"));
				// Pinning the stock browser component makes startActivity throw
				// ActivityNotFoundException where that browser is absent, which the inner catch
				// handles.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try{
					startActivity(it); 
				}catch (ActivityNotFoundException e2) {
					// no stock browser: any browser opens the page
					it.setComponent(null);
					startActivity(it);
				}
			}		
		}
		
		else if(preference.getKey().equals("about")){
			about();
		}
		return true;
	}
	
	/**
	 * Label views beside each input, looked up on every OK press and turned red to mark the field
	 * that failed validation.
	 */
	private TextView text_old_password;
	private TextView text_new_password;
	private TextView text_re_password;
	private AlertDialog myDialog;
	public void editPasswordDialog(){
		final View passwordView = LayoutInflater.from(this).inflate(R.layout.setpassword, null);

		myDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.setting_password_title)
		.setView(passwordView)
		.create();
		// The OK and exit buttons live inside the inflated view rather than being AlertDialog
		// buttons, so the dialog stays open until dismiss is called explicitly.
		myDialog.show();
		Button ok=(Button)passwordView.findViewById(R.id.ok);
		Button exit=(Button)passwordView.findViewById(R.id.exit);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edt_old_password = (EditText)passwordView.findViewById(R.id.edt_old_password); 
				EditText edt_new_password = (EditText)passwordView.findViewById(R.id.edt_new_password); 
				EditText edt_re_password = (EditText)passwordView.findViewById(R.id.edt_re_password); 
				text_old_password=(TextView)passwordView.findViewById(R.id.text_old_password);
				text_new_password=(TextView)passwordView.findViewById(R.id.text_new_password);
				text_re_password=(TextView)passwordView.findViewById(R.id.text_re_password);
				// With no saved password, the comparison falls back to the hash of a built-in
				// default, so the first change needs that default as the old password.
				String oldPass = new com.velviria.common.utils.Setting(Setting.this).getSharedPreferences().getString("password", EncryptMD5.setMD5("1234"));
				// Checks run in a fixed order and stop at the first failure, leaving the dialog
				// open. Example: correct old password, new "abc", confirmation "abd" passes four
				// checks and reaches the mismatch branch, marking both new labels red.
				if (edt_old_password.getText().toString().equals("")) {
					text_old_password.setTextColor(Color.RED);
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_oldpassword_empty), Toast.LENGTH_LONG).show();
				}else if(!EncryptMD5.setMD5(edt_old_password.getText().toString()).equals(oldPass)){					
					text_old_password.setTextColor(Color.RED);
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_oldpassword_Not), Toast.LENGTH_LONG).show();
				}else if(edt_new_password.getText().toString().equals("")){					
					text_new_password.setTextColor(Color.RED);
					// White resets the other new-password label, which an earlier attempt may have
					// turned red.
					text_re_password.setTextColor(Color.WHITE);
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_newpassword_empty), Toast.LENGTH_LONG).show();
				}else if(edt_re_password.getText().toString().equals("")){
					text_new_password.setTextColor(Color.WHITE);
					text_re_password.setTextColor(Color.RED);
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_secondpassword_empty), Toast.LENGTH_LONG).show();
				}else if(!edt_re_password.getText().toString().equals(edt_new_password.getText().toString())){
					text_new_password.setTextColor(Color.RED);
					text_re_password.setTextColor(Color.RED);
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_not_match), Toast.LENGTH_LONG).show();
				}else{
					SharedPreferences.Editor editor=new com.velviria.common.utils.Setting(Setting.this).getEditor();
					// Only the MD5 hash is stored, under the same "password" key the old-password
					// check reads.
					String password =EncryptMD5.setMD5(edt_new_password.getText().toString());
					editor.putString("password", password);
					editor.commit();
					Toast.makeText(Setting.this, Setting.this.getString(R.string.setting_password_success), Toast.LENGTH_LONG).show();
					// A second editor records that the password was changed; both edits commit
					// before the dialog closes.
					SharedPreferences.Editor sp=new com.velviria.common.utils.Setting(Setting.this).getEditor();
    				sp.putBoolean("isModify", true);
    				sp.commit();
					myDialog.dismiss();
				}
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
}
