/*
 * Shows DragActivity.mBitmap stretched over its full measured size and turns touches into picked
 * colors for PipetteColorChoice. Each down or move maps the touch point to a bitmap pixel and
 * stores it, made opaque, in PipetteColorChoice.paint and the neu preview.
 */
package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PipetteColorChoiceImageView extends ImageView
{

	Bitmap	bitmap;
	double	bmWidth;
	double	bmHeight;

	/**
	 * Reads DragActivity.mBitmap once, so it must be non-null when the view is built, and a later
	 * replacement of that bitmap is not seen here.
	 */
	private void init()
	{
		bitmap = DragActivity.mBitmap;
		bmWidth = bitmap.getWidth();
		bmHeight = bitmap.getHeight();
	}

	public PipetteColorChoiceImageView(Context context)
	{
		super(context);
		init();
	}

	public PipetteColorChoiceImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PipetteColorChoiceImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Takes the full size offered, and getColor scales each axis to that size on its own.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Answering true for DOWN is what makes later MOVE events arrive, and all other actions
		// are consumed without effect.
		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float xp = event.getX();
			float yp = event.getY();

			int color = getColor(xp, yp);

			int R = Color.red(color);
			int B = Color.blue(color);
			int G = Color.green(color);

			// Rebuilding with Color.rgb drops alpha, so a touch outside the view, where getColor
			// gives 0, picks opaque black.
			PipetteColorChoice.paint.setColor(Color.rgb(R, G, B));

			PipetteColorChoice.neu.setBackgroundColor(PipetteColorChoice.paint.getColor());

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
			// Scales view coordinates to bitmap pixels. A touch exactly at the right or bottom
			// edge would map to width or height, so the check above counts it as outside.
			int xBm = (int) (xp * (bmWidth / getWidth()));
			int yBm = (int) (yp * (bmHeight / getHeight()));
			// In a 460 px wide view over a 920 px wide bitmap, a touch at x 100.5 gives 100.5 * 2
			// = 201.
			color = bitmap.getPixel(xBm, yBm);
		}

		return color;
	}

}
