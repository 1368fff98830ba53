// Stand-in for the app's offer, download and update servers (ads.example, files.example, img.example,
// update.example): answers every request with the file under the data folder at the URL's path, 404 otherwise.
// The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the request
// line carries the absolute URL; only its path is used.
// Run: java stubs/server/stubserver/StubServer.java <port> <dataDir>   (port 0 = any free port)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {

	public static HttpServer start(int port, Path dataDir) throws IOException {
		Path root = dataDir.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, root));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path root) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.readAllBytes(); // a POSTed form is read and not used
		}
		String path = exchange.getRequestURI().getPath();
		Path file = root.resolve(path == null ? "" : path.replaceFirst("^/+", "")).normalize();
		boolean found = file.startsWith(root) && Files.isRegularFile(file);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (found ? " 200" : " 404"));
		if (!found) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java StubServer.java <port> <dataDir>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort() + ", data " + args[1]);
	}
}
