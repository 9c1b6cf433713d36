/*
 * PreferenceActivity that applies the same validation gate to settings screens. onStart reads the
 * origin flag from the BaseContextValues application. An unknown origin launches the validation
 * intent for a result, while a validate or inner origin is reset to unknown before the matching
 * subclass hook runs. Subclasses must launch other screens and go back through the helpers below,
 * which mark the move as inner; otherwise the next start asks for validation.
 */
package com.velviria.common.component;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.velviria.common.utils.Constant;
import com.velviria.common.utils.ValidateUtils;

public abstract class ProtectedPreferenceActivity extends PreferenceActivity {

	protected void onStart() {
		super.onStart();

		// The application object must be a BaseContextValues, or this cast throws.
		BaseContextValues contextValues = (BaseContextValues) getApplication();

		switch (contextValues.getOnStartFrom()) {
		case Constant.ON_START_FROM_UNKNOWN:
			ValidateUtils validateUtils = new ValidateUtils(this);

			Intent validateIntent = validateUtils.loadValidateIntent();

			startActivityForResult(validateIntent, Constant.REQUEST_CODE_VALIDATE);
			break;
		case Constant.ON_START_FROM_VALIDATE:
			// The flag is reset first, so a later start without a new flag falls back to
			// validation.
			contextValues.setOnStartFrom(Constant.ON_START_FROM_UNKNOWN);

			onStartFromValidate();
			break;
		case Constant.ON_START_FROM_INNER:
			contextValues.setOnStartFrom(Constant.ON_START_FROM_UNKNOWN);
			onStartFromInner();
			break;
		}
	}

	public void startInnerActivity(Intent intent) {
		((BaseContextValues) getApplication()).setOnStartFrom(Constant.ON_START_FROM_INNER);
		startActivity(intent);
	}

	public void startInnerActivityForResult(Intent intent, int requestCode) {
		((BaseContextValues) getApplication()).setOnStartFrom(Constant.ON_START_FROM_INNER);
		startActivityForResult(intent, requestCode);
	}
	
	public void back() {
		((BaseContextValues) getApplication()).setOnStartFrom(Constant.ON_START_FROM_INNER);
		finish();
	}

	public abstract void onStartFromValidate();

	public abstract void onStartFromInner();
}
