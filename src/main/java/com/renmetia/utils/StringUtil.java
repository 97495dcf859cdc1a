/*
 * A static check for null or whitespace-only strings.
 */
package com.renmetia.utils;

public class StringUtil {

	/** null 或只有空白时为 true */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
