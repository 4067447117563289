/* Replacement of the maker's library (com.shejiaomao), not the real thing. */
package com.shejiaomao.core.util;

import java.util.List;

public class ListUtil {

	public static boolean isNotEmpty(List<?> list) {
		return list != null && !list.isEmpty();
	}
}
