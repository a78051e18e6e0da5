package de.Selnonia.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ActionBar.ActionBar;
import de.Selnonia.Locale.Language;
import de.Selnonia.Selnonia;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Kundenkonto extends Activity
{
	public static ActionBar actionbar;
	WebView zahlen;
	private ProgressBar loadingProgressBar;
	private ProgressBar loadingProgress;

	int MODE = 1;





	// ############################################
    // # FUNCTION: onCreate
    // ############################################
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.kundenkonto);

      //#################################################################
    	//#	ActionBar		#
    	//#################################################################
    	actionbar = (ActionBar) this.findViewById(R.id.ActionBar);
    	actionbar.setTitle(this.getResources().getString(R.string.Login));

    	actionbar.setOriginalHeigth(true, 0, 500L);

    	final ActionBar.Action back = new ActionBar.Action()
    	{
			@Override
			public void performAction(View view)
			{
				Kundenkonto.this.finish();
			}
			@Override
			public int getDrawable()
			{
				return R.drawable.icon_exit_20;
			}
			@Override
			public String getString()
			{
				return null;
			}
			@Override
			public int getColor()
			{
				return Kundenkonto.this.getResources().getColor(R.color.beschriftung);
			}
		};

    	// The home action ends the activity rather than navigating inside the WebView.
    	actionbar.setHomeAction(back);

    	final ActionBar.Action refresh = new ActionBar.Action()
    	{
			@Override
			public void performAction(View view)
			{
				Kundenkonto.this.loadURL();
			}
			@Override
			public int getDrawable()
			{
				return R.drawable.icon_refresh_20;
			}
			@Override
			public String getString()
			{
				return "     ";
			}
			@Override
			public int getColor()
			{
				return Kundenkonto.this.getResources().getColor(R.color.beschriftung);
			}
		};
		actionbar.addAction(refresh);
    	//#################################################################
    	//#		ActionBar		#	#	#	#	#	#	#
    	//#################################################################



		zahlen = (WebView)findViewById(R.id.KundenkontoWebView);

		zahlen.getSettings().setJavaScriptEnabled(true);

		zahlen.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, final String url)
			{
				super.onPageFinished(view, url);
				Log.d("FINISHED url", url);
				Kundenkonto.this.viewSource();
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
			{
				// errorCode is formatted with Float.toString, so a code of -2 is logged as "-2.0".
				Log.d("INT ERRORCODE", Float.toString(errorCode));
				Log.d("ERROR description", description);
				Log.d("ERROR failingUrl", failingUrl);

				Selnonia.myToast(description,1);
				Kundenkonto.this.zahlen.loadUrl("file:///android_asset/html/" + Selnonia.lang + "/fehler.html");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
			    if (url.startsWith("source://"))
			    {
			        try
			        {
						String html = URLDecoder.decode(url, "UTF-8").substring(9);
						Kundenkonto.this.checkifempty(html);
			        }
			        catch (UnsupportedEncodingException e)
			        {
			            Log.e("example", "failed to decode source", e);
			        }
			        return true;
			    }
			    return false;
			}


		});



		zahlen.requestFocusFromTouch();





		// ##################################################
		//	loadingProgressBar #
		// ##################################################
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		loadingProgress = (ProgressBar) findViewById(R.id.progressBar);


		zahlen.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
			  super.onProgressChanged(view, newProgress);
			  loadingProgressBar.setProgress(newProgress);
			  loadingProgress.setProgress(newProgress);
			  // The bars hide only at exactly 100, and any lower value shows them again, so a
			  // reload or the refresh action brings them back.
			  if (newProgress == 100)
			  {
			      loadingProgressBar.setVisibility(View.GONE);
			      loadingProgress.setVisibility(View.GONE);
			  }
			  else
			  {
			      loadingProgressBar.setVisibility(View.VISIBLE);
			      loadingProgress.setVisibility(View.VISIBLE);
			  }
			}
		});



		// On recreation the WebView history comes back from the bundle in onRestoreInstanceState,
		// and a fresh load here would replace the restored page.
		if (savedInstanceState == null)
		{
			loadURL();
		}
	}


	// ############################################
    // # FUNCTION: loadURL
    // ############################################
	public void loadURL()
	{
		zahlen.loadUrl(Language.getHTTPSKundenkontoURL());
	}

	public void viewSource()
	{
		// encodeURI keeps the HTML usable inside a URL, and assigning location.href triggers
		// shouldOverrideUrlLoading with that URL.
		zahlen.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
	}

	private void sourceReceived(final String html)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(html);
		builder.setTitle("View Source");
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void checkifempty(String html)
	{
		// The string is empty only when the decoded HTML after the prefix has no characters.
		if (html.length() < 1)
		{
			Selnonia.myToast("Seite ist leer...",2);
		}
	}


	// ############################################
    // # FUNCTION: onSaveInstanceState
    // ############################################
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the WebView's back/forward list in the same bundle that onRestoreInstanceState
		// later hands to restoreState.
		zahlen.saveState(outState);
	}


	// ############################################
    // # FUNCTION: onRestoreInstanceState
    // ############################################
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		zahlen.restoreState(savedInstanceState);
	}


	// ############################################
    // # FUNCTION: onKeyDown
    // ############################################
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed in both branches: it either steps back in page history or finishes the
		// activity once no history is left.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (zahlen.canGoBack())
			{
				zahlen.goBack();
			}
			else
			{
				finish();
			}
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
}
