package de.Selnonia.Zeichnen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drawing area of the signature screen: touches draw with the current brush (SurfaceStyle) onto a
 * transparent picture of the view's size; each stroke can be undone.
 */
public class Surface extends View
{
	Bitmap bild;
	Canvas leinwand;
	SurfaceStyle style;
	Paint farbe = new Paint();
	Bitmap anfangsbild;
	ArrayList<Bitmap> verlauf = new ArrayList<Bitmap>();

	public Surface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		farbe.setColor(Color.BLACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The new picture takes the old drawing at its top left corner, so a resize keeps what was
		// drawn; anything outside the new size is cut off.
		Bitmap neu = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		leinwand = new Canvas(neu);
		if (bild != null)
		{
			leinwand.drawBitmap(bild, 0, 0, null);
		}
		bild = neu;
		// a picture handed over before the size was known (onResume comes before the layout)
		if (anfangsbild != null)
		{
			setInitialBitmap(anfangsbild);
			anfangsbild = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are refused before the first layout or before a brush is set.
		if (leinwand == null || style == null)
		{
			return false;
		}
		// Every event other than the down draws a segment to its point, the up and cancel
		// included.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The picture is kept before the first segment, so one undo takes back the whole
			// stroke.
			merken();
			style.strokeStart(event.getX(), event.getY());
		}
		else
		{
			style.stroke(leinwand, event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bild != null)
		{
			canvas.drawBitmap(bild, 0, 0, null);
		}
		if (style != null)
		{
			style.draw(canvas);
		}
	}

	// keeps the picture before a stroke or clearing for undo (the last ten)
	void merken()
	{
		// A copy, because strokes draw into bild itself. Beyond ten copies the oldest is dropped.
		verlauf.add(bild.copy(Bitmap.Config.ARGB_8888, true));
		if (verlauf.size() > 10)
		{
			verlauf.remove(0);
		}
	}

	public void undo()
	{
		if (!verlauf.isEmpty())
		{
			bild = verlauf.remove(verlauf.size() - 1);
			// The old canvas still draws into the picture that was replaced, so the restored one
			// needs a canvas of its own.
			leinwand = new Canvas(bild);
			invalidate();
		}
	}

	public void clearBitmap()
	{
		if (bild != null)
		{
			merken();
			bild.eraseColor(Color.TRANSPARENT);
			invalidate();
		}
	}

	public void setStroke(int stroke)
	{
		style.setStroke(stroke);
	}

	public void setPaintColor(Paint p)
	{
		farbe = p;
		if (style != null)
		{
			style.setColor(p.getColor());
		}
	}

	public Paint getPaintColor()
	{
		return farbe;
	}

	/**
	 * Replaces the drawing with the given picture (a saved signature), stretched to the surface.
	 */
	public void setInitialBitmap(Bitmap b)
	{
		if (leinwand == null)
		{
			anfangsbild = b;
			return;
		}
		// Cleared first, so transparent parts of b do not show the old drawing. This replacement
		// is not kept for undo.
		bild.eraseColor(Color.TRANSPARENT);
		if (b != null)
		{
			leinwand.drawBitmap(b, null, new Rect(0, 0, bild.getWidth(), bild.getHeight()), null);
		}
		invalidate();
	}

	/**
	 * The new brush takes over colour and width of the one before.
	 */
	public void setStyle(SurfaceStyle neu)
	{
		// The first brush gets an empty map and keeps its own width.
		HashMap<Integer, Object> zustand = new HashMap<Integer, Object>();
		if (style != null)
		{
			style.saveState(zustand);
		}
		style = neu;
		style.restoreState(zustand);
		// Set after restoreState, so the surface's colour is the one that holds.
		style.setColor(farbe.getColor());
	}

	Bitmap getBitmap()
	{
		return bild;
	}
}
