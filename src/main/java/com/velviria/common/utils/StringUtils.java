package com.velviria.common.utils;

/**
 * desc:字符串拼接<br/>
 */
public class StringUtils {

	/**
	 * Joins the parts as they are, e.g. ("pm", " ", "disable", " a.b", "/a.b.C") gives
	 * "pm disable a.b/a.b.C".
	 */
	public static String uniteString(String... parts) {
		StringBuilder united = new StringBuilder();
		for (String part : parts) {
			united.append(part);
		}
		return united.toString();
	}

	/**
	 * Joins the parts with the last argument between them, e.g. ("chmod", "755", "/data/x", " ")
	 * gives "chmod 755 /data/x".
	 */
	public static String uniteStringBySplitor(String... partsAndSplitor) {
		// The last argument is the separator, never a part. With one argument the result is empty;
		// with none, last is -1 and nothing is appended.
		int last = partsAndSplitor.length - 1;
		StringBuilder united = new StringBuilder();
		for (int i = 0; i < last; i++) {
			if (i > 0) {
				united.append(partsAndSplitor[last]);
			}
			united.append(partsAndSplitor[i]);
		}
		return united.toString();
	}
}
