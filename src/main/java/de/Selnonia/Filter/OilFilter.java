/*
 * Gives an oil-paint look by copying, for each output pixel, a source pixel shifted diagonally by
 * a random 0 to 3 steps.
 */
package de.Selnonia.Filter;

import android.graphics.Bitmap;

import java.util.Random;

public class OilFilter {
	
	
		public static Bitmap changeToOil(Bitmap source)
		{
			int iModel = 4;
			int color = 0;
			
			int width = source.getWidth();
			int height = source.getHeight();
			
			Bitmap returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Random random = new Random();
			
			for(int i=width-iModel;i>1;i--)
			{
				for(int j=height-iModel;j>1;j--)
				{
					// With i and j at most size minus 4, an offset of up to 3 stays inside the
					// source; the first two and last three rows and columns are never set.
					int iPos = random.nextInt(100000000)%iModel;
					color = source.getPixel(i+iPos, j+iPos);
					returnBitmap.setPixel(i, j, color);
				}
			}
			return returnBitmap;
		}
	
}
