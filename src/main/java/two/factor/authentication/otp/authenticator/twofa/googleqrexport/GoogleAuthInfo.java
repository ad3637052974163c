package two.factor.authentication.otp.authenticator.twofa.googleqrexport;

import android.net.Uri;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One account of a Google Authenticator export,
 * otpauth-migration://offline?data=BASE64 where the data is a protobuf MigrationPayload:
 * field 1 repeats OtpParameters (1 secret, 2 name, 3 issuer, 4 algorithm, 5 digits, 6 type,
 * 7 counter). The few fields are decoded by hand, so no protobuf library is needed.
 */
public class GoogleAuthInfo {
    private byte[] secret = new byte[0];
    private String name = "";
    private String issuer = "";
    private int algorithm;
    private int digits;
    private int type;
    private long counter;

    /**
     * Returns every account of the export. Throws IllegalArgumentException for another scheme, a
     * missing or broken payload, or an export with no accounts.
     */
    public static List<GoogleAuthInfo> parseExportUri(String exportUri) {
        Uri uri = Uri.parse(exportUri);
        String data = uri.getQueryParameter("data");
        if (!"otpauth-migration".equals(uri.getScheme()) || !"offline".equals(uri.getHost()) || data == null) {
            throw new IllegalArgumentException("Not a Google Authenticator export");
        }
        // getQueryParameter turns an unencoded '+' of the Base64 text into a space.
        Reader payload = new Reader(BaseEncoding.base64().decode(data.trim().replace(' ', '+')));
        List<GoogleAuthInfo> list = new ArrayList<>();
        while (payload.more()) {
            int key = (int) payload.varint();
            if (key == (1 << 3 | 2)) {
                list.add(parseOtpParameters(new Reader(payload.bytes())));
            } else {
                payload.skip(key & 7);
            }
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("The export holds no accounts");
        }
        return list;
    }

    private static GoogleAuthInfo parseOtpParameters(Reader in) {
        GoogleAuthInfo info = new GoogleAuthInfo();
        while (in.more()) {
            int key = (int) in.varint();
            int field = key >>> 3;
            int wireType = key & 7;
            if (field == 1 && wireType == 2) {
                info.secret = in.bytes();
            } else if (field == 2 && wireType == 2) {
                info.name = new String(in.bytes(), StandardCharsets.UTF_8);
            } else if (field == 3 && wireType == 2) {
                info.issuer = new String(in.bytes(), StandardCharsets.UTF_8);
            } else if (field == 4 && wireType == 0) {
                info.algorithm = (int) in.varint();
            } else if (field == 5 && wireType == 0) {
                info.digits = (int) in.varint();
            } else if (field == 6 && wireType == 0) {
                info.type = (int) in.varint();
            } else if (field == 7 && wireType == 0) {
                info.counter = in.varint();
            } else {
                in.skip(wireType);
            }
        }
        return info;
    }

    /**
     * The account as otpauth://{totp|hotp}/ISSUER:LABEL?secret=B32&issuer=...&algorithm=...
     * &digits=...&period=30 (TOTP) or &counter=N (HOTP).
     */
    public String getUri() {
        // The export's name often repeats the issuer as "Issuer:account".
        String label = !issuer.isEmpty() && name.startsWith(issuer + ":") ? name.substring(issuer.length() + 1).trim() : name;
        String algo = algorithm == 2 ? "sha256" : algorithm == 3 ? "sha512" : algorithm == 4 ? "md5" : "sha1";
        String uri = String.format(Locale.US, "otpauth://%s/%s%s?secret=%s&issuer=%s&algorithm=%s&digits=%d",
                type == 1 ? "hotp" : "totp", issuer.isEmpty() ? "" : Uri.encode(issuer) + ":", Uri.encode(label),
                BaseEncoding.base32().omitPadding().encode(secret), Uri.encode(issuer), algo, digits == 2 ? 8 : 6);
        return uri + (type == 1 ? "&counter=" + counter : "&period=30");
    }

    /**
     * Reads protobuf wire values; a value running past the end throws IllegalArgumentException.
     */
    private static class Reader {
        private final byte[] buf;
        private int pos;

        Reader(byte[] buf) {
            this.buf = buf;
        }

        boolean more() {
            return pos < buf.length;
        }

        long varint() {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = next();
                value |= (long) (b & 0x7f) << shift;
                if (b >= 0) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Malformed varint");
        }

        byte[] bytes() {
            long length = varint();
            if (length < 0 || length > buf.length - pos) {
                throw new IllegalArgumentException("Truncated field");
            }
            byte[] out = new byte[(int) length];
            System.arraycopy(buf, pos, out, 0, out.length);
            pos += out.length;
            return out;
        }

        /** Skips a field this class does not read: 0 varint, 1 fixed64, 2 bytes, 5 fixed32. */
        void skip(int wireType) {
            if (wireType == 0) {
                varint();
            } else if (wireType == 2) {
                bytes();
            } else if (wireType == 1 || wireType == 5) {
                for (int i = wireType == 1 ? 8 : 4; i > 0; i--) {
                    next();
                }
            } else {
                throw new IllegalArgumentException("Unknown wire type " + wireType);
            }
        }

        private byte next() {
            if (pos >= buf.length) {
                throw new IllegalArgumentException("Truncated payload");
            }
            return buf[pos++];
        }
    }
}
