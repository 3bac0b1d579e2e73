/*
 * Copies an input stream to an output stream in 1024-byte chunks and leaves both streams open.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The app's one stream copy. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies everything left in {@code in} to {@code out}; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            // Writes only the bytes read on this pass, which can be fewer than the buffer holds.
            out.write(buffer, 0, length);
        }
    }
}
