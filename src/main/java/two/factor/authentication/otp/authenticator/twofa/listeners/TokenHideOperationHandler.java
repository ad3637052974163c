/*
 * Declares one callback for toggling hidden items, given a boxed Boolean that may be null.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

public interface TokenHideOperationHandler {
    void onToggleHiddenItems(Boolean forceShowHiddenTokens);
}
