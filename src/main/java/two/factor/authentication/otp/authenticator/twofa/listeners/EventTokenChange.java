/*
 * Declares three callbacks that each receive a Token, named for saving, deleting and sharing it.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public interface EventTokenChange {

    void tokenSaved(Token token);

    void tokenDelete(Token token);

    void tokenShare(Token token);

}
