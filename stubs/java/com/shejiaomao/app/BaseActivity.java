/* Replacement of the maker's library (com.shejiaomao), not the real thing: the app's activity base. */
package com.shejiaomao.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class BaseActivity extends SherlockFragmentActivity {

	protected abstract void initParams();

	protected abstract void initComponents();

	protected abstract void bindEvent();
}
