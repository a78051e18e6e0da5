/*
 * Shows a dialog sized to Selnonia.display_width and display_height, with a WebView that displays
 * local HTML pages for the current language. The imprint shows first, a toggle button switches to
 * the terms, and a third button shows the privacy page. The app version is read from the package
 * manager into version, and a close button dismisses the dialog.
 */
package de.Selnonia;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

public class InfoDialog extends Dialog
{
    private Context mContext;
    
    public InfoDialog(Context context)
    {
        super(context);
        mContext = context;
    }
    
    WebView InfoText;
    TextView InfoTitle;
    String version = "";
    Button text;
    /**
     * 0 means the imprint is shown and 1 means the terms; change() flips it.
     */
    int MODE = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Don't show title
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        setContentView( R.layout.infodialog );
        // Set window size
        getWindow().setLayout( Selnonia.display_width, Selnonia.display_height );
        
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        
        try
        {
            // Flags 0 asks for no extra package data, only basic fields such as versionName.
            packageInfo = pm.getPackageInfo( mContext.getPackageName(), 0 );
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        version = packageInfo.versionName;
        
        InfoText = (WebView) findViewById( R.id.InfoWebView );
        // JavaScript is turned on, so scripts inside the bundled pages run.
        InfoText.getSettings().setJavaScriptEnabled( true );
        // Pages load from assets under html/<lang>/, so every language in Selnonia.lang needs all
        // three files.
        InfoText.loadUrl( "file:///android_asset/html/" + Selnonia.lang + "/impressum.html" );
        
        text = (Button) findViewById( R.id.info_btn );
        // The button is labelled with the page it will switch to, not the one on screen.
        text.setText( mContext.getResources().getString( R.string.agb ) );
        text.setOnClickListener( new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                change();
            }
        } );
        
        Button schliesen = (Button) findViewById( R.id.info_btn2 );
        schliesen.setOnClickListener( new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        } );
        
        Button datenschutz = (Button) findViewById( R.id.info_btn3 );
        datenschutz.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The privacy page leaves MODE unchanged, so the next toggle press still moves on
                // from MODE; for example, with MODE 0, pressing it after the privacy page loads
                // the terms.
                InfoText.loadUrl( "file:///android_asset/html/" + Selnonia.lang
                        + "/datenschutz.html" );
            }
        } );
    }
    
    /**
     * Adds one to MODE and wraps anything above 1 back to 0, so presses alternate 1, 0, 1. Each
     * case loads its page and relabels the button for the other page.
     */
    public void change(){
        MODE++;
        if( MODE > 1 )
            MODE = 0;
        switch( MODE )
        {
            case 0:
                InfoText.loadUrl( "file:///android_asset/html/" + Selnonia.lang
                        + "/impressum.html" );
                text.setText( mContext.getResources().getString( R.string.agb ) );
                break;
            case 1:
                InfoText.loadUrl( "file:///android_asset/html/" + Selnonia.lang + "/agb.html" );
                text.setText( mContext.getResources().getString( R.string.about ) );
                break;
            
            default:
                break;
        }
    }
    
}
