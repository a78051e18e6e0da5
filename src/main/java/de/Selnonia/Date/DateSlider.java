/*
 * Clones the given Calendar and shows a DatePicker set to its day inside dateSliderMainLayout. OK
 * writes the picked year, month and day into that clone, keeping its time of day, and hands it to
 * the listener; the caller's Calendar is never changed.
 */
package de.Selnonia.Date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.JalbeTra.Urlaubsgruss.R;

import java.util.Calendar;

/**
 * Date dialog: a date picker starting at the given time; OK hands the chosen day (with the given
 * time of day) to the listener, the second button only closes it.
 */
public class DateSlider extends Dialog
{
	public interface OnDateSetListener
	{
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected OnDateSetListener onDateSetListener;
	protected Calendar mTime;
	protected DatePicker picker;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime)
	{
		super(context, R.style.MyDialogTheme);
		onDateSetListener = l;
		mTime = (Calendar) initialTime.clone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dateslider);
		picker = new DatePicker(getContext());
		// Months are zero-based in both DatePicker and Calendar, so they pass through unchanged.
		picker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH), null);
		((LinearLayout) findViewById(R.id.dateSliderMainLayout)).addView(picker);

		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mTime.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				dismiss();
				// Every OK hands over the same mTime object, so a listener that keeps it sees any
				// later OK's date.
				if(onDateSetListener != null) onDateSetListener.onDateSet(DateSlider.this, mTime);
			}
		});
		// Closes without calling the listener. A subclass's onCreate can set a new listener on
		// this button after this one.
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
