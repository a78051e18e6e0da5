/*
 * Maps the device's active network to a small status code, then to a short text label.
 * getConnectivityStatus asks the ConnectivityManager for the active network. Any throwable on the
 * way is logged and turned into TYPE_NOT_3G, so callers always get one of the four codes.
 */
package de.Selnonia.ConCheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.Selnonia.Hilfe.Textfile;

public class Connection {
	public static int TYPE_NOT_CONNECTED = 0;
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_3G = 3;
		
	public static String ConnectionStatus(Context context) {
		String status = null;
		int conn = Connection.getConnectivityStatus(context);
		if (conn == TYPE_WIFI) {
			status = "wlan";
		} else if (conn == TYPE_MOBILE) {
			status = "mobil";
		} else if (conn == TYPE_NOT_CONNECTED) {
			// The label here is the text "null", not a null reference.
			status = "null";
		}else if (conn == TYPE_NOT_3G) {
			status = "kein3g";
		}
		return status;
	}

	public static int getConnectivityStatus(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (null != activeNetwork) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					return TYPE_WIFI;
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					return TYPE_MOBILE;
			}
			// Reached both when there is no active network and when the active network is neither
			// Wi-Fi nor mobile.
			return TYPE_NOT_CONNECTED;
		} catch (Throwable t) {
			Textfile.logText(t.toString()+"--> ConnectionCheckALL.NO_3G");
			return TYPE_NOT_3G;
		}
	}
}
