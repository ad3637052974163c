/*
 * Builds Token objects from otpauth URI strings and checks the parsed fields, that each malformed
 * URI makes the constructor throw MalformedTokenException, and that getCode gives known codes.
 * Time-based vectors go in as hotp URIs whose counter is the precomputed 30-second step, so no
 * clock is involved. The Base32 seeds below are sized to each hash's key length.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import two.factor.authentication.otp.authenticator.twofa.listeners.TokenTypeEnum;
import two.factor.authentication.otp.authenticator.twofa.utils.MalformedTokenException;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

/** The rules the token jobs rest on: otpauth URI parsing and its errors, RFC 6238 codes per algorithm. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    // Base32 of the RFC test seeds "1234567890" repeated to 20, 32 and 64 bytes.
    static final String SEED20 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * Adding 20 Base32 characters gives 52, which carry 260 bits: 32 whole bytes plus 4 spare
     * bits.
     */
    static final String SEED32 = SEED20 + "GEZDGNBVGY3TQOJQGEZA";
    /**
     * Three SEED20s plus 7 characters make 103, or 515 bits: 64 whole bytes.
     */
    static final String SEED64 = SEED20 + SEED20 + SEED20 + "GEZDGNA";

    @Test
    public void parsesThirdPartyUrisAndRejectsOthers() throws Exception {
        // Encoded separator, spaced lower-case padded secret, upper-case algorithm.
        Token g = new Token("otpauth://TOTP/ACME%20Co%3Ajohn@example.com?secret=jbsw%20y3dp%20ehpk3pxp===="
                + "&algorithm=SHA512");
        // %20 decodes to a space and %3A to the colon that splits issuer from label.
        assertEquals("ACME Co", g.getIssuer());
        assertEquals("john@example.com", g.getLabel());
        // The secret comes back upper-cased, with its spaces and = padding dropped.
        assertEquals("JBFHX9CSUMMI2IFV", g.getSecret());
        assertEquals(TokenTypeEnum.TOTP, g.getType());
        assertEquals("", g.getStrIcon());
        assertNull(g.mIssuerInt);
        for (String bad : new String[]{"https://example.com/?secret=JBSWY3DP", "otpauth-migration://offline?data=CjEKCkhlbGxv",
                "otpauth://motp/a?secret=JBSWY3DP", "otpauth://totp/a", "otpauth://totp/a?secret=1189!",
                "otpauth://totp/a?secret=JBSWY3DP&algorithm=sha3", "otpauth://totp/a?secret=JBSWY3DP&digits=six",
                "otpauth://totp/a?secret=JBSWY3DP&period=0", "otpauth://hotp/a?secret=JBSWY3DP&counter=-1"}) {
            // Rejected in turn: another scheme, the migration scheme, an unsupported type, no
            // secret, characters outside Base32, an unknown algorithm, non-numeric digits, a zero
            // period and a negative counter.
            try {
                new Token(bad);
                // Reached only when the constructor returns; any other exception type ends the
                // test as an error.
                fail("accepted " + bad);
            } catch (MalformedTokenException expected) {
            }
        }
    }

    @Test
    public void codesMatchRfcVectorsForEachAlgorithmAndEightDigits() throws Exception {
        // RFC 6238 appendix B: T = 59, 1111111109 and 20000000000 s, 30 s steps, 8 digits.
        long[] steps = {59 / 30, 1111111109L / 30, 20000000000L / 30};
        // Columns 2 to 4 belong to steps 1, 37037036 and 666666666 in turn.
        String[][] rfc6238 = {{"sha1", SEED20, "94287082", "07081804", "65353130"},
                {"sha256", SEED32, "46119246", "68084774", "77737706"},
                {"sha512", SEED64, "90693936", "25091201", "47863826"}};
        for (String[] v : rfc6238)
            for (int i = 0; i < steps.length; i++)
                assertEquals(v[0] + " T" + i, v[2 + i], new Token("otpauth://hotp/a?secret=" + v[1]
                        + "&algorithm=" + v[0] + "&digits=8&counter=" + steps[i]).getCode());
        // HmacMD5 (16-byte hash): counter 0 needs its truncation offset kept inside the hash.
        assertEquals("671151", new Token("otpauth://hotp/a?secret=" + SEED20 + "&algorithm=md5&counter=0").getCode());
        assertEquals("532013", new Token("otpauth://hotp/a?secret=" + SEED20 + "&algorithm=md5&counter=1").getCode());
    }
}
