/* Replacement of the maker's library (com.shejiaomao), not the real thing: a guide column. */
package com.shejiaomao.core.entity;

import java.io.Serializable;

public class Column implements Serializable {
	private static final long serialVersionUID = 1L;

	private int columnId;
	private String name;
	private String descr;

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
}
