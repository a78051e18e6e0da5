package de.Selnonia.style;

import de.Selnonia.Zeichnen.SurfaceStyle;

/**
 * The brushes of the signature screen by their id: 4113 simple, 4104 pen (Feder), 4114 eraser.
 */
public class StylesFactory
{
	public static final int SIMPLE = 0x1011, FEDER = 0x1008, RADIERER = 0x1012;

	public static SurfaceStyle getStyle(int id)
	{
		switch (id)
		{
		case FEDER:
			return new FederStyle();
		case RADIERER:
			return new RadiererStyle();
		// Any other id gives the simple brush.
		default:
			return new SimpleStyle();
		}
	}
}
