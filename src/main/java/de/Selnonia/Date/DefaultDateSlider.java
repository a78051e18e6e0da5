package de.Selnonia.Date;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Warenkorb.Warenkorb;

import java.util.Calendar;

/**
 * The cart's send date: OK sets the date, the second button sends at once (clears the date).
 */
public class DefaultDateSlider extends DateSlider
{
	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar initialTime)
	{
		super(context, l, initialTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cancel button is reused to send at once, so this dialog has no plain cancel.
		Button sofort = (Button) findViewById(R.id.dateSliderCancelButton);
		sofort.setText(R.string.termin_sofort_senden);
		sofort.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears the cart's date without calling the listener.
				Warenkorb.delete_Termin();
				dismiss();
			}
		});
	}
}
