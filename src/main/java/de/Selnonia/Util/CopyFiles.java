/*
 * Copies a file's bytes onto another through Utils.CopyStream; both streams are closed in finally,
 * even when copying fails.
 */
package de.Selnonia.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.Selnonia.Utils;

/**
 * Copies a file over another; the target is overwritten.
 */
public class CopyFiles {

	public static void copy(File src, File dst, String logLabel) throws IOException {
		InputStream in = new FileInputStream(src);
		// false truncates the target instead of appending, so an older, longer file leaves no
		// bytes behind.
		OutputStream out = new FileOutputStream(dst, false);
		try {
			Utils.CopyStream(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}
