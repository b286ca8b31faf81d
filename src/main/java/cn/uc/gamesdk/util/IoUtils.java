/*
 * Reads a stream fully into UTF-8 text, and closes streams quietly.
 */
package cn.uc.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Stops at end of stream; the stream stays open for the caller to close.
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void close(Closeable closeable) {
		try {
			// A null argument is ignored, and an IOException from close is swallowed.
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
