/*
 * Turns a compact yyyyMMddHHmm stamp into readable text. It puts the day first and adds "Uhr" when
 * the device language displays as Deutsch, and otherwise puts the year first and adds "h".
 */
package de.Selnonia.Util;

import java.util.Locale;

public class Datum {
    

        public static String getDatum(String stamp)
        {
        	String gesamt;
        	// The stamp needs at least 12 characters; with fewer, substring throws.
        	String jahr = stamp.substring(0, 4);
        	String monat = stamp.substring(4, 6);
        	String tag = stamp.substring(6, 8);
        	String stunde = stamp.substring(8, 10);
        	String minute = stamp.substring(10, 12);
        	
        	if(Locale.getDefault().getDisplayLanguage().equals("Deutsch"))
        		gesamt = tag + " " + monat + " " + jahr + ", um " + stunde +":" +minute +" Uhr";
        	else
        		gesamt = jahr + " " + monat + " " + tag + ", " + stunde +":" +minute +" h";
        	
        	return gesamt;
        }
       
    
}
