/*
 * Shows a full-screen, title-less dialog of five image-source buttons. Each button calls bild on
 * the Selnonia activity with a fixed key string and then dismisses the dialog. The only state is
 * the Context given at construction, which every button casts to Selnonia, so the dialog has to be
 * created with that activity as its context.
 */
package de.Selnonia.Kollage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

/**
 * Dialog offering the image sources; each button hands its source to the main activity and
 * closes the dialog.
 */
public class BildauswahlDialog extends Dialog
{
    TextView InfoTitle;
    private Context mContext;

    public BildauswahlDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.bildauswahldialog);
        // Sized to the full display dimensions held in Selnonia, so the dialog covers the screen.
        getWindow().setLayout(Selnonia.display_width, Selnonia.display_height);

        // findViewById returns null if bildauswahldialog lacks the id, and the setOnClickListener
        // call would then throw, so all five button ids must exist in that layout.
        Button vorlage = (Button) findViewById(R.id.ba_vorlage);
        vorlage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Selnonia) mContext).bild("ID_VORLAGE");
                // bild runs before dismiss, so the activity gets the choice while the dialog is
                // still open; the dialog closes whatever bild does.
                dismiss();
            }
        });

        Button gallerie = (Button) findViewById(R.id.ba_gallerie);
        gallerie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Selnonia) mContext).bild("ID_GALERIE");
                dismiss();
            }
        });

        Button kamera = (Button) findViewById(R.id.ba_kamera);
        kamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Selnonia) mContext).bild("ID_AUFNEHMEN");
                dismiss();
            }
        });

        Button facebook = (Button) findViewById(R.id.ba_facebook);
        facebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Selnonia) mContext).bild("ID_FACEBOOK");
                dismiss();
            }
        });

        Button instagram = (Button) findViewById(R.id.ba_instagram);
        instagram.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Selnonia) mContext).bild("ID_INSTAGRAM");
                dismiss();
            }
        });
    }
}
