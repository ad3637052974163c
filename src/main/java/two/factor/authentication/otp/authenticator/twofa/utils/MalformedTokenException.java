/*
 * Checked exception carrying a message and, optionally, an underlying cause, so callers must catch
 * or declare it.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

public class MalformedTokenException extends Exception {
    public MalformedTokenException(String message) {
        super(message);
    }

    public MalformedTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
