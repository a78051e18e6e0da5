/*
 * Activity that acts on its launch extras: an "aktion" of "go" posts a status bar notification
 * with the given title, text and ticker detail under NOTFICATION_ID, and "clear" cancels that id.
 * Both paths finish with RESULT_OK. Tapping the notification opens Selnonia with the title and
 * text as extras.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.JalbeTra.Urlaubsgruss.R;

public class StatusbarNotificator extends Activity
{	
	int NOTFICATION_ID = 0;
	
	NotificationManager nm = null;
	
	String title = "";
	String text = "";
	String detail = "";
	String aktion = "";
	
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	
        // The launch intent must carry extras with a non-null "aktion"; any value other than "go"
        // or "clear" does nothing and does not finish.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        text = extras.getString("text");
        detail = extras.getString("detail");
        aktion = extras.getString("aktion");
        // getInt returns 0 when the key is absent.
        NOTFICATION_ID = extras.getInt("NOTFICATION_ID");
        
        if(aktion.equals("go")) { go(); }
        if(aktion.equals("clear")) { clear(); }
    }
    
    
    /**
     * Erstelle eine neue Notification
     */
    public void go()
    {
    	nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// Arguments are the status bar icon, the ticker text shown when it is posted, and the
    	// current time as its timestamp.
    	Notification mNotification = new Notification(R.drawable.icon, detail, System.currentTimeMillis() );
    	
    	// OR adds the default sound and keeps any other default bits.
    	mNotification.defaults |= Notification.DEFAULT_SOUND;
    	
	    Intent MyIntent = new Intent(getApplicationContext(), Selnonia.class);
	    MyIntent.putExtra("extendedTitle", title);
	    MyIntent.putExtra("extendedText", text);
	    // Request code 0 means notifications share one PendingIntent; FLAG_UPDATE_CURRENT puts this
	    // one's title and text into it.
	    PendingIntent StartIntent = PendingIntent.getActivity(getApplicationContext(), 0, MyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mNotification.setLatestEventInfo(getApplicationContext() , title , text , StartIntent);
	    
    	// Posting again with the same id replaces the earlier notification, and clear cancels it
    	// by that id.
    	nm.notify(NOTFICATION_ID, mNotification);    	
    	
    	ende();
    }
    
    
    public void clear()
    {
    	// A fresh launch for "clear" never ran go, so the manager must be fetched here.
    	if(nm == null)
    	{
    		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	
    	if(nm != null)
    	{
    		nm.cancel(NOTFICATION_ID);
    		
    		ende();
    	}
    }
    
    
    public void ende()
    {
       	Intent i = new Intent();
       	setResult(RESULT_OK, i);
       	super.finish();
    }
}
