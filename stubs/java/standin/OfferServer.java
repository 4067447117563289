/*
 * Stand-in (not the real server): the offer-wall server behind com.privonor.appoffer (YoucAppService and the
 * offer pages). Answers api.php at BASE/offer/api.php from stubs/data/offers.json: c=ad_click (the offer wall,
 * adtype 1, or the screen ad, adtype 2: HTML pages that use the appOffer bridge), c=ad_show (the show report),
 * c=ad_active (an offer's points once per device, then resultCode 3) and c=ad_points (the device's total).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfferServer {

	/** the show reports received, as "adtype sourceAppId channel deviceId" */
	public static final List<String> SHOWS = Collections.synchronizedList(new ArrayList<String>());

	private static final Set<String> activated = new HashSet<String>();
	private static final Map<String, Long> points = new HashMap<String, Long>();

	private OfferServer() {
	}

	public static void register(HttpServer server, final String base) {
		server.createContext("/offer/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
				String body;
				String type = "application/json; charset=utf-8";
				try {
					if (!exchange.getRequestURI().getPath().endsWith("/api.php")) {
						body = result(404, null, "找不到指定页面");
					} else if ("ad_click".equals(q.get("c"))) {
						body = page(base, q);
						type = "text/html; charset=utf-8";
					} else {
						body = answer(q);
					}
				} catch (Exception e) {
					body = result(999, null, "未知错误，请稍后重试");
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
	}

	private static JSONArray offers() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/offers.json")), StandardCharsets.UTF_8));
	}

	private static String result(int code, JSONObject data, String msg) {
		return "{\"resultCode\":\"" + code + "\",\"data\":" + (data == null ? "\"\"" : data) + ",\"msg\":" + JSONObject.quote(msg) + "}";
	}

	private static synchronized String answer(Map<String, String> q) throws Exception {
		String device = q.get("deviceId");
		if ("ad_show".equals(q.get("c"))) {
			SHOWS.add(q.get("adtype") + " " + q.get("sourceAppId") + " " + q.get("channel") + " " + device);
			return result(1, null, "");
		}
		if ("ad_points".equals(q.get("c"))) {
			Long total = points.get(device);
			return result(1, new JSONObject().put("points", String.valueOf(total == null ? 0 : total)), "");
		}
		if ("ad_active".equals(q.get("c"))) {
			JSONArray offers = offers();
			for (int i = 0; i < offers.length(); i++) {
				JSONObject offer = offers.getJSONObject(i);
				if (offer.getString("appId").equals(q.get("appId"))) {
					if (!activated.add(device + " " + q.get("appId"))) {
						return result(3, null, "已激活过此应用");
					}
					long earned = offer.getLong("points");
					Long total = points.get(device);
					points.put(device, (total == null ? 0 : total) + earned);
					return result(1, new JSONObject().put("points", String.valueOf(earned)),
							"激活" + offer.getString("name") + "，获得" + earned + "积分");
				}
			}
			return result(2, null, "获取指定应用积分异常");
		}
		return result(404, null, "找不到指定页面");
	}

	/** the offer wall (adtype 1: every offer) or the screen ad (adtype 2: the first one) */
	private static String page(String base, Map<String, String> q) throws Exception {
		JSONArray offers = offers();
		String adType = "2".equals(q.get("adtype")) ? "2" : "1";
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append("2".equals(adType) ? "推荐应用" : "积分墙").append("</title><script>")
				.append("function go(id, name, url) { if (appOffer.isInstalled(id)) appOffer.open(id);")
				.append(" else appOffer.download(id, name, url, ").append(adType).append("); }</script></head><body>")
				.append("<p>").append(q.get("sourceAppId")).append(" / ").append(q.get("channel")).append("</p>");
		for (int i = 0; i < ("2".equals(adType) ? Math.min(1, offers.length()) : offers.length()); i++) {
			JSONObject offer = offers.getJSONObject(i);
			html.append("<p>").append(offer.getString("name")).append(" +").append(offer.getLong("points"))
					.append("积分 <button onclick=\"go('").append(offer.getString("appId")).append("', '")
					.append(offer.getString("name")).append("', '").append(base).append("/files/")
					.append(offer.getString("file")).append("')\">下载</button></p>");
		}
		return html.append("<p><a href=\"javascript:appOffer.close()\">返回</a></p></body></html>").toString();
	}
}
