/* Replacement of the maker's library (com.shejiaomao), not the real thing. */
package com.shejiaomao.util;

import android.app.Activity;
import android.content.Context;

public class CompatUtil {

	public static void overridePendingTransitionSlideInFromRight(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(
				ResUtil.getResIdByName(context, "anim", "slide_in_right"), android.R.anim.fade_out);
		}
	}
}
