package de.Selnonia.Social;

/**
 * Stand-in for the app's Facebook and Instagram keys (sign-in services that can't be had here):
 * placeholder values that the stand-in sign-ins accept.
 */
public class Constants {

	public static String APP_ID() {
		return "standin-facebook-app";
	}

	public static String CLIENT_ID() {
		return "standin-instagram-client";
	}

	public static String CLIENT_SECRET() {
		return "standin-instagram-secret";
	}

	public static String CALLBACK_URL() {
		return "http://localhost/instagram-callback";
	}
}
