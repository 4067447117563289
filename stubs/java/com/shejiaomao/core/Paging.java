/* Replacement of the maker's library (com.shejiaomao), not the real thing: a page cursor. */
package com.shejiaomao.core;

public class Paging<T> {
	public static final int DEFAULT_PAGE_SIZE = 10;

	private int pageIndex;
	private int pageSize = -1;
	private boolean lastPage;

	public void moveToNext() {
		pageIndex++;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/** -1 means DEFAULT_PAGE_SIZE */
	public int getPageSize() {
		return pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}
}
