/*
 * Shared constants for validation flows: request and result codes, intent extra keys, and the
 * values those extras carry to say what to do after validation and where an activity was started
 * from.
 */
package com.velviria.common.utils;

/**
 * desc:用到的常量<br/>
 */
public interface Constant {
    // 常量代码
    /** 正常通过验证 */
    public static final int REQUEST_CODE_VALIDATE = 101;

    /** 通过验证 */
    public static final int RESULT_CODE_PASSED = 200;
    
    /** 拒绝通过 */
    public static final int RESULT_CODE_DENY = 500;
    
    /** 去修改密码的验证 */
    public static final int REQUEST_CODE_VALIDATE_4_MODIFY_PASSWORD = 102;
    
    /** 去修改手势密码的验证 */
    public static final int REQUEST_CODE_VALIDATE_4_MODIFY_GESTURE = 103;

    /** 界面的标志 这两种情况下需要验证 */
    public static final String EXTRA_START_FROM_INNER = "start_from_inner";

    /** 通知启动MainActivity如何做 */
    public static final String EXTRA_WHAT = "what";
    
    /** 验证后进入主界面 */
    public static final int WHAT_VALIDATE_ENTER_MAIN = 1;
    
    /** 验证后进入被保护应用的列表界面 */
    public static final int WHAT_VALIDATE_ENTER_PROTECT = 2;
    
    /** 验证后进入修改密码的界面 */
    public static final int WHAT_VALIDATE_MODIFY_PASSWORD = 3;

    /** 启动Activity的值 */
    public static final String KEY_ON_START_FROM = "on_start_from";
    /**
     * These are the values for KEY_ON_START_FROM, with -1 marking an unknown origin.
     */
    public static final int ON_START_FROM_UNKNOWN = -1;
    public static final int ON_START_FROM_VALIDATE = 1;
    public static final int ON_START_FROM_INNER = 2;
}
