/*
 * Shows the address book as an expandable list and hands the chosen entry back to the screen that
 * started it. onCreate stores this instance in static fields. Through them the adapter's buttons
 * call update after a delete and ende after a load.
 */
package de.Selnonia.Adressbuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

public class Adressbuch extends Activity {
	
	 static Context mContext;
	 static Activity activity;
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.adressbuch);
	        Selnonia.googleScreen("Adressbuch");
	        mContext = this;
	        activity = this;
	    	update();
	    }
	 
	/**
	 * Builds a new adapter, which re-reads every row, and swaps it into the list; needs activity
	 * set, so it only works between onCreate and onDestroy.
	 */
	public static void update(){
		ExpandableListView l = (ExpandableListView)activity.findViewById(R.id.ExpandableListView);
	   	myAdressbuchAdapter adapter = new myAdressbuchAdapter(mContext);
		l.setAdapter(adapter);
	}
	
	public static void ende(){
		// The intent carries no extras; the chosen address reaches the caller through the static
		// fields that loadAdresse fills just before this runs.
		Intent i=new Intent();
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Lets go of the screen once it is gone, unless a newer one has taken its place.
		if(activity == this){
			activity = null;
			mContext = null;
		}
	}
	
}
