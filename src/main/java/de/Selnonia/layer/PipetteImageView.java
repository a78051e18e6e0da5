/*
 * Shows DragActivity.mBitmap stretched over its full measured size and turns touches into picked
 * colors for Pipette. Each down or move maps the touch point to a bitmap pixel and stores it, made
 * opaque, in Pipette.paint. The same color is then painted on both the frame and the neu preview.
 */
package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PipetteImageView extends ImageView
{

	Bitmap	bitmap;
	double	bmWidth;
	double	bmHeight;

	private void init()
	{
		// DragActivity.mBitmap must be set before this view is built, since its size is read here
		// at once.
		bitmap = DragActivity.mBitmap;
		bmWidth = bitmap.getWidth();
		bmHeight = bitmap.getHeight();
	}

	public PipetteImageView(Context context)
	{
		super(context);
		init();
	}

	public PipetteImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PipetteImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Fills whatever space is offered, which getColor's independent scaling of each axis
		// relies on.
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{

		// Returns true so MOVE events keep arriving after DOWN, and every other action is
		// swallowed.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float xp = event.getX();
			float yp = event.getY();

			int color = getColor(xp, yp);

			int R = Color.red(color);
			int B = Color.blue(color);
			int G = Color.green(color);

			// Color.rgb makes the pick opaque, and an outside touch, where getColor gives 0,
			// yields opaque black.
			Pipette.paint.setColor(Color.rgb(R, G, B));

			// The frame previews the picked color live behind the image, unlike the color-choice
			// variant.
			Pipette.frame.setBackgroundColor(Pipette.paint.getColor());

			Pipette.neu.setBackgroundColor(Pipette.paint.getColor());
			

			break;

		}

		return true;

	}

	private int getColor(float xp, float yp)
	{
		int color;
		if (xp < 0 || yp < 0 || xp >= getWidth() || yp >= getHeight())
		{
			color = 0;
		}
		else
		{
			// Maps view coordinates to bitmap coordinates. xp equal to getWidth() lies past the last
			// pixel, so the check above counts it as outside.
			int xBm = (int) (xp * (bmWidth / getWidth()));
			int yBm = (int) (yp * (bmHeight / getHeight()));
			// A touch at y 50 in a 306 px high view over a 612 px high bitmap reads row 50 * 2 =
			// 100.
			color = bitmap.getPixel(xBm, yBm);
		}

		return color;
	}

}
