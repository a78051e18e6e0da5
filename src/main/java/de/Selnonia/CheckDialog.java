/*
 * Shows a checklist dialog with three rows, one each for the picture, the greeting text and the
 * address. Each row gets an ok or fail icon and a matching message. The state comes from static
 * fields of Selnonia that onCreate reads, so the rows show them as they were when the dialog was
 * built. The only button closes it.
 */
package de.Selnonia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

public class CheckDialog extends Dialog
{
    private Context mContext;
    
    public CheckDialog(Context context)
    {
        super(context);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Don't show title
        super.onCreate( savedInstanceState );
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        setContentView( R.layout.dialog_check );
        
        TextView Titel = (TextView) findViewById( R.id.check_titel );
        Titel.setText( mContext.getResources().getString( R.string.vergessen_title ) );
        
        TextView Text = (TextView) findViewById( R.id.check_text );
        Text.setText( mContext.getResources().getString( R.string.vergessen_dialog ) );
        
        ImageView Bildcheck = (ImageView) findViewById( R.id.imageView2 );
        // The picture row counts as done only when the flag Selnonia.checkbild is true.
        if( !Selnonia.checkbild ){
            Bildcheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_fail ) );
        } else
            Bildcheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_ok ) );
        
        ImageView Textcheck = (ImageView) findViewById( R.id.imageView4 );
        // The greeting row fails only for an exactly empty string, so text made of spaces counts
        // as filled.
        if( Selnonia.grusstext.equals( "" ) ){
            Textcheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_fail ) );
        } else
            Textcheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_ok ) );
        
        ImageView Adressecheck = (ImageView) findViewById( R.id.imageView6 );
        // The address row is judged by Selnonia.name alone, using the same empty-string rule as
        // the greeting.
        if( Selnonia.name.equals( "" ) ){
            Adressecheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_fail ) );
        } else
            Adressecheck.setImageBitmap( BitmapFactory.decodeResource( mContext.getResources(),
                    R.drawable.icon_check_ok ) );
        
        // The text rows repeat the three tests above and must stay in step with them, or a row
        // could show an ok icon beside a fail message.
        TextView Bildchecktxt = (TextView) findViewById( R.id.textView1 );
        if( !Selnonia.checkbild ){
            Bildchecktxt.setText( mContext.getResources().getString( R.string.vergessen_bild ) );
        } else
            Bildchecktxt.setText( mContext.getResources().getString( R.string.vergessen_bild_ok ) );
        
        TextView Textchecktxt = (TextView) findViewById( R.id.textview02 );
        if( Selnonia.grusstext.equals( "" ) ){
            Textchecktxt.setText( mContext.getResources().getString( R.string.vergessen_text ) );
        } else
            Textchecktxt
                    .setText( mContext.getResources().getString( R.string.vergessen_text_ok ) );
        
        TextView Adressechecktxt = (TextView) findViewById( R.id.textView3 );
        if( Selnonia.name.equals( "" ) ){
            Adressechecktxt.setText( mContext.getResources()
                    .getString( R.string.vergessen_adresse ) );
        } else
            Adressechecktxt.setText( mContext.getResources().getString(
                    R.string.vergessen_adresse_ok ) );
        
        Button ok = (Button) findViewById( R.id.checkbtn );
        ok.setText( mContext.getResources().getString( R.string.Ok ) );
        ok.setOnClickListener( new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // Pressing the button only dismisses the dialog and changes none of the checked
                // fields.
                dismiss();
                
            }
        } );
        
    }
}
