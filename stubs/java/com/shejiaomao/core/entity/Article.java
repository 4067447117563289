/* Replacement of the maker's library (com.shejiaomao), not the real thing: a guide article. */
package com.shejiaomao.core.entity;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private Date createdAt;

	public Article(String title, String content, Date createdAt) {
		this.title = title;
		this.content = content;
		this.createdAt = createdAt;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
}
