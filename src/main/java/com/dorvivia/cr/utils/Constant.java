/*
 * Shared constants: the feedback address, main package and interface class, the shared preferences
 * name, intent extra keys, WHAT_ codes for the purpose of a validation, request codes and two
 * result codes.
 */
package com.dorvivia.cr.utils;

public interface Constant {
	public static final String FEEDBACK_EMAIL="feedback@mail.example";
	/**
	 * Matched case-insensitively against launchable activity names, so the list of apps to hide
	 * leaves this entry out.
	 */
	public static final String MAIN_INTERFACE_CLASS="com.dorvivia.g.applock.MainInterface";
	public static final String MAIN_APPLICATION_PACKAGE="com.dorvivia.g.applock";
	
	public static final String COMMON_SHARE_PREFERENCES="commonData";
	
	public static final String EXTRA_START_FROM_INNER="start_from_inner";//为true时从内部启动
	public static final String EXTRA_WHAT="what";
	
	public static final int WHAT_VALIDATE_ENTER_MAIN=1;
	public static final int WHAT_VALIDATE_ENTER_PROTECT=2;
	public static final int WHAT_VALIDATE_MODIFY_PASSWORD=3;
	public static final int REQUEST_CODE_VALIDATE=101;
	public static final int REQUEST_CODE_VALIDATE_4_MODIFY_PASSWORD=102;
	public static final int REQUEST_CODE_VALIDATE_4_MODIFY_GESTURE=103;
	
	public static final int RESULT_CODE_PASSED=200;
	public static final int RESULT_CODE_DENY=500;
	
}
