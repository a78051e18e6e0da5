package de.Selnonia.Social;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK sample's request listener: subclasses take the answer in
 * onComplete; a failed request is only logged unless they handle onFacebookError.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}
}
