/*
 * Reads an InputStream into a String using the platform default charset, in chunks of up to 1024
 * bytes.
 */
package com.velviria.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件流操作<br/>
 */
public class IOUtils {
	/**
	 * 读取inputstream为字符串形式
	 * @param in inputstream
	 */
	public static String read2String(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		StringBuilder shellLine = new StringBuilder();
		int hasReaded;
		do {
			// The loop stops after a read that returns nothing or when available reports 0, so it
			// can return before end of stream if more data has not yet arrived.
			if ((hasReaded = in.read(buf)) > 0) {
				shellLine.append(new String(buf, 0, hasReaded));
			} else {
				break;
			}
		} while (in.available() > 0);
		return shellLine.toString();
	}
}
