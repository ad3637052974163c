/*
 * Lists four message kinds: success, warning, information and error.
 */
package two.factor.authentication.otp.authenticator.twofa.customToast;

public enum Type
{
    SUCCESS,
    WARNING,
    INFORMATION,
    ERROR
}
