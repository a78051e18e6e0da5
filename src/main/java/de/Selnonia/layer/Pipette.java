/*
 * Lets the user pick a background color by touching a copy of DragActivity.mBitmap. A
 * PipetteImageView inside the centered frame writes each touched pixel into the static paint and
 * recolors the frame and the neu preview, while alt keeps the starting color. The Save button and
 * the back key both copy paint into DragActivity.backpaint before finishing. Cancel finishes
 * without copying. The static views are only set in onCreate, and the touch view relies on them.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

public class Pipette extends Activity
{

	/**
	 * Static so PipetteImageView can reach them without a reference to this activity.
	 */
	public static PipetteImageView	myImageView;
	static FrameLayout			frame;
	public static TextView			RGB;
	public static TextView			Hex;
	static ImageView				alt;
	static ImageView				neu;
	/**
	 * Static, so the last picked color stays here across visits even when a visit ends with
	 * cancel.
	 */
	static Paint					paint	= new Paint();
	public static float				xtouch;
	public static float				ytouch;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pipette);
		Display display = getWindowManager().getDefaultDisplay();
		int display_width = display.getWidth();
		int absolute_width = display_width - 20;
		// Integer division runs first: on a 480 px wide display the frame is 460 wide and 460 / 3
		// * 2 = 153 * 2 = 306 high.
		int absolute_height = (display_width - 20) / 3 * 2;

		frame = (FrameLayout) findViewById(R.id.Frame01);
		RelativeLayout.LayoutParams framelay = new RelativeLayout.LayoutParams(absolute_width, absolute_height);
		framelay.addRule(RelativeLayout.CENTER_VERTICAL);
		framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frame.setLayoutParams(framelay);
		// The frame starts in the current background color, and touches in PipetteImageView
		// recolor it while picking.
		frame.setBackgroundColor(DragActivity.backpaint.getColor());

		myImageView = new PipetteImageView(this);
		myImageView.setImageBitmap(DragActivity.mBitmap);
		frame.addView(myImageView);

		alt = (ImageView) findViewById(R.id.imageView_alt);
		// alt shows the color before picking, and neu is filled only by touches.
		alt.setBackgroundColor(DragActivity.backpaint.getColor());

		neu = (ImageView) findViewById(R.id.imageView_neu);

		final Button ende = (Button) findViewById(R.id.Drag_V_Speichern);
		ende.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A copy, so later picks do not change DragActivity.backpaint.
				DragActivity.backpaint = new Paint(paint);
				ende();
			}
		});

		final Button abbrechen = (Button) findViewById(R.id.Drag_V_Abbruch);
		// Cancel leaves DragActivity.backpaint as it was.
		abbrechen.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ende();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back saves the pick just like the Save button, so leaving this way never discards it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			DragActivity.backpaint = new Paint(paint);
			ende();
			handled = true;
		}

		if (!handled)
		{

			// Every other key gets the default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Both save and cancel return RESULT_OK with an empty Intent, so the result code can't tell
	 * them apart.
	 */
	public void ende()
	{
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}

	private Bitmap processingBitmap(Bitmap src)
	{
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

		for (int x = 0; x < src.getWidth(); x++)
		{
			for (int y = 0; y < src.getHeight(); y++)
			{

				int pixelColor = src.getPixel(x, y);
				int pixelAlpha = Color.alpha(pixelColor);
				int pixelRed = Color.red(pixelColor);
				int pixelGreen = Color.green(pixelColor);
				int pixelBlue = Color.blue(pixelColor);

				int newPixel = Color.argb(pixelAlpha, pixelBlue, pixelRed, pixelGreen);
				dest.setPixel(x, y, newPixel);

			}
		}

		return dest;
	}
}
