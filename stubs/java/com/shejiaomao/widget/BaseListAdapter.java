/* Replacement of the maker's library (com.shejiaomao), not the real thing: a list adapter over dataList. */
package com.shejiaomao.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.shejiaomao.core.Paging;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> dataList = new ArrayList<T>();
	private Paging<T> paging = new Paging<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/** null outside the list (e.g. a footer's position) */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean addToLast(List<T> list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		dataList.addAll(list);
		notifyDataSetChanged();
		return true;
	}

	/** inserts the list before the divider item */
	public boolean addToDivider(T divider, List<T> list) {
		int index = dataList.indexOf(divider);
		if (index < 0 || list == null) {
			return false;
		}
		dataList.addAll(index, list);
		notifyDataSetChanged();
		return true;
	}

	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public Paging<T> getPaging() {
		return paging;
	}

	public void setPaging(Paging<T> paging) {
		this.paging = paging;
	}
}
