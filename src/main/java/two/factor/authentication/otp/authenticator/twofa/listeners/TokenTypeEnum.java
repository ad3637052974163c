/*
 * Lists the two token kinds: counter-based HOTP and time-based TOTP.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

public enum TokenTypeEnum {
    HOTP, TOTP

}
