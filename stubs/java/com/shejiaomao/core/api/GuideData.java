/*
 * Replacement of the maker's content service (com.shejiaomao), not the real thing: the services answer from
 * the guide JSON file named by system property guide.data (default stubs/data/guide.json).
 */
package com.shejiaomao.core.api;

import com.shejiaomao.core.LibException;
import com.shejiaomao.core.Paging;
import com.shejiaomao.core.entity.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class GuideData {

	private GuideData() {
	}

	static JSONObject game(String appId) throws LibException {
		try {
			File file = new File(System.getProperty("guide.data", "stubs/data/guide.json"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					bytes.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			JSONArray games = new JSONObject(new String(bytes.toByteArray(), "UTF-8"))
				.getJSONArray("games");
			for (int i = 0; i < games.length(); i++) {
				if (games.getJSONObject(i).getString("appId").equals(appId)) {
					return games.getJSONObject(i);
				}
			}
		} catch (IOException e) {
			throw new LibException("guide data unreadable", e);
		} catch (JSONException e) {
			throw new LibException("guide data unreadable", e);
		}
		throw new LibException("no guide for " + appId, null);
	}

	/** the game's articles of one column, or (keyword not null) those whose title or text hold the keyword */
	static List<Article> articles(String appId, int columnId, String keyword) throws LibException {
		List<Article> list = new ArrayList<Article>();
		try {
			JSONArray array = game(appId).getJSONArray("articles");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String title = o.getString("title");
				String content = o.getString("content");
				if (keyword == null ? o.getInt("columnId") == columnId
						: (title + "\n" + content).toLowerCase().contains(keyword.toLowerCase())) {
					list.add(new Article(title, content,
						new SimpleDateFormat("yyyy-MM-dd").parse(o.getString("createdAt"))));
				}
			}
		} catch (JSONException e) {
			throw new LibException("guide data unreadable", e);
		} catch (ParseException e) {
			throw new LibException("guide data unreadable", e);
		}
		return list;
	}

	static <T> List<T> page(List<T> all, Paging<T> paging) {
		int size = paging.getPageSize();
		int from = Math.min(Math.max(paging.getPageIndex() - 1, 0) * size, all.size());
		int to = Math.min(from + size, all.size());
		paging.setLastPage(to == all.size());
		return new ArrayList<T>(all.subList(from, to));
	}
}
