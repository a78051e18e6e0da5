package de.Selnonia.SundB;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity of Senden's upload that reports to its ProgressListener how many bytes of the
 * body have been written so far.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// The count starts at 0 for each call of writeTo, so a second write reports from 0
			// again.
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				// Reports the running total after each write, e.g. 8192 then 16384; the listener
				// runs on the writing thread.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				// Single bytes count too, so the total equals the bytes passed on.
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
