/*
 * Shows a payment web page in a WebView and watches each page load to tell when the payment is
 * finished. onCreate builds the start URL from the language and the auth code, and the
 * WebViewClient compares every started URL with a completion URL built from the same code; a match
 * sets bezahlt and clears the stored auth code, while startseite records whether the start page is
 * showing. The back key and the action bar's home action open dialogs: the exit dialog, or, for
 * the back key away from the start page before payment, a dialog that reloads the start page. ende
 * clears session cookies and returns "ok" or "ende" to the caller in the extra "aktion".
 */
package de.Selnonia.SundB;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ActionBar.ActionBar;
import de.Selnonia.ActionBar.ActionBar.Action;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Selnonia;

public class Bezahlen extends Activity {

    /**
     * Public and static, so it holds the action bar of the most recently created instance of this
     * screen.
     */
    public static  ActionBar actionbar;

	private ProgressBar loadingProgressBar;
    private ProgressBar loadingProgress;

	WebView zahlen;
	String webUrl ="";
	String aktion="";
	String URL ="";
	/**
	 * Becomes true on the first load of the completion URL and is never reset, so the exit dialog
	 * reports "ok" from then on.
	 */
	boolean bezahlt=false;
	/**
	 * Recomputed on every page start: true only while the started URL equals URL exactly.
	 */
	boolean startseite=false;
	/**
	 * Copied from Selnonia.authcode once in onCreate; it builds both the start URL and the URL
	 * that counts as paid, so both use the same code.
	 */
	String Authcode="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bezahlen);
		Selnonia.googleEvent("Postkarten","Bezahlseite","offen");

		Authcode=Selnonia.authcode;

        actionbar = (ActionBar) findViewById(R.id.ActionBar);
        actionbar.setTitle(getResources().getString(R.string.Bezahlen));
        actionbar.setOriginalHeigth(true,0,500);

        final Action back = new Action() {
            @Override
            public void performAction(View view) {
                endedialog();
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_exit_20;
            }

            @Override
            public String getString() {
                return null;
            }

            @Override
            public int getColor() {
                return getResources().getColor(R.color.beschriftung);
            }


        };
        // The home action always opens the exit dialog, whether or not the payment is finished.
        actionbar.setHomeAction(back);

		// The same string serves as the first page, as the reference for startseite and as the
		// target of the reload in zuruckdialog.
		URL="https://www.postcard-service.example/whitelable/partner/payment.php?lang="+Selnonia.lang+"&authcode="+Authcode;

		zahlen=(WebView)findViewById(R.id.Zahlseite); 
		zahlen.getSettings().setJavaScriptEnabled(true);
		zahlen.loadUrl(URL);
		
		zahlen.setWebViewClient(new WebViewClient(){  
			
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
				if (Selnonia.testingLogs){Log.d("Bezahlseite-Url",url);}

				// Rebuilt on each page start from Authcode, which onCreate set, so it always
				// carries the same code as URL.
				String paidlink1="https://www.postcard-service.example/whitelable/partner/abgeschlossen.php?authcode="+Authcode;

				String link=url;
				// For this app name the last eight characters of the URL are dropped before
				// comparing, so the completion URL followed by any eight characters still counts
				// as paid.
				if (Selnonia.appname.equals("Europa-Park")) {
					link=link.substring(0,link.length()-8);
				}

				if (Selnonia.testingLogs){Log.d("Bezahlseite-Url-Substring",link);}

				if (link.equals(paidlink1)) {
					Selnonia.googleEvent("Postkarten","Bezahlseite","bezahlt");
					bezahlt=true;

					// Runs on every load of the completion URL; bezahlt is already true after the
					// first one.
					Selnonia.delete_authcode();


				}
				
		        // An exact string match, so the same page reached with extra parameters clears
		        // startseite.
		        if (url.equals(URL)) {startseite=true;}
		        else {startseite=false;}
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);

	        }
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	      		if (Selnonia.testingLogs){Log.d("INT ERRORCODE", Float.toString(errorCode));
	            }	    	    
	    	    if (Selnonia.testingLogs){Log.d("ERROR description", description);}
	    	    if (Selnonia.testingLogs){Log.d("ERROR failingUrl", failingUrl);}
		    	if (failingUrl.startsWith("https")) {
		    		String failurl=failingUrl.substring(5,failingUrl.length());
		    		Textfile.logText("Bezahlen.URLs"+failurl);
		    	}
		    	else {
		    		String failurl=failingUrl.substring(4,failingUrl.length());
		    		Textfile.logText("Bezahlen.URLos"+failurl);
		    	}

