// Stand-in for the app's offer, download and update servers (ads.example, files.example, img.example,
// update.example): answers every request with the file under the data folder at the URL's path, 404 otherwise.
// The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the request
// line carries the absolute URL; only its path is used.
// HTTPS goes through a second proxy port (-Dhttps.proxyHost/-Dhttps.proxyPort): it answers CONNECT and hands the
// tunnel to an HTTPS server with the same files, whose certificate for files.example is in stubs/server/stub.p12
// (password stubpass); the app's JVM trusts it with -Djavax.net.ssl.trustStore=stubs/server/stub.p12.
// Run: java stubs/server/stubserver/StubServer.java <port> <dataDir>   (port 0 = any free port; HTTPS on port+1)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static HttpServer start(int port, Path dataDir) throws IOException {
		Path root = dataDir.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, root));
		server.start();
		return server;
	}

	private static final String KEYSTORE = "stubs/server/stub.p12";
	private static final char[] PASSWORD = "stubpass".toCharArray();

	/** The server's key and certificate; a client that trusts this store trusts the server. */
	public static KeyStore keyStore() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		return keys;
	}

	/** The HTTPS proxy on port; closing it stops the HTTPS server behind it. */
	public static ServerSocket startTls(int port, Path dataDir) throws Exception {
		Path root = dataDir.toAbsolutePath().normalize();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", exchange -> answer(exchange, root));
		https.start();
		ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client, https.getAddress().getPort())).start();
				}
			} catch (IOException closed) {
				https.stop(0);
			}
		});
		accept.setDaemon(true);
		accept.start();
		return proxy;
	}

	// Reads the CONNECT request up to its empty line, answers 200 and then copies bytes both ways.
	private static void tunnel(Socket client, int httpsPort) {
		try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			System.out.println(head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0]);
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// the other side has closed
				}
			});
			up.start();
			server.getInputStream().transferTo(client.getOutputStream());
			up.join();
		} catch (Exception e) {
			// a tunnel that breaks off ends here
		}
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

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java StubServer.java <port> <dataDir>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		ServerSocket tls = startTls(server.getAddress().getPort() + 1, Paths.get(args[1]));
		System.out.println("stub server on 127.0.0.1:" + server.getAddress().getPort() + ", HTTPS proxy on "
				+ tls.getLocalPort() + ", data " + args[1]);
	}
}
