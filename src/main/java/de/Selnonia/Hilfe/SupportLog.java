/*
 * Asks in a dialog whether to send a support mail. The dialog can't be cancelled, so the activity
 * ends only through its yes or quit button. Yes calls send, which builds the same mail as Support
 * but takes the memory figure from Selnonia.MEMORY and always attaches the log file, then closes
 * the activity.
 */
package de.Selnonia.Hilfe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

public class SupportLog extends Activity {
    
    String clientApiVersion;
    String serial;
    String Model;
    String AndroidVersion;
    String locale;
    String Brand;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.blue);
	    
        AndroidVersion = android.os.Build.VERSION.RELEASE;
        Brand = android.os.Build.BRAND;
        Model = android.os.Build.MODEL;
        
        
        
        final Dialog dialog = new Dialog(SupportLog.this, R.style.MyDialogTheme);
        // With cancel off, the back key and outside taps leave the dialog open, so the user must
        // pick a button.
        dialog.setCancelable(false);
	    LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay));
	    
	    TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
	    DialogTitle.setText(getResources().getString(R.string.supptitel));
	    TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	    DialogText.setText(Html.fromHtml(getResources().getString(R.string.suppsenden)));
	    
	    final Button positiv = (Button)layout.findViewById(R.id.button1);
	    final Button neutral = (Button)layout.findViewById(R.id.button2);
	    final Button negativ = (Button)layout.findViewById(R.id.button3);
	    positiv.setVisibility(View.VISIBLE);
	    // The neutral button is hidden, so its listener below cannot fire while it stays gone.
	    neutral.setVisibility(View.GONE);
	    negativ.setVisibility(View.VISIBLE);
	    
	    // Yes sends the mail; the third button closes without sending.
	    positiv.setText(getResources().getString(R.string.Ja));
	    neutral.setText("");
	    negativ.setText(getResources().getString(R.string.Beenden));
	    dialog.setContentView(layout);
	    
	    
    	positiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				send();
				
			}
		});
    	neutral.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();


			}
		});
    	negativ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ende();


			}
		});
    	
	    dialog.show();

    }
    
    
    /**
     * Closes the activity; it is reached from the quit button and at the end of send.
     */
    public void ende()
    {
    	this.finish();
    	super.finish();
    }
    
    public void send()
    {
		// Reads the installed version name for the subject line, as Support does.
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
        // Unlike Support, the memory figure comes from Selnonia.MEMORY rather than an intent
        // extra.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text1)+" "+Brand+" - "+Model+", APP-RAM: "+Selnonia.MEMORY+"MB"+getResources().getString(R.string.text2)+AndroidVersion+" "+getResources().getString(R.string.text3));
        // Unlike Support, there is no existence check here; the log URI is attached whether or not
        // the file is present.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+Selnonia.logpath));
        // The chooser lets the user pick the mail app; the recipient, subject, body and attachment
        // travel as extras.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sendtitle)));
	    
        Textfile.logText("--> Support-Mail an support@mail.example");
        // The activity closes right after the chooser starts, so returning from the mail app does
        // not bring the dialog back.
        ende();	
    	
    	
    }
}
