package two.factor.authentication.otp.authenticator.twofa.backupRestore.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * I/O utilities
 */
public final class IOUtilsClass {

    /**
     * Skips the given number of bytes, reading single bytes when skip() makes no progress.
     */
    public static void skip(InputStream in, long totalBytesToSkip) throws IOException {
        // Zero or negative counts skip nothing. Stops early at end of stream.
        for (long bytesRemaining = totalBytesToSkip; bytesRemaining > 0; ) {
            long skipped = in.skip(bytesRemaining);
            if (skipped > 0) {
                bytesRemaining -= skipped;
            } else if (skipped == 0) {
                if (in.read() == -1) {
                    break; // EOF
                } else {
                    bytesRemaining--;
                }
            }
        }
    }

    /**
     * Null is ignored, and any exception from close() is swallowed.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
