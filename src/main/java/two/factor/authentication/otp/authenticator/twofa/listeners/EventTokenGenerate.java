/*
 * Declares a single callback that receives a list position as an int.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

public interface EventTokenGenerate {
    void tokenListGenerate(int position);
}
