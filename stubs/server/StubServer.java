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
			if (bildquellen(ex, host, path, query)) return;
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

	// ===== Orders: the cart's upload (SundB.Senden) =====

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

	// ===== Picture sources: template catalogues and images, Facebook Graph, Instagram =====
	// Templates: stubs/data/bild/vorlagen/<category>/<file>; Facebook: stubs/data/bild/facebook/<album>/<photo>;
	// Instagram: stubs/data/bild/instagram/<photo>. Ids are file names without their extension.

	static final Path BILD = DATA.resolve("bild");

	static boolean bildquellen(HttpExchange ex, String host, String path, Map<String, String> query) throws Exception {
		boolean vorlagenHost = host.equals("www.cardtemplates.example") || host.equals("www.cardmaker.example");
		if (vorlagenHost && path.endsWith("/vorlagen-android.php")) {
			StringBuilder json = new StringBuilder();
			if ("kat".equals(query.get("typ"))) {
				for (Path kat : bildDateien(BILD.resolve("vorlagen"))) {
					json.append(json.length() == 0 ? "" : ",").append("{\"kat\":\"").append(kat.getFileName())
						.append("\",\"bild\":\"http://").append(host).append("/vorlagen/").append(bildDateien(kat).get(0).getFileName()).append("\"}");
				}
				bildJson(ex, 200, "{\"kategorien\":[" + json + "]}");
			} else {
				for (Path v : bildDateien(BILD.resolve("vorlagen").resolve(query.getOrDefault("ukat", "")))) {
					json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(bildId(v))
						.append("\",\"bildpfad\":\"http://").append(host).append("/vorlagen/").append(v.getFileName()).append("\"}");
				}
				bildJson(ex, 200, "{\"vorlagen\":[" + json + "]}");
			}
			return true;
		}
		if (vorlagenHost && path.startsWith("/vorlagen/")) {
			String name = path.substring("/vorlagen/".length());
			boolean gross = name.startsWith("1200-");
			return bildSenden(ex, bildFinde(BILD.resolve("vorlagen"), gross ? name.substring(5) : name), gross ? 0 : 200);
		}
		if (host.equals("graph.facebook.com")) {
			String[] teile = path.substring(1).split("/");
			// The picture is answered here with the image bytes themselves (scaled to 200 wide for
			// type=album), whereas the Graph API's picture edge normally answers with a redirect
			// to the image.
			if (teile.length == 2 && teile[1].equals("picture")) {
				return bildSenden(ex, bildFinde(BILD.resolve("facebook"), teile[0]), "album".equals(query.get("type")) ? 200 : 0);
			}
			// Any token that is present and not the text null is accepted, whereas the Graph API
			// checks that the token is valid.
			if (query.getOrDefault("access_token", "").isEmpty() || query.get("access_token").equals("null")) {
				bildJson(ex, 400, "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\"}}");
				return true;
			}
			StringBuilder json = new StringBuilder();
			if (path.equals("/me/albums")) {
				for (Path album : bildDateien(BILD.resolve("facebook"))) {
					json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(album.getFileName()).append("\",\"name\":\"")
						.append(album.getFileName()).append("\",\"cover_photo\":\"").append(bildId(bildDateien(album).get(0))).append("\"}");
				}
			} else if (teile.length == 2 && teile[1].equals("photos")) {
				// All photos of the album come back in one answer, without the paging object the
				// Graph API adds to its lists.
				for (Path foto : bildDateien(BILD.resolve("facebook").resolve(teile[0]))) {
					java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(foto.toFile());
					json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(bildId(foto)).append("\",\"source\":\"https://graph.facebook.com/")
						.append(bildId(foto)).append("/picture\",\"width\":").append(b.getWidth()).append(",\"height\":").append(b.getHeight()).append("}");
				}
			} else {
				return false;
			}
			bildJson(ex, 200, "{\"data\":[" + json + "]}");
			return true;
		}
		if (host.equals("api.instagram.com") && path.equals("/v1/users/self/media/recent")) {
			// As with the Graph requests, any token other than an empty one or the text null is
			// accepted, whereas the Instagram API rejects tokens it did not issue.
			if (query.getOrDefault("access_token", "").isEmpty() || query.get("access_token").equals("null")) {
				bildJson(ex, 400, "{\"meta\":{\"error_type\":\"OAuthParameterException\",\"code\":400,\"error_message\":\"The access_token provided is invalid.\"}}");
				return true;
			}
			StringBuilder json = new StringBuilder();
			for (Path foto : bildDateien(BILD.resolve("instagram"))) {
				java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(foto.toFile());
				String url = "https://api.instagram.com/media/";
				json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(bildId(foto)).append("\",\"images\":{\"thumbnail\":{\"url\":\"")
					.append(url).append("s150x150/").append(foto.getFileName()).append("\",\"width\":150,\"height\":150},\"standard_resolution\":{\"url\":\"")
					.append(url).append(foto.getFileName()).append("\",\"width\":").append(b.getWidth()).append(",\"height\":").append(b.getHeight()).append("}}}");
			}
			bildJson(ex, 200, "{\"data\":[" + json + "]}");
			return true;
		}
		if (host.equals("api.instagram.com") && path.startsWith("/media/")) {
			boolean klein = path.startsWith("/media/s150x150/");
			return bildSenden(ex, bildFinde(BILD.resolve("instagram"), path.substring(path.lastIndexOf('/') + 1)), klein ? 150 : 0);
		}
		return false;
	}

	/** The entries of a folder, sorted by name; none when it doesn't exist. */
	static java.util.List<Path> bildDateien(Path ordner) throws IOException {
		if (!java.nio.file.Files.isDirectory(ordner)) return new java.util.ArrayList<>();
		try (java.util.stream.Stream<Path> s = java.nio.file.Files.list(ordner)) {
			return s.sorted().collect(java.util.stream.Collectors.toList());
		}
	}

	static String bildId(Path datei) {
		String n = datei.getFileName().toString();
		return n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
	}

	/** The file under ordner (at any depth) named name, or with the id name; null when there is none. */
	static Path bildFinde(Path ordner, String name) throws IOException {
		try (java.util.stream.Stream<Path> s = java.nio.file.Files.walk(ordner)) {
			return s.filter(java.nio.file.Files::isRegularFile).filter(d -> d.getFileName().toString().equals(name) || bildId(d).equals(name))
				.findFirst().orElse(null);
		}
	}

	/** Sends the picture file as it is, or scaled to breite pixels wide as PNG; 404 when it is missing. */
	static boolean bildSenden(HttpExchange ex, Path datei, int breite) throws IOException {
		if (datei == null) {
			send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (breite == 0) {
			send(ex, 200, "image/png", java.nio.file.Files.readAllBytes(datei));
			return true;
		}
		java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(datei.toFile());
		int hoehe = Math.max(1, b.getHeight() * breite / b.getWidth());
		java.awt.image.BufferedImage klein = new java.awt.image.BufferedImage(breite, hoehe, java.awt.image.BufferedImage.TYPE_INT_RGB);
		klein.createGraphics().drawImage(b.getScaledInstance(breite, hoehe, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(klein, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
		return true;
	}

	static void bildJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	// ===== Picture editor: the frames of www.postcards.example =====
	// Categories are the folders under stubs/data/rahmen, their frames the PNG files in them.

	static final Path RAHMEN = DATA.resolve("rahmen");
	static final String RAHMEN_URL = "http://www.postcards.example/vorlagen/";

	static boolean rahmen(HttpExchange ex, String host, String path, Map<String, String> query) throws Exception {
		if (!host.equals("www.postcards.example")) return false;
		if (path.equals("/whitelable/partner/rahmen-android.php") && "ukat".equals(query.get("typ"))) {
			StringBuilder json = new StringBuilder();
			for (Path kat : bildDateien(RAHMEN)) {
				java.util.List<Path> bilder = bildDateien(kat);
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
			for (Path bild : bildDateien(RAHMEN.resolve(query.getOrDefault("ukat", "")))) {
				json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(bildId(bild))
					.append("\",\"bildpfad\":\"").append(RAHMEN_URL).append(bild.getFileName()).append("\"}");
			}
			send(ex, 200, "application/json", ("{\"vorlagen\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (path.startsWith("/vorlagen/")) {
			// the gallery shows /vorlagen/<file>, the editor loads the frame as /vorlagen/1200-<file>
			return bildSenden(ex, bildFinde(RAHMEN, path.substring("/vorlagen/".length()).replaceFirst("^1200-", "")), 0);
		}
		return false;
	}
}
