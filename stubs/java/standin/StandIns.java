/*
 * Stand-in servers (not the real ones): one HTTP server on 127.0.0.1, on an ephemeral port, that plays the
 * outside servers the app talks to — the GE ad server, the md5 service, the offer-wall server, and the files
 * and images they name. start() brings it up once and points the app's address settings (Java system
 * properties) at it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandIns {

	private static HttpServer server;
	private static String baseUrl;

	private StandIns() {
	}

	/** Starts the stand-ins (once) and sets the address settings; returns http://127.0.0.1:PORT */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			GeAdServer.register(server, baseUrl);
			Md5Server.register(server, baseUrl);
			OfferServer.register(server, baseUrl);
			FileServer.register(server, baseUrl);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.setProperty("ge.server.url", baseUrl + "/ge/");
		System.setProperty("ge.token.url", baseUrl + "/ge/token.php");
		System.setProperty("ge.md5.url", baseUrl + "/md5.php");
		System.setProperty("appoffer.server.url", baseUrl + "/offer/api.php");
		System.setProperty("gameguide.portal.url", baseUrl + "/files/pages/portal.html");
		System.setProperty("gameguide.bbs.url", baseUrl + "/files/pages/bbs.html");
		System.setProperty("guide.image.url", baseUrl + "/files/");
		return baseUrl;
	}
}
