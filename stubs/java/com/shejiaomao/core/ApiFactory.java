/* Replacement of the maker's library (com.shejiaomao), not the real thing: hands out the content services. */
package com.shejiaomao.core;

import com.shejiaomao.core.api.GameService;
import com.shejiaomao.core.api.GuideService;
import com.shejiaomao.core.api.SearchService;
import com.shejiaomao.core.http.auth.Authorization;

public class ApiFactory {

	public static GuideService getGuideService(Authorization auth) {
		return new GuideService();
	}

	public static GameService getGameService(Authorization auth) {
		return new GameService();
	}

	public static SearchService getSearchService(Authorization auth) {
		return new SearchService();
	}
}
