package de.Selnonia.Social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service that can't be had here): authorize()
 * signs in at once with a made-up access token; the Graph requests then go through
 * AsyncFacebookRunner to graph.facebook.com, which the hosts setting points at the replacement
 * server.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(FBDialogError e);
		void onCancel();
	}

	final String appId;
	String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
		accessToken = "standin-" + appId + "-" + System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Empty here; the Facebook SDK passes the sign-in result on to the dialog listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
