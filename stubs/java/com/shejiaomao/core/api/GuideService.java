/* Replacement of the maker's content service (com.shejiaomao), not the real thing: columns, guides, videos. */
package com.shejiaomao.core.api;

import com.shejiaomao.core.LibException;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.entity.Article;
import com.shejiaomao.core.entity.Column;
import com.shejiaomao.core.entity.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GuideService {

	public List<Column> getColumnList(String appId) throws LibException {
		List<Column> list = new ArrayList<Column>();
		try {
			JSONArray array = GuideData.game(appId).getJSONArray("columns");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Column column = new Column();
				column.setColumnId(o.getInt("id"));
				column.setName(o.getString("name"));
				column.setDescr(o.optString("descr"));
				list.add(column);
			}
		} catch (JSONException e) {
			throw new LibException("guide data unreadable", e);
		}
		return list;
	}

	public List<Article> getGuideList(String appId, int columnId, Paging<Article> paging) throws LibException {
		return GuideData.page(GuideData.articles(appId, columnId, null), paging);
	}

	/** thumbnails are relative paths in the data, prefixed by system property guide.image.url */
	public List<Video> getVideoList(String appId, Paging<Video> paging) throws LibException {
		List<Video> list = new ArrayList<Video>();
		String imageUrl = System.getProperty("guide.image.url", "file:stubs/data/files/");
		try {
			JSONArray array = GuideData.game(appId).getJSONArray("videos");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new Video(o.getString("title"), o.getString("descr"),
					imageUrl + o.getString("thumbnail"), o.getString("url")));
			}
		} catch (JSONException e) {
			throw new LibException("guide data unreadable", e);
		}
		return GuideData.page(list, paging);
	}
}
