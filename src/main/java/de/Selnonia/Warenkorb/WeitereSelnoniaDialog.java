/*
 * A titled dialog whose OK handler stores five checkbox states in static Warenkorb fields and only
 * then starts the next card.
 */
package de.Selnonia.Warenkorb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * Asks which parts of the newest cart card the next card keeps (picture, greeting, font, colour,
 * signature); its button starts the new card through Warenkorb.weitereSelnonia().
 */
public class WeitereSelnoniaDialog extends Dialog
{
    private Context mContext;

    public WeitereSelnoniaDialog(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weitere_selnonia);

        TextView Titel = (TextView) findViewById(R.id.weitere_titel);
        Titel.setText(mContext.getResources().getString(R.string.dialogneu));

        Button ok = (Button) findViewById(R.id.weitere_postkarten_btn);
        ok.setText(mContext.getResources().getString(R.string.Ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each flag is read from its checkbox at click time, and all five are written
               // before weitereSelnonia runs, so that call and anything after it see this click's
               // choices.
               Warenkorb.Bild_ubernehmen = ((CheckBox) findViewById(R.id.neueBild)).isChecked();
               Warenkorb.Text_ubernehmen = ((CheckBox) findViewById(R.id.neueGrusstext)).isChecked();
               Warenkorb.Schrift_ubernehmen = ((CheckBox) findViewById(R.id.neueSchriftart)).isChecked();
               Warenkorb.Farbe_ubernehmen = ((CheckBox) findViewById(R.id.neueSchriftfarbe)).isChecked();
               Warenkorb.Sig_ubernehmen = ((CheckBox) findViewById(R.id.neueSignatur)).isChecked();
               // The dialog closes before weitereSelnonia is called, so it is already gone
               // whatever that call opens.
               dismiss();
               Warenkorb.weitereSelnonia();
            }
        });
    }
}
