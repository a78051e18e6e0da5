package de.Selnonia;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Util.CopyFiles;

import java.io.File;

/**
 * Runs CopyFiles.copy off the UI thread and shows Selnonia.progress while it runs; params are
 * source path, target path and a third string passed through.
 */
public class AsyncCopyFile extends AsyncTask<String,Void,Void>
{
	Context mContext;
	
	public AsyncCopyFile(Context context)
	{
		mContext = context;
	}
	
	@Override
	protected void onPreExecute()
	 {
	  Selnonia.progress.setVisibility(View.VISIBLE);
	 }
	 
	 @Override 
	 protected Void doInBackground(String... params)
	 { 
		 
	  try
	  {   	 
	   CopyFiles.copy(new File(params[0]), new File(params[1]), params[2]);
	   
	  }
	  catch (Throwable e) {
		  // Any failure is only logged, so onPostExecute still hides the progress view.
		  Textfile.logText(e.toString()+"--> params[2]");
	    }
	   
	  return null;
	 }


	 @Override
	 protected void onPostExecute(Void unused) 
	 { 
		 Selnonia.progress.setVisibility(View.GONE);
	 }
}
