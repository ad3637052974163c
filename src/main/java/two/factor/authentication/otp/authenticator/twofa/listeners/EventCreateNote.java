/*
 * Declares three no-argument callbacks, named for note creation, editing and details.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

public interface EventCreateNote {

    void onCreateNote();
    void onEditNote();
    void onDetails();

}
