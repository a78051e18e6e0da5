package de.Selnonia.style;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Eraser (Radierer): its lines make the signature transparent again.
 */
public class RadiererStyle extends SimpleStyle
{
	public RadiererStyle()
	{
		// CLEAR turns the covered pixels transparent whatever the colour, so the colour the
		// surface sets has no effect.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
