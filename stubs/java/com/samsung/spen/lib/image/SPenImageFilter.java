package com.samsung.spen.lib.image;

import android.graphics.Bitmap;

/**
 * Stand-in for the Samsung S-Pen SDK's image filter (a device SDK that can't be had here): every
 * operation hands back an unchanged copy of the picture (null for null).
 */
public class SPenImageFilter
{
	public static Bitmap filterImageCopy(Bitmap src, int operation, int level)
	{
		if (src == null) return null;
		return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
	}
}
