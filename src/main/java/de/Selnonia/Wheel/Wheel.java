package de.Selnonia.Wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal wheel turned by dragging across it. One rotation counts 1.0 and carries ticks
 * marks; the view's width shows 1/scaleFactor of a rotation, so a drag over the whole width
 * changes the value by 1/scaleFactor (to the right up, to the left down). The value stays between
 * 0 and numRotations; roundValue is the value in hundredths, rounded.
 */
public class Wheel extends View
{
	public interface OnScrollListener
	{
		void onScrollStarted(Wheel view, float value, int roundValue);

		void onScrollFinished(Wheel view, float value, int roundValue);

		void onScroll(Wheel view, float value, int roundValue);
	}

	int ticks, numRotations;
	int scaleFactor = 1;
	float value = 0f;
	float lastX;
	OnScrollListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Wheel(Context context, int ticks, int numRotations)
	{
		super(context);
		// At least 1 tick, so the tick spacing umdrehung() / ticks in onDraw never divides by
		// zero.
		this.ticks = Math.max(1, ticks);
		this.numRotations = numRotations;
		paint.setStrokeWidth(2);
	}

	public void setWheelScaleFactor(int factor)
	{
		scaleFactor = Math.max(1, factor);
	}

	/** redraw: true draws the wheel at the new value at once. */
	public void setValue(float v, boolean redraw)
	{
		value = Math.max(0f, Math.min(numRotations, v));
		if (redraw) invalidate();
	}

	public float getValue()
	{
		return value;
	}

	public int getRoundValue()
	{
		// The value in hundredths, rounded to the nearest: 0.256 gives 26.
		return Math.round(value * 100);
	}

	public void setOnScrollListener(OnScrollListener l)
	{
		listener = l;
	}

	// Pixel fuer eine ganze Umdrehung
	float umdrehung()
	{
		// At least 1 pixel, so a drag before layout (width 0) does not divide by zero. With width
		// 400 and scaleFactor 3, one rotation is 1200 px, so a 120 px drag changes the value by
		// 0.1.
		return Math.max(1, getWidth()) * (float) scaleFactor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			// Keeps a scrolling parent from taking the drag away while the wheel turns.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null) listener.onScrollStarted(this, value, getRoundValue());
			return true;
		case MotionEvent.ACTION_MOVE:
			// Only the distance since the previous event is added, because lastX moves on after
			// each step. setValue keeps the sum between 0 and numRotations.
			setValue(value + (event.getX() - lastX) / umdrehung(), true);
			lastX = event.getX();
			if (listener != null) listener.onScroll(this, value, getRoundValue());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) listener.onScrollFinished(this, value, getRoundValue());
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.DKGRAY);
		float abstand = umdrehung() / ticks;
		// Offset of the first tick left of 0. With a rotation of 1200 px and 12 ticks the spacing
		// is 100; value 0.26 gives 312 % 100 = 12, so the first tick is at -12.
		float x = -((value * umdrehung()) % abstand);
		paint.setColor(Color.LTGRAY);
		for (; x < w; x += abstand)
		{
			canvas.drawLine(x, h / 4f, x, h * 3 / 4f, paint);
		}
		paint.setColor(Color.WHITE);
		canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
	}
}
