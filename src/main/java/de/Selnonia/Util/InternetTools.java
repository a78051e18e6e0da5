/*
 * Provides small connectivity checks: whether any network is active and connected, whether
 * Connection reports a status other than four non-WLAN values, and showing the no-connection
 * dialog.
 */
package de.Selnonia.Util;

import android.content.Context;
import android.net.ConnectivityManager;

import de.Selnonia.ConCheck.Connection;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.InternetDialog;

public class InternetTools {
	
	public static boolean isOnline(Context mContext) {

		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			result = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		} 
		catch (Throwable t) {
			// Any failure, including a missing service, is logged and reported as offline.
			Textfile.logText(t.toString() + "--> Tool isOnline <--");
			result = false;
		}
		return result;
	}
	
	public static boolean isWlan(Context mContext){
		// ConnectionStatus is queried anew for each comparison, up to four times per call.
		return !Connection.ConnectionStatus(mContext).equals("null")
				&& !Connection.ConnectionStatus(mContext).equals("mobil")
				&& !Connection.ConnectionStatus(mContext).equals("conmanisnull")
				&& !Connection.ConnectionStatus(mContext).equals("kein3g");
	}
	
	public static void noVerbindung(Context mContext){
		new InternetDialog(mContext).show();
	}	
}
