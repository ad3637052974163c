package two.factor.authentication.otp.authenticator.twofa.backupRestore.util;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reusable input source used to open input streams on demand.
 */
public interface InputSourceClass {
    /**
     * Returns the size of the file.
     */
    long length();

    /**
     * Opens a new stream.
     */
    InputStream open() throws FileNotFoundException;
}
