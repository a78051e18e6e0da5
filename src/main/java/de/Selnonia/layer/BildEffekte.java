package de.Selnonia.layer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour effects of the effects gallery (effects 14 to 22). Each returns a new picture of the
 * same size; a missing picture (null) gives null.
 */
public class BildEffekte
{
	interface Pixel
	{
		int neu(int a, int r, int g, int b);
	}

	static Bitmap jedesPixel(Bitmap src, Pixel f)
	{
		if (src == null) return null;
		int w = src.getWidth(), h = src.getHeight();
		// The whole picture is held as one array of w * h ints.
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		for (int i = 0; i < p.length; i++)
		{
			int c = p[i];
			// Alpha is passed to every effect, and they all keep it, so transparency survives.
			p[i] = f.neu(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		}
		// Always ARGB_8888, whatever the source's config.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(p, 0, w, 0, 0, w, h);
		return out;
	}

	static int begrenzen(double v)
	{
		// Clamps to 0..255. The cast drops decimals, so results round down.
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	/** Grey picture toned by depth times each colour share: (50, .75, .30, .06) gives sepia. */
	public static Bitmap createSepiaToningEffect(Bitmap src, final int depth, final double red, final double green, final double blue)
	{
		return jedesPixel(src, new Pixel()
		{
			public int neu(int a, int r, int g, int b)
			{
				// The weights add up to 1, so grau stays within 0..255.
				double grau = 0.3 * r + 0.59 * g + 0.11 * b;
				// Grey 100 with (50, .75, .30, .06) gives 137, 115, 103.
				return Color.argb(a, begrenzen(grau + depth * red), begrenzen(grau + depth * green), begrenzen(grau + depth * blue));
			}
		});
	}

	/** Gamma per channel: above 1 brightens, below 1 darkens. */
	public static Bitmap doGamma(Bitmap src, double red, double green, double blue)
	{
		// The curve is worked out once, 256 entries per channel, instead of once per pixel. Gamma
		// 2 maps 64 to 128, since 255 * sqrt(64/255) + 0.5 = 128.25.
		final int[][] tabelle = new int[3][256];
		double[] gamma = {red, green, blue};
		for (int c = 0; c < 3; c++)
			for (int i = 0; i < 256; i++)
				tabelle[c][i] = begrenzen(255.0 * Math.pow(i / 255.0, 1.0 / gamma[c]) + 0.5);
		return jedesPixel(src, new Pixel()
		{
			public int neu(int a, int r, int g, int b)
			{
				return Color.argb(a, tabelle[0][r], tabelle[1][g], tabelle[2][b]);
			}
		});
	}

	/** Keeps the given percentage of each channel. */
	public static Bitmap doColorFilter(Bitmap src, final double red, final double green, final double blue)
	{
		return jedesPixel(src, new Pixel()
		{
			public int neu(int a, int r, int g, int b)
			{
				// 100 keeps a channel as it is: red 200 at 50 becomes 100.
				return Color.argb(a, begrenzen(r * red / 100), begrenzen(g * green / 100), begrenzen(b * blue / 100));
			}
		});
	}

	/** Raises one channel (type 1 red, 2 green, 3 blue) by the factor 1 + percent. */
	public static Bitmap boost(Bitmap src, final int type, final float percent)
	{
		return jedesPixel(src, new Pixel()
		{
			public int neu(int a, int r, int g, int b)
			{
				// percent is a fraction: 0.5 multiplies by 1.5, so 200 becomes 300 and is clamped
				// to 255.
				if (type == 1) r = begrenzen(r * (1 + percent));
				if (type == 2) g = begrenzen(g * (1 + percent));
				if (type == 3) b = begrenzen(b * (1 + percent));
				return Color.argb(a, r, g, b);
			}
		});
	}

	/** Turns every hue by degree degrees. */
	public static Bitmap tintImage(Bitmap src, final int degree)
	{
		return jedesPixel(src, new Pixel()
		{
			public int neu(int a, int r, int g, int b)
			{
				float[] hsv = new float[3];
				Color.RGBToHSV(r, g, b, hsv);
				// 350 turned by 20 wraps to 10.
				hsv[0] = (hsv[0] + degree) % 360;
				return Color.HSVToColor(a, hsv);
			}
		});
	}
}
