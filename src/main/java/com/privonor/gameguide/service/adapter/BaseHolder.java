/*
 * Base row-view holder: keeps the inflated view and its Context for subclass lookups, rejects
 * null, and declares reset and recycle hooks.
 */
package com.privonor.gameguide.service.adapter;

import android.content.Context;
import android.view.View;

public abstract class BaseHolder {

	protected View convertView;
	protected Context context;

	public BaseHolder(View view) {
		if (view == null) {
			throw new IllegalArgumentException("convertView is null!");
		}
		this.convertView = view;
		this.context = view.getContext();
	}

	public abstract void recycle();

	public abstract void reset();
}
