/*
 * Stand-in (not the real server): the GE ad server behind cn.melvono.vip.feng.utils.ApiClient, at BASE/ge/.
 * Answers from stubs/data/ads.json in the shapes the SDK's parsers read. A device is its token (token.php gives
 * each new install one); its report (open.php) is kept, refused when it is not JSON; ads a device has earned
 * leave its ad lists and show as installed on its wall; a download id (down.php) earns its egg once
 * (success.php), a sign-in once per device, earned app and sign-in period (memberapp.php).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeAdServer {

	private static final Map<Integer, Integer> dids = new HashMap<Integer, Integer>();
	private static final Set<String> earned = new HashSet<String>();
	private static final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();

	private GeAdServer() {
	}

	public static void register(HttpServer server, final String base) {
		server.createContext("/ge/", exchange -> {
			Map<String, String> p = params(exchange);
			String name = exchange.getRequestURI().getPath().substring(4);
			String body;
			try {
				body = answer(name, p, base);
			} catch (JSONException e) {
				body = null;
			}
			send(exchange, body == null ? 404 : 200, "application/json; charset=utf-8",
					body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static synchronized String answer(String name, Map<String, String> p, String base) throws JSONException {
		String device = String.valueOf(p.get("token"));
		JSONObject out = new JSONObject().put("status", 1);
		switch (name) {
		case "token.php":
			return out.put("token", UUID.randomUUID().toString().replace("-", "")).toString();
		case "open.php":
			try {
				devices.put(device, new JSONObject(String.valueOf(p.get("device"))));
			} catch (JSONException e) {
				return fail("设备信息无效");
			}
			return out.toString();
		case "admini.php":
		case "adinteractive.php":
			return list(name, base, device, toInt(p.get("offset")));
		case "tableplaque.php":
		case "adcustom.php":
		case "adrecommend.php":
			return list(name, base, device, 0);
		case "adcustomone.php":
			return list(name, base, device, 1);
		case "down.php":
			JSONObject ad = ad(toInt(p.get("appid")));
			if (ad == null) {
				return fail("没有这个应用");
			}
			int did = 1000 + dids.size();
			dids.put(did, ad.getInt("appid"));
			return out.put("did", did).toString();
		case "success.php":
			Integer appid = dids.get(toInt(p.get("did")));
			if (appid == null) {
				return fail("下载编号无效");
			}
			if (!earned.add("did " + toInt(p.get("did"))) || !earned.add(device + " " + appid)) {
				return fail("此应用已获得过奖励");
			}
			return out.put("egg", ad(appid).getInt("egg")).toString();
		case "memberapp.php":
			appid = dids.get(toInt(p.get("did")));
			ad = ad(appid == null ? toInt(p.get("did")) : appid);
			if (ad == null || ad.getInt("signcontrol") != 1 || !earned.contains(device + " " + ad.getInt("appid"))) {
				return fail("此应用没有签到奖励");
			}
			if (!signId(ad).equals(p.get("signid")) || !earned.add(device + " " + ad.getInt("appid") + " " + signId(ad))) {
				return fail("还没到签到时间");
			}
			return out.put("egg", ad.getInt("egg")).toString();
		default:
			return null;
		}
	}

	/** the ads as the parsers read them: data "1".."n"; the wall keeps earned ones, marked install 1 */
	private static String list(String name, String base, String device, int limit) throws JSONException {
		boolean wall = name.equals("adrecommend.php");
		JSONArray ads = ads();
		JSONObject data = new JSONObject();
		for (int i = 0; i < ads.length() && (limit <= 0 || data.length() < limit); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			int appid = ad.getInt("appid");
			boolean done = earned.contains(device + " " + appid);
			if (done && !wall) {
				continue;
			}
			for (String key : new String[] { "download", "logo", "adpic", "img1", "img2" }) {
				ad.put(key, base + "/files/ge/" + ad.getString(key));
			}
			ad.put("appimage", name.equals("adcustomone.php") ? new JSONObject().put("img1", ad.get("img1")).put("img2", ad.get("img2"))
					: ad.get("img1"));
			ad.put("install", done ? 1 : 0);
			if (ad.getInt("signcontrol") == 1) {
				ad.put("signid", signId(ad));
				ad.put("signmark", done && !earned.contains(device + " " + appid + " " + signId(ad)) ? 1 : 0);
				ad.put("signstatus", 1);
			}
			data.put(String.valueOf(data.length() + 1), ad);
		}
		return data.length() == 0 ? fail("这批应用都被下载完") : new JSONObject().put("status", 1).put("data", data).toString();
	}

	/** the sign-in period: one per signinterval days */
	private static String signId(JSONObject ad) throws JSONException {
		return ad.getInt("appid") + "-" + LocalDate.now().toEpochDay() / Math.max(1, ad.getInt("signinterval"));
	}

	private static JSONObject ad(int appid) throws JSONException {
		JSONArray ads = ads();
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getInt("appid") == appid) {
				return ads.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray ads() throws JSONException {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/ads.json")), StandardCharsets.UTF_8))
					.getJSONArray("apps");
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}

	private static String fail(String message) throws JSONException {
		return new JSONObject().put("status", 0).put("message", message).toString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** query and form parameters of a request */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				try {
					p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				} catch (IllegalArgumentException e) {
					p.put(pair.substring(0, i), pair.substring(i + 1));
				}
			}
		}
		return p;
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
