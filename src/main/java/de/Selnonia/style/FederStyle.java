package de.Selnonia.style;

import android.graphics.Canvas;

/**
 * Pen (Feder): the line gets thinner the faster it is drawn, between 3 and 18 pixels; it has no
 * width of its own to set.
 */
public class FederStyle extends SimpleStyle
{
	float breite = 10;

	@Override
	public void strokeStart(float x, float y)
	{
		super.strokeStart(x, y);
		// Every stroke starts at 10 px.
		breite = 10;
	}

	@Override
	public void stroke(Canvas canvas, float x, float y)
	{
		float weg = (float) Math.hypot(x - letztesX, y - letztesY);
		// The width moves 30% toward a target of 18 - distance/3, never below 3. A 30 px step
		// gives a target of 8, so 10 becomes 9.4.
		breite = 0.7f * breite + 0.3f * Math.max(3, 18 - weg / 3);
		paint.setStrokeWidth(breite);
		super.stroke(canvas, x, y);
	}
}
