/* Replacement of the maker's content service (com.shejiaomao), not the real thing: keyword search. */
package com.shejiaomao.core.api;

import com.shejiaomao.core.LibException;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.entity.Article;

import java.util.List;

public class SearchService {

	/** articles whose title or text hold the keyword (ignoring case) */
	public List<Article> searchArticleList(String appId, String keyword, Paging<Article> paging) throws LibException {
		return GuideData.page(GuideData.articles(appId, 0, keyword), paging);
	}
}
