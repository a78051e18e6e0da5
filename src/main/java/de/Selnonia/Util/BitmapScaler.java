package de.Selnonia.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Reads a picture file scaled so that its longer side is the given size. The file is decoded in
 * the constructor, so the caller may overwrite it before it takes the result.
 */
public class BitmapScaler {

	private Bitmap scaled;

	public BitmapScaler(File file, int size) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		// A file that is not a decodable picture reports no bounds.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("no picture: " + file);
		}
		int longer = Math.max(bounds.outWidth, bounds.outHeight);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while the halved side still reaches size: longer 4000 and size
		// 1000 give 4, so the decoded side is 1000.
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap sampled = BitmapFactory.decodeFile(file.getPath(), options);

		// Then scaled exactly to size, so a longer side below size is enlarged.
		float faktor = (float) size / Math.max(sampled.getWidth(), sampled.getHeight());
		int w = Math.max(1, Math.round(sampled.getWidth() * faktor));
		int h = Math.max(1, Math.round(sampled.getHeight() * faktor));
		scaled = Bitmap.createScaledBitmap(sampled, w, h, true);
		// createScaledBitmap can return the same bitmap when the size is unchanged; only a
		// separate result lets sampled be recycled.
		if (scaled != sampled) {
			sampled.recycle();
		}
	}

	public Bitmap getScaled() {
		return scaled;
	}
}
