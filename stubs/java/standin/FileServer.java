/*
 * Stand-in (not the real servers): serves the files under stubs/data/files/ at BASE/files/<path> (with HTTP
 * ranges: Accept-Ranges, 206 + Content-Range; 404 when missing), and the guide's portal and forum pages at
 * BASE/portal and BASE/bbs.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class FileServer {

	private FileServer() {
	}

	/** the data file behind BASE/files/<path> */
	static File file(String path) {
		return new File("stubs/data/files", path);
	}

	public static void register(HttpServer server, String base) {
		server.createContext("/files/", exchange -> {
			File f = file(exchange.getRequestURI().getPath().substring(7));
			if (!f.isFile()) {
				GeAdServer.send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			byte[] all = Files.readAllBytes(f.toPath());
			String type = URLConnection.guessContentTypeFromName(f.getName());
			String range = exchange.getRequestHeaders().getFirst("Range");
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (range == null || !range.startsWith("bytes=")) {
				GeAdServer.send(exchange, 200, type == null ? "application/octet-stream" : type, all);
				return;
			}
			String[] r = range.substring(6).split("-", -1);
			int start = Integer.parseInt(r[0].trim());
			int end = r[1].trim().isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(r[1].trim()), all.length - 1);
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				GeAdServer.send(exchange, 416, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
			GeAdServer.send(exchange, 206, type == null ? "application/octet-stream" : type,
					Arrays.copyOfRange(all, start, end + 1));
		});
		server.createContext("/portal", exchange -> GeAdServer.send(exchange, 200, "text/html; charset=utf-8",
				page("游戏攻略门户", "更多游戏攻略与资讯").getBytes(StandardCharsets.UTF_8)));
		server.createContext("/bbs", exchange -> GeAdServer.send(exchange, 200, "text/html; charset=utf-8",
				page("玩家论坛", "和其他玩家讨论攻略").getBytes(StandardCharsets.UTF_8)));
	}

	private static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>";
	}
}
