package de.Selnonia.Social;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK sample's stored session: nothing is stored, so every start signs
 * in anew (which the stand-in Facebook does at once).
 */
public class SessionStore {

	public static boolean restore(Facebook session, Context context) {
		return session.isSessionValid();
	}
}
