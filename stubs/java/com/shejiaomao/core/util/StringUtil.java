/* Replacement of the maker's library (com.shejiaomao), not the real thing. */
package com.shejiaomao.core.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
