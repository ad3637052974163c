/*
 * Immutable pair of a URI string and a long id; the one-argument constructor sets the id to -1.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

public class CodeCodeEvent {
    public final String Turi;
    public final long Tid;

    public CodeCodeEvent(String uri) {
        this.Turi = uri;
        this.Tid = -1;
    }

    public CodeCodeEvent(String uri, long id) {
        this.Turi = uri;
        this.Tid = id;
    }
}
