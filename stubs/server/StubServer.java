/*
 * Replacement server (a stand-in for the app's web servers, which can't be had here).
 * Listens on http (80) and https (443) of the address it is given; stubs/hosts points the host
 * names the app calls at that address. Every answer is computed from the files under stubs/data.
 * Run: java stubs/server/StubServer.java [address] (the pom starts it before the tests).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final Path DATA = Paths.get("stubs/data");

	public static void main(String[] args) throws Exception {
		String adresse = args.length > 0 ? args[0] : "127.0.0.1";
		HttpHandler handler = StubServer::handle;

		HttpServer http = HttpServer.create(new InetSocketAddress(adresse, 80), 0);
		http.createContext("/", handler);
		http.start();

		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("stubs/stub.jks")) {
			ks.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(adresse, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
		System.out.println("StubServer listening on " + adresse + ":80 and :443");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			// each endpoint: if (...) { send(ex, 200, type, bytes); return; }
			if (rahmen(ex, host, path, query)) return;
			send(ex, 404, "text/plain", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String teil : raw.split("&")) {
			int gleich = teil.indexOf('=');
			String k = gleich < 0 ? teil : teil.substring(0, gleich);
			String v = gleich < 0 ? "" : teil.substring(gleich + 1);
			q.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- picture editor (issue 4): the frames of www.postcards.example ----
	// Categories are the folders under stubs/data/rahmen, their frames the PNG files in them.

	static final Path RAHMEN = DATA.resolve("rahmen");
	static final String RAHMEN_URL = "http://www.postcards.example/vorlagen/";

	static boolean rahmen(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
		if (!host.equals("www.postcards.example")) return false;
		if (path.equals("/whitelable/partner/rahmen-android.php") && "ukat".equals(query.get("typ"))) {
			StringBuilder json = new StringBuilder();
			for (Path kat : inhalt(RAHMEN)) {
				java.util.List<Path> bilder = inhalt(kat);
				if (!bilder.isEmpty()) {
					json.append(json.length() == 0 ? "" : ",").append("{\"unterkat\":\"").append(kat.getFileName())
						.append("\",\"bild\":\"").append(RAHMEN_URL).append(bilder.get(0).getFileName()).append("\"}");
				}
			}
			send(ex, 200, "application/json", ("{\"unterkategorien\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (path.equals("/whitelable/partner/vorlagen-android.php") && "vorlagen".equals(query.get("typ"))) {
			StringBuilder json = new StringBuilder();
			for (Path kat : inhalt(RAHMEN)) {
				if (!kat.getFileName().toString().equals(query.get("ukat"))) continue;
				for (Path bild : inhalt(kat)) {
					String name = bild.getFileName().toString();
					json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(name.replaceAll("\\.png$", ""))
						.append("\",\"bildpfad\":\"").append(RAHMEN_URL).append(name).append("\"}");
				}
			}
			send(ex, 200, "application/json", ("{\"vorlagen\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (path.startsWith("/vorlagen/")) {
			// the gallery shows /vorlagen/<file>, the editor loads the frame as /vorlagen/1200-<file>
			String name = path.substring("/vorlagen/".length()).replaceFirst("^1200-", "");
			for (Path kat : inhalt(RAHMEN)) {
				Path bild = kat.resolve(name);
				if (inhalt(kat).contains(bild)) {
					send(ex, 200, "image/png", java.nio.file.Files.readAllBytes(bild));
					return true;
				}
			}
		}
		return false;
	}

	static java.util.List<Path> inhalt(Path ordner) throws IOException {
		if (!java.nio.file.Files.isDirectory(ordner)) return new java.util.ArrayList<>();
		try (java.util.stream.Stream<Path> s = java.nio.file.Files.list(ordner)) {
			return s.sorted().collect(java.util.stream.Collectors.toList());
		}
	}
}
