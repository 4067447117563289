/* Replacement of the maker's library (com.shejiaomao), not the real thing: resource ids by name. */
package com.shejiaomao.util;

import android.content.Context;

public class ResUtil {

	public static int getResIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResId(Context context, String name) {
		return getResIdByName(context, "layout", name);
	}

	public static int getIdResId(Context context, String name) {
		return getResIdByName(context, "id", name);
	}

	public static int getDimenResId(Context context, String name) {
		return getResIdByName(context, "dimen", name);
	}

	public static int getDrawableResId(Context context, String name) {
		return getResIdByName(context, "drawable", name);
	}

	public static int getStringResId(Context context, String name) {
		return getResIdByName(context, "string", name);
	}
}
