/*
 * Holds app-wide constants: the status strings returned by EncryptDES.encrypt and decrypt, ad
 * identifiers, the app name, ad keywords, and switches for ads and test mode.
 */
package com.velviria.common.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 是关于App的基本信息的类
 * */
public class CommonData {
	/** 
     * the base information of the App  
     * */
	public static final String CREATE_FILE_ERROR = "CREATE_FILE_ERROR";
    public static final String ENCRYPT_PROCESS_ERROR = "ENCRYPT_PROCESS_ERROR";
    /**
     * Of these strings, EncryptDES returns SUCCESS, CREATE_FILE_ERROR, ENCRYPT_PROCESS_ERROR,
     * THE_ENCRYPT_FILE and NOT_ENCRYPT_FILE, so callers must compare them by value.
     */
    public static final String THE_ENCRYPT_FILE = "THE_ENCRYPT_FILE";
    public static final String NOT_ZIP_FILE = "NOT_ZIP_FILE";
    public static final String THE_ZIP_FILE = "THE_ZIP_FILE";
    public static final String NOT_ENCRYPT_FILE = "NOT_ENCRYPT_FILE";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
	/**
	 * the public id of admob
	 * */
	public static final String ADMOB_PUBLIC_ID = "ADMOB_PUBLIC_ID_PLACEHOLDER";

	/**
	 * the client id of admob
	 * */
	public static final String CLIENT_ID = "ADMOB_CLIENT_ID_PLACEHOLDER";

	/**
	 * the channel id of admob
	 * */
	public static final String CHANNEL_ID = "ADMOB_CHANNEL_ID_PLACEHOLDER";

	/**
	 * the company name of the developer
	 * */
	public static final String COMPANY_NAME = "Sample Studio";

	/**
	 * the app name
	 * */
	public static final String APP_NAME = "App Lock";

	// *************************************************************************
	/** 
     * 锁机小关键词 
     * */
	public static final String KEYWORDS = "购物+网游+壁纸+shopping+communication+love+friends+facebook+twitter+job+music+video+movies+android,game+privacy+Utilities+hide,photo+safe+lawyer+medical+encrypt+system,tool+sill";
	
	/** 
     * 在admob新建的广告所有的关键词
     * */
	public static final Set<String> ADMOB_KEYWORDS = new HashSet<String>() {
		{
			// The set is filled by an instance initializer of an anonymous HashSet subclass. It
			// does not mirror KEYWORDS: comma-joined terms there, such as android,game, appear
			// here space-separated, and extra terms are added, so the two must be edited
			// separately.
			add("购物");
			add("网游");
			add("壁纸");
			add("shopping");
			add("communication");
			add("love");
			add("friends");
			add("facebook");
			add("twitter");
			add("job");
			add("music");
			add("video");
			add("movies");
			add("android game");
			add("privacy");
			add("Utilities");
			add("hide photo");
			add("safe");
			add("law");
			add("medical");
			add("encrypt");
			add("sill");
			add("android");
			add("medicare");
			add("adult");
			add("chat");
		}
	};

	// **************************************************************************
	/** 
     * 广告位开关
     * */
	public static final Boolean AD_TURN_ON = true;

	/** 
     * 测试模式
     * */
	public static final Boolean TEST_MODE = false;
}
