package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.common.io.BaseEncoding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.googleqrexport.GoogleAuthInfo;

/**
 * Google Authenticator's export, otpauth-migration://offline?data=BASE64(MigrationPayload), as the
 * app decodes it into one otpauth URI per account. The payloads are written here by hand in the
 * protobuf wire format.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthInfoTest {

    /** OtpParameters: 1 secret, 2 name, 3 issuer, 4 algorithm, 5 digits, 6 type, 7 counter. */
    static byte[] account(byte[] secret, String name, String issuer, int algorithm, int digits, int type, long counter) {
        return concat(bytes(1, secret), bytes(2, name.getBytes(StandardCharsets.UTF_8)),
                bytes(3, issuer.getBytes(StandardCharsets.UTF_8)),
                varint(4 << 3, algorithm), varint(5 << 3, digits), varint(6 << 3, type), varint(7 << 3, counter));
    }

    /** MigrationPayload: the accounts (field 1), then version, batch size, batch index and batch id. */
    static String export(byte[]... accounts) {
        byte[] payload = new byte[0];
        for (byte[] a : accounts) payload = concat(payload, bytes(1, a));
        payload = concat(payload, varint(2 << 3, 1), varint(3 << 3, 1), varint(4 << 3, 0), varint(5 << 3, 123456789));
        return "otpauth-migration://offline?data=" + Uri.encode(BaseEncoding.base64().encode(payload));
    }

    static byte[] bytes(int field, byte[] value) {
        return concat(varint(field << 3 | 2, value.length), value);
    }

    static byte[] varint(long key, long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long v : new long[]{key, value}) {
            for (; (v & ~0x7fL) != 0; v >>>= 7) out.write((int) (v & 0x7f | 0x80));
            out.write((int) v);
        }
        return out.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void unspecifiedTypeAndDigitsFallBackAndUnencodedBase64IsRead() {
        // the export job covers TOTP/HOTP, SHA1/SHA256, 8 digits and the counter
        String uri = export(account(new byte[]{(byte) 0xfb, (byte) 0xfe, (byte) 0xff}, "carol smith", "ACME Co", 3, 0, 0, 0));

        List<GoogleAuthInfo> infos = GoogleAuthInfo.parseExportUri(uri);

        assertEquals(1, infos.size());
        // unspecified type and digits fall back to TOTP and 6
        assertEquals("otpauth://totp/ACME%20Co:carol%20smith?secret=7P7P6&issuer=ACME%20Co&algorithm=sha512&digits=6&period=30",
                infos.get(0).getUri());

        // a scanner may hand over the Base64 without URL encoding, '+' and '/' included
        String raw = Uri.decode(uri);
        assertTrue(raw.contains("+") && raw.contains("/"));
        assertEquals(infos.get(0).getUri(), GoogleAuthInfo.parseExportUri(raw).get(0).getUri());
    }

    @Test
    public void malformedExportsAreRejected() {
        String good = export(account(new byte[]{1, 2, 3}, "a", "b", 1, 1, 2, 0));
        byte[] payload = BaseEncoding.base64().decode(Uri.parse(good).getQueryParameter("data"));
        for (String bad : Arrays.asList(
                "otpauth://totp/a?secret=AEBAG",
                "otpauth-migration://offline",
                "otpauth-migration://offline?data=%21%21%21",
                // the payload cut inside the account
                "otpauth-migration://offline?data=" + Uri.encode(BaseEncoding.base64().encode(Arrays.copyOf(payload, 9))),
                // a secret longer than the account holding it
                "otpauth-migration://offline?data=" + Uri.encode(BaseEncoding.base64().encode(new byte[]{10, 3, 10, 9, 1})),
                // only the version field, no account
                "otpauth-migration://offline?data=" + Uri.encode(BaseEncoding.base64().encode(varint(2 << 3, 1))))) {
            assertThrows(bad, IllegalArgumentException.class, () -> GoogleAuthInfo.parseExportUri(bad));
        }
    }
}
