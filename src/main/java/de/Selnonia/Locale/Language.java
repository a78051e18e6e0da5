package de.Selnonia.Locale;

import de.Selnonia.Selnonia;

import java.util.Locale;

/**
 * Builds the account page URLs. Both branches of each method return the same string, so the device
 * language never changes the result; only Selnonia.lang picks the page language.
 */
public class Language {

	// ##################################################
	// #
	// # HERE YOU GIVE EVERY PAGE ITS OWN URL
	// #
	// ##################################################



	// ##################################################
	// # FUNCTION: getHTTPSKundenkontoURL
	// ##################################################
	public static String getHTTPSKundenkontoURL()
	{
		// getDisplayLanguage is localized, so this matches only when the default locale's language
		// shows itself as "Deutsch".
		if (Locale.getDefault().getDisplayLanguage().equals("Deutsch"))
		{
			return "https://www.cards.example/mobileapps/account.php?lang=" + Selnonia.lang;
		}
		else
		{
			return "https://www.cards.example/mobileapps/account.php?lang=" + Selnonia.lang;
		}
	}



	// ##################################################
	// # FUNCTION: getHTTPKundenkontoURL
	// ##################################################
	public static String getHTTPKundenkontoURL()
	{
		if (Locale.getDefault().getDisplayLanguage().equals("Deutsch"))
		{
			return "http://www.cards.example/mobileapps/account.php?lang=" + Selnonia.lang;
		}
		else
		{
			return "http://www.cards.example/mobileapps/account.php?lang=" + Selnonia.lang;
		}
	}

}
