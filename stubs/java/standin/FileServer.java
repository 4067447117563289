/*
 * Stand-in (not the real servers): serves the files under stubs/data/files/ at BASE/files/<path> (with HTTP
 * ranges: Accept-Ranges, 206 + Content-Range; 404 when missing), the guide's portal and forum pages among them
 * (pages/portal.html, pages/bbs.html). BASE/files/gen/<size>.apk is <size> bytes made from a fixed seed; the query
 * switches ?norange (no ranges taken) and ?rate=<bytes per second> (a slow server) play other servers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileServer {

	private FileServer() {
	}

	/** the bytes served at BASE/files/<path>, null when there are none */
	public static byte[] data(String path) throws IOException {
		if (path.matches("gen/\\d+\\.apk")) {
			byte[] data = new byte[Integer.parseInt(path.substring(4, path.length() - 4))];
			new Random(data.length).nextBytes(data);
			return data;
		}
		File f = new File("stubs/data/files", path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	public static void register(HttpServer server, String base) {
		server.createContext("/files/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(7);
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			byte[] all = data(path);
			if (all == null) {
				GeAdServer.send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			String type = URLConnection.guessContentTypeFromName(path);
			type = type == null ? "application/octet-stream" : type;
			String range = null;
			if (!query.contains("norange")) {
				exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
				range = exchange.getRequestHeaders().getFirst("Range");
			}
			if (range == null || !range.startsWith("bytes=")) {
				send(exchange, 200, type, all, query);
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
			send(exchange, 206, type, Arrays.copyOfRange(all, start, end + 1), query);
		});
	}

	/** sends body, a tenth of rate=<n> bytes every 100 ms when the query names a rate */
	private static void send(HttpExchange exchange, int code, String type, byte[] body, String query)
			throws IOException {
		Matcher rate = Pattern.compile("rate=(\\d+)").matcher(query);
		if (!rate.find()) {
			GeAdServer.send(exchange, code, type, body);
			return;
		}
		int step = Math.max(1, Integer.parseInt(rate.group(1)) / 10);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int i = 0; i < body.length; i += step) {
				out.write(body, i, Math.min(step, body.length - i));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		out.close();
	}
}
