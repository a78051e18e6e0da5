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
			if (bestellung(ex, path)) return;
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

	// ---- issue 7: the cart's upload (SundB.Senden) ----

	static final Path BESTELLUNGEN = Paths.get("target/bestellungen");

	/**
	 * getpostcards-android.php: parses the multipart POST, stores the order in a folder of its own
	 * under target/bestellungen (felder.txt: one "name=value" a line in UTF-8; each file part under
	 * its part name) and answers the order's new authcode, made from its number and its content.
	 */
	static boolean bestellung(HttpExchange ex, String path) throws Exception {
		if (!path.endsWith("/getpostcards-android.php") || !ex.getRequestMethod().equals("POST")) return false;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (!m.find()) {
			send(ex, 400, "text/plain", "no multipart body".getBytes(StandardCharsets.UTF_8));
			return true;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] grenze = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] daten = new byte[body.length + 2];
		daten[0] = '\r';
		daten[1] = '\n';
		System.arraycopy(body, 0, daten, 2, body.length);

		java.nio.file.Files.createDirectories(BESTELLUNGEN);
		int nummer;
		try (java.util.stream.Stream<Path> alle = java.nio.file.Files.list(BESTELLUNGEN)) {
			nummer = (int) alle.count() + 1;
		}
		String authcode = String.format("%04d", nummer)
				+ String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(body))).substring(0, 12);
		Path ordner = java.nio.file.Files.createDirectory(BESTELLUNGEN.resolve(authcode));

		StringBuilder felder = new StringBuilder();
		int anfang = suche(daten, grenze, 0);
		while (anfang >= 0) {
			int kopf = anfang + grenze.length + 2;
			int ende = suche(daten, grenze, kopf);
			if (ende < 0 || daten[anfang + grenze.length] == '-') break;
			int leer = suche(daten, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), kopf);
			String kopfzeilen = new String(daten, kopf, leer - kopf, StandardCharsets.ISO_8859_1);
			byte[] inhalt = java.util.Arrays.copyOfRange(daten, leer + 4, ende);
			String name = wert(kopfzeilen, "name");
			if (wert(kopfzeilen, "filename") != null) {
				java.nio.file.Files.write(ordner.resolve(name), inhalt);
			} else {
				String zeichensatz = wert(kopfzeilen, "charset");
				felder.append(name).append('=').append(new String(inhalt, zeichensatz == null ? "UTF-8" : zeichensatz)).append('\n');
			}
			anfang = ende;
		}
		java.nio.file.Files.write(ordner.resolve("felder.txt"), felder.toString().getBytes(StandardCharsets.UTF_8));
		send(ex, 200, "text/plain", authcode.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	static int suche(byte[] daten, byte[] muster, int von) {
		for (int i = von; i <= daten.length - muster.length; i++) {
			int j = 0;
			while (j < muster.length && daten[i + j] == muster[j]) j++;
			if (j == muster.length) return i;
		}
		return -1;
	}

	/** A parameter of a part's headers, e.g. name="x" or charset=UTF-8; null when absent. */
	static String wert(String kopfzeilen, String parameter) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + parameter + "=\"?([^\";\r\n]*)").matcher(kopfzeilen);
		return m.find() ? m.group(1) : null;
	}
}
