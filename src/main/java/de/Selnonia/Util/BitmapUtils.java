package de.Selnonia.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import de.Selnonia.Filter.BitmapFilter;
import de.Selnonia.layer.DragActivity;

/**
 * Picture helpers of the editor.
 */
public class BitmapUtils
{
	/** A turned copy, e.g. -90f a quarter turn to the left. */
	public static Bitmap rotateImage(Bitmap src, float degree)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the turned pixels; on quarter turns width and height swap.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/** One soft-focus pass (3x3 average) over the editor's photo DragActivity.mBitmap. */
	public static void processingBitmap_Blur()
	{
		DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 3);
	}
}
