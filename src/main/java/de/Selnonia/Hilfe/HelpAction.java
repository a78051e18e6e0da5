/*
 * Shows a one-line help popup at v after 500 ms and, when duration is non-zero, closes it after
 * that many milliseconds. If danach is set, dismissing the first popup opens a second one with
 * message2 at v2, under the same timeout. Both popups live in static fields, so each call
 * overwrites them, and pending timers act on whatever the fields hold when they fire.
 */
package de.Selnonia.Hilfe;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import de.Selnonia.QuickActionHelp.ActionItem;
import de.Selnonia.QuickActionHelp.QuickActionHelp;

public class HelpAction {
    // Help-Aktionen
    private static final int ID_HILFE       = 1;
	static QuickActionHelp quickAction1;
	static QuickActionHelp quickAction2;
 
	public static void HelpActionShow(final Context context, String message, final View v, final int duration,final boolean danach, final String message2, final View v2)
	{
		
		final ActionItem helptxt = new ActionItem(ID_HILFE, message, null);
    	
		quickAction1 = new QuickActionHelp(context, 1);
        quickAction1.addActionItem(helptxt);
        
        // Item clicks are ignored; the popup only shows text.
        quickAction1.setOnActionItemClickListener(new QuickActionHelp.OnActionItemClickListener() {			
    		@Override
    		public void onItemClick(QuickActionHelp quickAction1, int pos, int actionId) {
    			
    		}
    	});
        quickAction1.setOnDismissListener(new QuickActionHelp.OnDismissListener() {			
			@Override
			public void onDismiss() {
				if (danach) {
					ActionItem helptxt = new ActionItem(ID_HILFE, message2, null);
			    	
					quickAction2 = new QuickActionHelp(context, 1);
			        quickAction2.addActionItem(helptxt);
			        quickAction2.show(v2);
			        // A duration of 0 leaves the second popup open until something else dismisses
			        // it.
			        if (duration!=0) {
				        Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						public void run() {
							quickAction2.dismiss();
							}}, duration);
					}   
				}
				
			}
		});
        Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		public void run() {
			quickAction1.show(v);
			if (duration!=0) {
		        Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
					quickAction1.dismiss();
					}}, duration);
			}        	
		}}, 500);
	}
}
