/* Replacement of the maker's library (com.shejiaomao), not the real thing: a game's guide info. */
package com.shejiaomao.core.entity;

import java.io.Serializable;

public class GameGuide implements Serializable {
	private static final long serialVersionUID = 1L;

	private String websiteUrl;
	private String bbsUrl;

	public GameGuide(String websiteUrl, String bbsUrl) {
		this.websiteUrl = websiteUrl;
		this.bbsUrl = bbsUrl;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}
}
