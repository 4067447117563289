/*
 * Stand-in (not the real service): the md5 service that com.welrerio.ge's DownloadTask asks, at BASE/md5.php.
 * A form POST of id, appid and url is answered with {"status":1,"data":{"md5":...}}, the MD5 of the file that
 * this server's FileServer serves at that url, or {"status":0} when there is no such file.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Server {

	private Md5Server() {
	}

	public static void register(HttpServer server, final String base) {
		server.createContext("/md5.php", exchange -> {
			String url = GeAdServer.params(exchange).get("url");
			String body = "{\"status\":0}";
			if (url != null && url.startsWith(base + "/files/")) {
				byte[] data = FileServer.data(URI.create(url).getPath().substring(7));
				if (data != null) {
					try {
						StringBuilder md5 = new StringBuilder();
						for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
							md5.append(String.format("%02x", b));
						}
						body = "{\"status\":1,\"data\":{\"md5\":\"" + md5 + "\"}}";
					} catch (NoSuchAlgorithmException e) {
						throw new IOException(e);
					}
				}
			}
			GeAdServer.send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		});
	}
}