	    		// Replaces the failed page with a bundled error page in the current language; the
	    		// next page start then clears startseite.
	    		zahlen.loadUrl("file:///android_asset/html/"+Selnonia.lang+"/fehler.html");
	    	}
		});
		zahlen.requestFocusFromTouch();
		
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);

		zahlen.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    loadingProgressBar.setProgress(newProgress);
                    loadingProgress.setProgress(newProgress);

                    // Only a value of exactly 100 hides both bars; any lower value shows them
                    // again, so each new load brings them back.
                    if (newProgress == 100) {
                        loadingProgressBar.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                    } else {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }
        });
	}
	
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 boolean DispatchKey; 
		 switch(keyCode) { 
		 		//Zurück-Button
		 		case KeyEvent.KEYCODE_BACK: 
		 				// Every branch sets DispatchKey to true, so the back key never reaches the
		 				// default handling that would close the activity; only a dialog button can
		 				// end it.
		 				if (bezahlt) {
		 					endedialog();
		 					DispatchKey=true;
		 				}
		 				else if (startseite) {
		 					endedialog();
		 					DispatchKey=true;
		 				}
		 				else {
		 					zuruckdialog();
		 					DispatchKey=true;
		 				}
		                 break;
		          default: 
		               DispatchKey=super.onKeyDown(keyCode, event); 
		               break; 
		          }
		 return DispatchKey; 
		 }
	 
	 /**
	  * Not cancelable, so only its buttons close it: OK reloads the start page, and Cancel just
	  * closes it and leaves the current page in place.
	  */
	 public void zuruckdialog() {
			final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			
			final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay));
			
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Bezahlen)); 

			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.zuruckzurhauptseite));  

			
			Button positiv = (Button) layout.findViewById(R.id.button1);
			Button neutral = (Button) layout.findViewById(R.id.button2);
			Button negativ = (Button) layout.findViewById(R.id.button3);

			positiv.setVisibility(View.VISIBLE);
			// The middle button is hidden and given empty text; its listener only dismisses the
			// dialog.
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.VISIBLE);

			positiv.setText(getResources().getString(R.string.Ok));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Abbrechen));

			dialog.setContentView(layout);
			
			positiv.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					zahlen.loadUrl(URL);
				}
			});
			neutral.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	 
	 /**
	  * Built like zuruckdialog with the same layout; only the texts differ, and the positive
	  * button ends the screen.
	  */
	 public void endedialog() {
			
			final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			
			final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.mydialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.app_name)); 

			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.AppBeenden));  

			
			Button positiv = (Button) layout.findViewById(R.id.button1);
			Button neutral = (Button) layout.findViewById(R.id.button2);
			Button negativ = (Button) layout.findViewById(R.id.button3);

			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.VISIBLE);

			positiv.setText(getResources().getString(R.string.Ende));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Zuruck));

			dialog.setContentView(layout);
			
			positiv.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The result tells the caller whether the user left after paying ("ok") or
					// before ("ende").
					if (bezahlt) {
						aktion="ok";
						ende();
					}
					else {
						aktion="ende";
						ende();
					}
				}
			});
			neutral.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	 
	 /**
	  * Clears the session cookies so the payment session does not carry over, then always returns
	  * RESULT_OK, with the outcome only in "aktion".
	  */
	 public void ende() {
		 CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.removeSessionCookie();

		 // Clears only this activity's copy; the shared code in Selnonia was cleared earlier, and
		 // only on a successful payment.
		 Authcode="";
		 
		 Intent i = new Intent();
		 i.putExtra("aktion", aktion);
		 setResult(RESULT_OK, i);
		 super.finish();
	 }
}
