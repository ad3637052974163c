/*
 * Declares callbacks for a token list item. Most receive the Token and its list position, and
 * sharing and delete confirmation also get a Context. One more receives a Token for a new HOTP
 * request.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

import android.content.Context;

import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public interface EventTokenCreateAction {

    void share( Context context, Token token, int position);

    void confirmDelete( Context context, Token token, int position);

    void setHiddenState( Token token, int position, boolean hidden);

    void copyToClipboard( Token token, int position);

    void onNewHOTPRequested(Token mEmptyToken);
}
