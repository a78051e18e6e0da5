/*
 * Hosts the template list screen and exposes it through static fields, so the adapter and the
 * database helper can refresh or close it. update puts a freshly loaded adapter on the list, and
 * ende returns RESULT_OK and finishes the screen. onCreate must run first, since both static
 * methods use activity.
 */
package de.Selnonia.Textvorlagen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

public class Textvorlagen extends Activity {
	
	static Context mContext;
	static Activity activity;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textvorlagen);
        
        Selnonia.googleScreen("Text-Vorlagen");

   
        mContext = this;
        activity = this;
        
        update();
	}
	
	public static void update(){
        ExpandableListView l = (ExpandableListView)activity.findViewById(R.id.ExpandableListView);
        
        // Each call re-reads the whole table, because the adapter loads its data only in its
        // constructor.
        final MyTextvorlagenAdapter adapter = new MyTextvorlagenAdapter(mContext);
        l.setAdapter(adapter);	
	}
	
	public static void ende(){
		Intent i = new Intent();
   	 	activity.setResult(RESULT_OK, i);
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
