/*
 * Copies the picture's pixels into an int array. Each output pixel is worked out from the source
 * array only, so earlier results never feed later ones. The results go into a new ARGB_8888 bitmap
 * of the same size. Style 4 goes to OilFilter instead. A style number not handled in the switch
 * leaves the colours unchanged, which gives a copy, and alpha is always kept.
 */
package de.Selnonia.Filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The picture styles of the effects gallery: 1 grey, 2 relief, 3 blur, 4 oil painting, 5 neon,
 * 6 pixels, 7 TV lines, 8 negative, 9 black and white, 10 old photo, 11 sharpen, 12 light,
 * 13 lomo. Each returns a new picture; a missing picture (null) gives null.
 */
public class BitmapFilter
{
	public static Bitmap changeStyle(Bitmap bitmap, int style)
	{
		if (bitmap == null) return null;
		if (style == 4) return OilFilter.changeToOil(bitmap);

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = new int[w * h];
		bitmap.getPixels(p, 0, w, 0, 0, w, h);
		int[] q = new int[w * h];
		// Block size for style 6: a 400-wide picture gives blocks of 10, and it is never below 2.
		int block = Math.max(2, w / 40);
		float mx = w / 2f, my = h / 2f;
		// rmax is the distance from the centre to a corner, so d runs from 0 at the centre to 1 at
		// the corners.
		double rmax = Math.sqrt(mx * mx + my * my);

		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int c = p[y * w + x];
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				// Weighted grey: pure red 255 gives 7650 / 100 = 76.
				int grau = (r * 30 + g * 59 + b * 11) / 100;
				double d = Math.sqrt((x - mx) * (x - mx) + (y - my) * (y - my)) / rmax;
				switch (style)
				{
				case 1:
					r = g = b = grau;
					break;
				case 2:
					// Relief takes the difference to the upper-left neighbour, lifted to mid grey;
					// a flat area gives 128.
					int v = pixel(p, w, h, x - 1, y - 1);
					r = begrenzen(r - Color.red(v) + 128);
					g = begrenzen(g - Color.green(v) + 128);
					b = begrenzen(b - Color.blue(v) + 128);
					break;
				case 3:
				case 11:
					int sr = 0, sg = 0, sb = 0;
					for (int j = -1; j <= 1; j++)
						for (int i = -1; i <= 1; i++)
						{
							int n = pixel(p, w, h, x + i, y + j);
							sr += Color.red(n); sg += Color.green(n); sb += Color.blue(n);
						}
					// Schaerfen: 9 x Mitte - Summe der 3x3-Umgebung, auf die Mitte addiert
					r = style == 3 ? sr / 9 : begrenzen(r + (9 * r - sr) / 4);
					g = style == 3 ? sg / 9 : begrenzen(g + (9 * g - sg) / 4);
					b = style == 3 ? sb / 9 : begrenzen(b + (9 * b - sb) / 4);
					break;
				case 5:
					int rechts = pixel(p, w, h, x + 1, y), unten = pixel(p, w, h, x, y + 1);
					r = kante(r, Color.red(rechts), Color.red(unten));
					g = kante(g, Color.green(rechts), Color.green(unten));
					b = kante(b, Color.blue(rechts), Color.blue(unten));
					break;
				case 6:
					// Each pixel takes the colour of the top-left pixel of its block.
					int e = pixel(p, w, h, x - x % block, y - y % block);
					r = Color.red(e); g = Color.green(e); b = Color.blue(e);
					break;
				case 7:
					if (y % 2 == 1)
					{
						r = r * 3 / 5; g = g * 3 / 5; b = b * 3 / 5;
					}
					break;
				case 8:
					r = 255 - r; g = 255 - g; b = 255 - b;
					break;
				case 9:
					// A hard threshold on the grey value: 128 and above turns white, anything
					// below turns black.
					r = g = b = grau >= 128 ? 255 : 0;
					break;
				case 10:
					int or = begrenzen(0.393 * r + 0.769 * g + 0.189 * b);
					int og = begrenzen(0.349 * r + 0.686 * g + 0.168 * b);
					b = begrenzen(0.272 * r + 0.534 * g + 0.131 * b);
					r = or; g = og;
					break;
				case 12:
					// Light adds up to 150 at the centre, fading to 0 halfway out to the corners.
					double licht = d < 0.5 ? 150 * (1 - d / 0.5) : 0;
					r = begrenzen(r + licht); g = begrenzen(g + licht); b = begrenzen(b + licht);
					break;
				case 13:
					// Lomo raises the contrast by 1.2 around 128 and darkens towards the edges,
					// down to a factor of 0.2 at the corners.
					double rand = 1 - 0.8 * d * d;
					r = begrenzen(((r - 128) * 1.2 + 128) * rand);
					g = begrenzen(((g - 128) * 1.2 + 128) * rand);
					b = begrenzen(((b - 128) * 1.2 + 128) * rand);
					break;
				}
				q[y * w + x] = Color.argb(Color.alpha(c), r, g, b);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(q, 0, w, 0, 0, w, h);
		return out;
	}

	// Nachbarpixel; am Rand zaehlt das naechste Pixel im Bild
	static int pixel(int[] p, int w, int h, int x, int y)
	{
		// Clamping repeats the edge pixels, so x - 1 at the left edge reads x = 0.
		x = Math.max(0, Math.min(w - 1, x));
		y = Math.max(0, Math.min(h - 1, y));
		return p[y * w + x];
	}

	static int kante(int mitte, int rechts, int unten)
	{
		return begrenzen(2 * Math.sqrt((mitte - rechts) * (mitte - rechts) + (mitte - unten) * (mitte - unten)));
	}

	static int begrenzen(double v)
	{
		// The cast drops the fraction: 140.9 becomes 140.
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
