/*
 * Wraps the private "i_setting" SharedPreferences and stores which validation type the app uses.
 * The preferences and the editor are created on first use and kept, so one Setting reuses the same
 * editor for all of its writes.
 */
package com.velviria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * desc:设置<br/>
 * 该类默认使用 {@link Context#MODE_PRIVATE }。所以最好不要改变。<br/>
 */
public class Setting {
	/**
	 * 验证的类型
	 */
	public static final String SETTING_VALIDATE_TYPE = "validate_type";

    public static final String SHAREDPREFERENCES_NAME = "i_setting";

    private Context context;

    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    public Setting(Context context) {
        this.context = context;
    }

    /**
     * desc:同步写值
     *
     * @param validateType
     */
    public void setValidateType(int validateType) {
        SharedPreferences.Editor mEditor = getEditor();
        mEditor.putInt(SETTING_VALIDATE_TYPE, validateType);
        // commit writes before returning, so a following getValidateType on any Setting sees the
        // new value.
        mEditor.commit();
    }

    /**
     * desc:取值
     */
    public int getValidateType() {
        // When nothing has been stored, password validation (VALIDATE_TYPE_PASSWORD, 1) is the
        // default.
        return getSharedPreferences().getInt(SETTING_VALIDATE_TYPE, ValidateUtils.VALIDATE_TYPE_PASSWORD);
    }

    /**
     * desc:获取share
     */
    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }
}
