package de.Selnonia.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.Selnonia.Zeichnen.SurfaceStyle;

import java.util.HashMap;

/**
 * Plain brush: round lines of the chosen width and colour, drawn straight onto the surface's
 * picture. Colour and width go from one brush to the next through saveState/restoreState.
 */
public class SimpleStyle implements SurfaceStyle
{
	/**
	 * Keys shared by all brushes in the state map that setStyle hands from one brush to the next.
	 */
	static final Integer FARBE = 1, STRICH = 2;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept apart from the paint's width, so the width FederStyle changes while drawing is not
	 * passed on.
	 */
	int strich = 15;
	float letztesX, letztesY;

	public SimpleStyle()
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(strich);
	}

	public void saveState(HashMap<Integer, Object> state)
	{
		state.put(FARBE, paint.getColor());
		state.put(STRICH, strich);
	}

	public void restoreState(HashMap<Integer, Object> state)
	{
		// Only keys that are present are restored, so with an empty map the defaults stay.
		if (state.containsKey(FARBE)) setColor((Integer) state.get(FARBE));
		if (state.containsKey(STRICH)) setStroke((Integer) state.get(STRICH));
	}

	// the strokes are already on the surface's picture
	public void draw(Canvas c)
	{
	}

	public void setStroke(int stroke)
	{
		strich = stroke;
		paint.setStrokeWidth(stroke);
	}

	public void setColor(int color)
	{
		paint.setColor(color);
	}

	public void strokeStart(float x, float y)
	{
		letztesX = x;
		letztesY = y;
	}

	public void stroke(Canvas canvas, float x, float y)
	{
		canvas.drawLine(letztesX, letztesY, x, y, paint);
		// The last point moves on, so each event draws only the segment since the previous one.
		letztesX = x;
		letztesY = y;
	}
}
