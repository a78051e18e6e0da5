/*
 * Lets the user pick the drawing color by touching a copy of DragActivity.mBitmap, shown in a
 * frame centered on screen. PipetteColorChoiceImageView writes each touched pixel into the static
 * paint and into the neu preview, while alt and the frame keep DragActivity.paint's starting
 * color. The Save button and the back key both copy paint into DragActivity.paint and finish.
 * Cancel finishes without copying. The static views are set only in onCreate, and the touch view
 * depends on them being set before any touch.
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

public class PipetteColorChoice extends Activity
{

	/**
	 * Static so PipetteColorChoiceImageView can reach them, and they hold valid views only after
	 * onCreate has run.
	 */
	public static PipetteColorChoiceImageView	myImageView;
	static FrameLayout						frame;
	public static TextView						RGB;
	public static TextView						Hex;
	static ImageView							alt;
	static ImageView							neu;
	/**
	 * The static Paint keeps the last pick across visits. DragActivity.paint gets a copy of it.
	 */
	static Paint								paint	= new Paint();
	public static float							xtouch;
	public static float							ytouch;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pipette);
		Display display = getWindowManager().getDefaultDisplay();
		int display_width = display.getWidth();
		int absolute_width = display_width - 20;
		// The height is two thirds of the width, truncated stepwise: a 720 px display gives 700
		// wide and 700 / 3 * 2 = 233 * 2 = 466 high.
		int absolute_height = (display_width - 20) / 3 * 2;

		frame = (FrameLayout) findViewById(R.id.Frame01);
		RelativeLayout.LayoutParams framelay = new RelativeLayout.LayoutParams(absolute_width, absolute_height);
		framelay.addRule(RelativeLayout.CENTER_VERTICAL);
		framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frame.setLayoutParams(framelay);
		// The frame shows the current drawing color as its background, and touches here don't
		// change it.
		frame.setBackgroundColor(DragActivity.paint.getColor());

		myImageView = new PipetteColorChoiceImageView(this);
		myImageView.setImageBitmap(DragActivity.mBitmap);
		frame.addView(myImageView);

		alt = (ImageView) findViewById(R.id.imageView_alt);
		// alt keeps the color from before picking, next to neu, which follows each touch.
		alt.setBackgroundColor(DragActivity.paint.getColor());

		neu = (ImageView) findViewById(R.id.imageView_neu);

		final Button ende = (Button) findViewById(R.id.Drag_V_Speichern);
		ende.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new Paint is built from paint, so DragActivity.paint is a distinct object from
				// this static one.
				DragActivity.paint = new Paint(paint);
				ende();
			}
		});

		final Button abbrechen = (Button) findViewById(R.id.Drag_V_Abbruch);
		// Cancel finishes without writing to DragActivity.paint, though the static paint still
		// keeps the last pick.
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
		// Back saves the pick, just like the Save button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			DragActivity.paint = new Paint(paint);
			ende();
			handled = true;
		}

		if (!handled)
		{

			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Save and cancel both end with RESULT_OK and an empty Intent.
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
