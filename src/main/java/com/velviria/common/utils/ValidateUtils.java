/*
 * Builds the intent for the validation screen that matches the validate type stored by Setting.
 * loadValidateIntent returns an explicit intent for the Password activity for type 1, an
 * action-only intent for types 2 and 3, and an empty intent for any other value.
 */
package com.velviria.common.utils;

import android.content.Context;
import android.content.Intent;

import com.velviria.common.component.Password;

/**
 * desc:根据验证类型生成验证界面的intent<br/>
 */
public class ValidateUtils {
	public static final int VALIDATE_TYPE_PASSWORD = 1;
    public static final int VALIDATE_TYPE_GESTURE = 2;
    public static final int VALIDATE_TYPE_CALCULATOR = 3;

    /**
     * The gesture and calculator actions are matched by intent filters; loadValidateIntent does
     * not use PASSWORD_PATTERN_ACTION, because the password case names the activity class
     * directly.
     */
    public static final String PASSWORD_PATTERN_ACTION = "com.dorvivia.g.applock.VALIDATE" + ".Password";
    public static final String GESTURE_PATTERN_ACTION = "com.dorvivia.g.applock.VALIDATE" + ".ConfirmLockPattern";
    public static final String CALCULATOR_PATTERN_ACTION = "com.dorvivia.g.applock.VALIDATE" + ".CalculatorActivity";

    private Context context;

    public ValidateUtils(Context context) {
        this.context = context;
    }

    /**
     * 生成验证界面的intent
     */
    public Intent loadValidateIntent() {
        Setting setting = new Setting(context);
        Intent validateIntent = new Intent();

        int validateType = setting.getValidateType();
        switch (validateType) {
            case VALIDATE_TYPE_PASSWORD:
                validateIntent.setClass(context, Password.class);
                break;
            case VALIDATE_TYPE_GESTURE:
                validateIntent.setAction(GESTURE_PATTERN_ACTION);
                break;
            case VALIDATE_TYPE_CALCULATOR:
                validateIntent.setAction(CALCULATOR_PATTERN_ACTION);
                break;
            // An unknown type returns an intent with neither a class nor an action set, so the
            // intent does not name a screen to start.
            default:
                // do nothing
                break;
        }

        return validateIntent;
    }
}
