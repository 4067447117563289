/* Replacement of the maker's content service (com.shejiaomao), not the real thing: a game's guide info. */
package com.shejiaomao.core.api;

import com.shejiaomao.core.LibException;
import com.shejiaomao.core.entity.GameGuide;

import org.json.JSONObject;

public class GameService {

	public GameGuide getGameGuide(String appId) throws LibException {
		JSONObject game = GuideData.game(appId);
		return new GameGuide(game.optString("websiteUrl"), game.optString("bbsUrl"));
	}
}
