package de.Selnonia.Social;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Instagram sign-in (a sign-in service that can't be had here): authorize()
 * signs in at once, keeps a made-up access token in the preferences and tells the listener; the
 * photo list then comes from api.instagram.com, which the hosts setting points at the
 * replacement server.
 */
public class InstagramApp {

	public interface OAuthAuthenticationListener {
		void onSuccess();
		void onFail(String error);
	}

	final SharedPreferences session;
	final String clientId;
	OAuthAuthenticationListener listener;

	public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
		this.session = context.getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE);
		this.clientId = clientId;
	}

	public void setListener(OAuthAuthenticationListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return getAccessToken() != null;
	}

	public String getAccessToken() {
		return session.getString("access_token", null);
	}

	public void resetAccessToken() {
		session.edit().remove("access_token").commit();
	}

	public void authorize() {
		session.edit().putString("access_token", "standin-" + clientId + "-" + System.currentTimeMillis()).commit();
		listener.onSuccess();
	}
}
