package de.Selnonia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies the stream to its end; the caller closes both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// read may fill less than the 8192-byte buffer, so only count bytes are written each time.
		byte[] bytes = new byte[8192];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
		os.flush();
	}
}
