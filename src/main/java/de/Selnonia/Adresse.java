package de.Selnonia;

import android.app.Activity;

/**
 * The address form; it holds the address being entered.
 */
public class Adresse extends Activity
{
	public static String name = "", zusatz = "", strasse = "", plz = "", stadt = "", land = "", ac = "";
}
