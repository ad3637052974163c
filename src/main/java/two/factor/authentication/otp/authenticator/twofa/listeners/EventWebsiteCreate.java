/*
 * Declares three no-argument callbacks, named for creating, editing and showing details of a
 * website.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

public interface EventWebsiteCreate {

    void onCreateWebsite();
    void onEditWebsite();
    void onDetails();

}
