/* Replacement of the maker's library (com.shejiaomao), not the real thing. */
package com.shejiaomao.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

	public static String getFormatString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
