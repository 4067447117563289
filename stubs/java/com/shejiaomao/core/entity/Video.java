/* Replacement of the maker's library (com.shejiaomao), not the real thing: a game video. */
package com.shejiaomao.core.entity;

import java.io.Serializable;

public class Video implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String descr;
	private String thumbnailPictureUrl;
	private String url;

	public Video(String title, String descr, String thumbnailPictureUrl, String url) {
		this.title = title;
		this.descr = descr;
		this.thumbnailPictureUrl = thumbnailPictureUrl;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescr() {
		return descr;
	}

	public String getThumbnailPictureUrl() {
		return thumbnailPictureUrl;
	}

	public String getUrl() {
		return url;
	}
}
