package com.velviria.common.component;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.velviria.common.utils.ValidateUtils;

public abstract class ProtectedPreferenceActivity extends PreferenceActivity {

	protected void onStart() {
		super.onStart();

		BaseContextValues contextValues = (BaseContextValues) getApplication();

		// -1: not validated yet, 1: back from validation, 2: back from an inner activity
		switch (contextValues.getOnStartFrom()) {
		case -1:
			ValidateUtils validateUtils = new ValidateUtils(this);

			Intent validateIntent = validateUtils.loadValidateIntent();

			startActivityForResult(validateIntent, 101);
			break;
		case 1:
			contextValues.setOnStartFrom(-1);

			onStartFromValidate();
			break;
		case 2:
			contextValues.setOnStartFrom(-1);
			onStartFromInner();
			break;
		}
	}

	public void startInnerActivity(Intent intent) {
		((BaseContextValues) getApplication()).setOnStartFrom(2);
		startActivity(intent);
	}

	public void startInnerActivityForResult(Intent intent, int requestCode) {
		((BaseContextValues) getApplication()).setOnStartFrom(2);
		startActivityForResult(intent, requestCode);
	}
	
	public void back() {
		((BaseContextValues) getApplication()).setOnStartFrom(2);
		finish();
	}

	public abstract void onStartFromValidate();

	public abstract void onStartFromInner();
}
