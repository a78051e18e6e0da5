/*
 * Sends a support mail without a screen of its own. On creation it fills a send intent with the
 * recipient from resources, the app version name in the subject, and the device brand, model,
 * Android release and the caller's MEMORY value in the body. It attaches the log file if present,
 * opens a chooser and finishes.
 */
package de.Selnonia.Hilfe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

import java.io.File;

public class Support extends Activity {
    
    String clientApiVersion;
    String serial;
    String Model;
    String AndroidVersion;
    String locale;
    String Brand;
    String MEMORY = "";
    
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Callers must pass a MEMORY extra; its text goes into the body unchanged, just before
    	// "MB".
    	MEMORY = getIntent().getExtras().getString("MEMORY");
    	
        AndroidVersion = android.os.Build.VERSION.RELEASE;
        Brand = android.os.Build.BRAND;
        Model = android.os.Build.MODEL;
        
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        
            try {
                packageInfo = pm.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            clientApiVersion = packageInfo.versionName;
    	
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.mailadresse)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.versionname)+clientApiVersion);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text1)+" "+Brand+" - "+Model+", APP-RAM: "+MEMORY+"MB"+getResources().getString(R.string.text2)+AndroidVersion+" "+getResources().getString(R.string.text3));
        File att = new File(Selnonia.logpath);
    	// The log is attached as a file URI only if it exists, so a missing log yields a mail
    	// without an attachment.
    	if (att.exists())
    	{
    		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+Selnonia.logpath));
    	}
    	
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sendtitle)));
	    
        Textfile.logText("--> Support-Mail an support@mail.example");
        // Finishing right after starting the chooser leaves only the chooser and the mail app on
        // screen.
        finish();
    }
    
}
