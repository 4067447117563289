/* Replacement of the maker's library (com.shejiaomao), not the real thing. */
package com.shejiaomao.util;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.shejiaomao.widget.BaseListAdapter;

public class AdapterUtil {

	/** the BaseListAdapter behind a list's adapter (a list with header or footer views wraps it) */
	public static BaseListAdapter<?> getBaseListAdapter(Adapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (BaseListAdapter<?>) adapter;
	}
}
