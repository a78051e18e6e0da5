package de.Selnonia.Hilfe;

import android.util.Log;

import de.Selnonia.Selnonia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends time-stamped lines to the log file at Selnonia.logpath and optionally forwards each
 * line as an analytics event and to logcat.
 */
public class Textfile {
		
		static String zeit = "";
		/**
		 * A single shared SimpleDateFormat; it is not thread-safe, so calls from several threads
		 * can garble stamps.
		 */
		private static SimpleDateFormat LogStampFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
	
	    public static void logText(String text) {
	    		    
		    zeit = LogStampFormat.format(new Date());
		    File logFile = new File(Selnonia.logpath);
		    // A failed creation is only printed; the write below then tries again and may fail
		    // too.
		    if (!logFile.exists())
		    {
		    	try
		      {
		        logFile.createNewFile();
		      } 
		      catch (IOException e)
		      {
		        e.printStackTrace();
		      }
		      
		     }
		    
		     try
		     {
		    	 
		    	 // Opened in append mode; each entry starts with a newline, so the file begins
		    	 // with an empty line.
		    	 BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
		       //BufferedWriter for performance, true to set append to file flag
		    	 
		    	 buf.newLine();
		        buf.append(zeit + " (v." + Selnonia.clientApiVersion + ") : "+text);
		        buf.close();
		     } 
		     catch (IOException e)
		     {
		        e.printStackTrace();
		     }
		     
		    if (Selnonia.googleauswertung) {
		    	Selnonia.googleEvent("Fehler", text, Selnonia.clientApiVersion);
		    }
		    if (Selnonia.testingLogs) {
			    Log.d("Fehler", text);
			}

	}
}
