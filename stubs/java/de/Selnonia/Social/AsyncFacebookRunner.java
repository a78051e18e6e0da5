package de.Selnonia.Social;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's request runner: GETs http://graph.facebook.com/<path> with the
 * parameters and the session's access token on a worker thread and hands the answer to the
 * listener (onFacebookError when the request fails).
 */
public class AsyncFacebookRunner {

	final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String path, Bundle parameters, final BaseRequestListener listener) {
		final Bundle params = new Bundle(parameters);
		params.putString("access_token", facebook.getAccessToken());
		new Thread() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL("http://graph.facebook.com/" + path + "?" + FBUtil.encodeUrl(params)).openConnection();
					InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] puffer = new byte[4096];
					for (int n; (n = in.read(puffer)) != -1;) {
						out.write(puffer, 0, n);
					}
					in.close();
					// An error answer goes to onFacebookError here, while the Facebook SDK hands
					// its body to onComplete.
					if (con.getResponseCode() >= 400) {
						throw new FacebookError(out.toString("UTF-8"));
					}
					listener.onComplete(out.toString("UTF-8"), null);
				} catch (FacebookError e) {
					listener.onFacebookError(e);
				} catch (Throwable t) {
					listener.onFacebookError(new FacebookError(t.toString()));
				}
			}
		}.start();
	}
}
