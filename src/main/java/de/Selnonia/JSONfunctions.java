/*
 * Fetches a URL with HttpURLConnection, copies the whole answer into memory and parses it as one
 * JSON object. Every failure, such as an HTTP error status, a timeout or an answer that is not a
 * JSON object, ends in a log line and null.
 */
package de.Selnonia;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.Selnonia.Hilfe.Textfile;

public class JSONfunctions {

	/**
	 * GETs the URL and reads its answer as a JSON object; null when that fails.
	 */
	public static JSONObject getJSONfromURL(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s between reads; there is no limit on the total time.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.CopyStream(in, out);
			in.close();
			con.disconnect();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Throwable t) {
			Textfile.logText(t.toString() + "--> JSONfunctions.getJSONfromURL");
			return null;
		}
	}
}
