/*
 * Reads the file passed as the first task argument on a background thread and hashes its bytes
 * with HashUtil.md5. It writes the result into the shared static Selnonia.Bild_Hashcode, where
 * other code can read it later.
 */
package de.Selnonia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Util.HashUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Computes the MD5 of the given file on a background thread and stores it in
 * Selnonia.Bild_Hashcode.
 */
public class AsyncHashFile extends AsyncTask<File,Void,Void>
{
	Context mContext;
	
	public AsyncHashFile(Context context)
	{
		mContext = context;
	}
	
	@Override
	protected void onPreExecute()
	 {
	 }
	 
	 @Override 
	 protected Void doInBackground(File... params)
	 { 
		 
	  try
	  {
		  FileInputStream fis = new FileInputStream(params[0]);
	      // If opening or hashing fails, the catch below only logs the error, and Bild_Hashcode
	      // keeps its previous value.
	      Selnonia.Bild_Hashcode = HashUtil.md5(fis);
	      fis.close();
	      if(Selnonia.testingLogs)Log.d("HASH",Selnonia.Bild_Hashcode);
	    }
	    catch (Throwable e) {
	      Textfile.logText(e.toString()+"--> Bild-Hashcode");
	    }
	   
	  return null;
	 }


	 @Override
	 protected void onPostExecute(Void unused) 
	 { 
	 }
}
