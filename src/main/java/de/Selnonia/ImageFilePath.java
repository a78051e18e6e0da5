package de.Selnonia;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a picked or shared picture: a file Uri's path, or the file the media store
 * names for a content Uri. Photo apps that hand out a web picture put its URL as the last path
 * segment; that URL is returned for download. null when no file is known.
 */
public class ImageFilePath {

	/**
	 * A Uri with no scheme or another scheme gives null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String letztes = uri.getLastPathSegment();
			// Such a Uri is returned as it is, without asking the media store.
			if (letztes != null && letztes.startsWith("http")) {
				return letztes;
			}
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Only the first row counts, and its column may hold null.
						return cursor.getString(0);
					}
				} finally {
					// Closed on every path, the return included.
					cursor.close();
				}
			}
		}
		return null;
	}
}
