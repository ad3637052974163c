/*
 * Parses an otpauth URI into the fields Cupboard stores, rebuilds a URI from them with toUri, and
 * computes one-time codes from the stored secret. For TOTP the counter comes from the clock and
 * the period; for HOTP it is mCounter, which only increaseCounter moves. The URI constructor
 * checks each field it reads and throws MalformedTokenException at the first bad one. A Token
 * built that way has a decodable Base32 secret, 1 to 9 digits, a positive period and a
 * non-negative counter. Parcel reading and writing use one fixed field order.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.annotation.Column;

import two.factor.authentication.otp.authenticator.twofa.listeners.TokenTypeEnum;

/**
 * One account: the row of the Cupboard "Token" table and the otpauth URI it is read from and
 * written back to, e.g. otpauth://totp/ISSUER:LABEL?secret=BASE32&issuer=NAME&period=30.
 * Codes follow RFC 4226 (HOTP) and RFC 6238 (TOTP).
 */
public class Token implements Parcelable {

    @Column("_id")
    private Long mId;
    @Column("hidden")
    private boolean mHidden;
    @Column("sortOrder")
    private int mSortOrder;
    @Column("label")
    public String mLabel = "";
    @Column("issuer_ext")
    public String mIssuerExt;
    @Column("issuer_int")
    public String mIssuerInt;
    @Column("type")
    private TokenTypeEnum mType = TokenTypeEnum.TOTP;
    @Column("algorithm")
    private String mAlgorithm = "SHA1";
    @Column("secret")
    private String mSecret;
    @Column("digits")
    private int mDigits = 6;
    @Column("counter")
    private long mCounter;
    @Column("period")
    public int mPeriod = 30;
    @Column("icon")
    private String mStrIcon = "";

    public Token() {
    }

    public Token(String uri) throws MalformedTokenException {
        // A null URI is parsed as the empty string, which has no scheme and so fails the next
        // check.
        Uri u = Uri.parse(uri == null ? "" : uri.trim());
        if (!"otpauth".equalsIgnoreCase(u.getScheme()) || u.getAuthority() == null)
            throw new MalformedTokenException("Not an otpauth URI: " + uri);
        try {
            // The authority names the type and is matched case-insensitively against the enum
            // names, so "totp" becomes TOTP.
            mType = TokenTypeEnum.valueOf(u.getAuthority().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new MalformedTokenException("Unknown token type: " + u.getAuthority(), e);
        }

        // The separator is a plain ':' (ScreenAddCodes encodes one inside a name) or, from some
        // issuers, an encoded "%3A".
        String path = u.getEncodedPath() == null ? "" : u.getEncodedPath().replaceFirst("^/", "");
        // Example: "Example:user" has ':' at index 7, so the issuer is "Example" and the label is
        // "user". "Example%3Auser" has no ':', so %3A is found at index 7, sepLen becomes 3 and
        // the result is the same.
        int sep = path.indexOf(':');
        int sepLen = 1;
        if (sep < 0) {
            sep = path.toUpperCase(Locale.US).indexOf("%3A");
            sepLen = 3;
        }
        if (sep >= 0) {
            mIssuerExt = Uri.decode(path.substring(0, sep));
            path = path.substring(sep + sepLen);
        }
        // Without a separator the whole path becomes the label and mIssuerExt stays null.
        mLabel = Uri.decode(path).trim();
        mIssuerInt = u.getQueryParameter("issuer");

        String secret = u.getQueryParameter("secret");
        if (secret == null)
            throw new MalformedTokenException("Missing secret");
        // Spaces, '=' padding and hyphens are stripped and letters upper-cased, so "abcd efgh=="
        // is stored as "ABCDEFGH".
        mSecret = secret.replaceAll("[\\s=-]", "").toUpperCase(Locale.US);
        // Rejecting an empty secret or one that unpadded Base32 cannot decode here means
        // generateCode's decode gets input it accepts.
        if (mSecret.isEmpty() || !BaseEncoding.base32().omitPadding().canDecode(mSecret))
            throw new MalformedTokenException("Secret is not Base32");

        String algorithm = u.getQueryParameter("algorithm");
        if (algorithm != null) {
            // Example: "sha-256" becomes "SHA256". The whitelist keeps the name that generateCode
            // prefixes with "Hmac" to one of four Mac names.
            mAlgorithm = algorithm.toUpperCase(Locale.US).replace("-", "");
            if (!mAlgorithm.matches("SHA1|SHA256|SHA512|MD5"))
                throw new MalformedTokenException("Unknown algorithm: " + algorithm);
        }
        String icon = u.getQueryParameter("icon");
        mStrIcon = icon == null ? "" : icon;
        // A NumberFormatException from any of the three numbers becomes one
        // MalformedTokenException that carries the cause.
        try {
            mDigits = parseInt(u, "digits", 6);
            mPeriod = parseInt(u, "period", 30);
            String counter = u.getQueryParameter("counter");
            mCounter = counter == null ? 0 : Long.parseLong(counter.trim());
        } catch (NumberFormatException e) {
            throw new MalformedTokenException("Bad number in " + uri, e);
        }
        // This runs after parsing, so period 0 is refused here. Period 0 would divide by zero in
        // getCode and getProgress.
        if (mDigits < 1 || mDigits > 9 || mPeriod < 1 || mCounter < 0)
            throw new MalformedTokenException("Digits, period or counter out of range");
    }

    /**
     * A missing parameter gives def; a present but non-numeric one throws NumberFormatException,
     * which the constructor catches.
     */
    private static int parseInt(Uri u, String name, int def) {
        String v = u.getQueryParameter(name);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    /**
     * The otpauth URI of this token. With hideSecret the secret is left out, so the URI is
     * safe to show but can no longer be imported.
     */
    public Uri toUri(boolean hideSecret) {
        // Issuer and label are each encoded, so a ':' inside either becomes %3A. Only the joining
        // ':' is then left for the constructor's first indexOf.
        String path = (mIssuerExt != null ? Uri.encode(mIssuerExt) + ":" : "") + Uri.encode(mLabel);
        Uri.Builder b = new Uri.Builder().scheme("otpauth")
                .authority(mType.name().toLowerCase(Locale.US))
                .encodedPath("/" + path);
        if (!hideSecret)
            b.appendQueryParameter("secret", mSecret);
        if (mIssuerInt != null)
            b.appendQueryParameter("issuer", mIssuerInt);
        // The algorithm is written in lower case; the constructor upper-cases it again, so a round
        // trip keeps the value.
        b.appendQueryParameter("algorithm", mAlgorithm.toLowerCase(Locale.US))
                .appendQueryParameter("digits", String.valueOf(mDigits));
        // Only the parameter of this token's type is written. A HOTP URI read back gets period 30
        // by default, and a TOTP URI gets counter 0.
        if (mType == TokenTypeEnum.HOTP)
            b.appendQueryParameter("counter", String.valueOf(mCounter));
        else
            b.appendQueryParameter("period", String.valueOf(mPeriod));
        if (!mStrIcon.isEmpty())
            b.appendQueryParameter("icon", mStrIcon);
        return b.build();
    }

    @Override
    public String toString() {
        // Unlike toUri(true), this includes the secret.
        return toUri(false).toString();
    }

    /**
     * The current code. Reading it never moves a HOTP counter; see increaseCounter.
     */
    public String getCode() {
        // For TOTP the counter is the number of whole periods since the epoch. At 1 000 000 000
        // 000 ms with a 30 s period: 1 000 000 000 / 30 = 33 333 333.
        long counter = mType == TokenTypeEnum.TOTP ? System.currentTimeMillis() / 1000 / mPeriod : mCounter;
        return generateCode(counter);
    }

    private String generateCode(long counter) {
        try {
            Mac mac = Mac.getInstance("Hmac" + mAlgorithm);
            mac.init(new SecretKeySpec(BaseEncoding.base32().omitPadding().decode(mSecret), "Hmac" + mAlgorithm));
            // ByteBuffer is big-endian by default, so the counter becomes 8 big-endian bytes.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // Dynamic truncation (RFC 4226 5.3): 31 bits read at the offset named by the last nibble.
            // An MD5 hash has only 16 bytes, so its offset is kept inside the hash.
            int offset = Math.min(hash[hash.length - 1] & 0x0f, hash.length - 4);
            // Masking clears the sign bit, so binary is never negative.
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            // For mDigits up to 9, 10^mDigits fits exactly in a long. With 6 digits, binary 1 234
            // 567 890 % 1 000 000 = 567 890 is shown as "567890", and a remainder of 42 is padded
            // to "000042".
            long div = (long) Math.pow(10, mDigits);
            return String.format(Locale.US, "%0" + mDigits + "d", binary % div);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A Mac name the provider lacks, or a secret the decoder rejects, yields null here
            // instead of an exception.
            return null;
        }
    }

    /**
     * The share of the current period already gone, from 0 to 1000. Always 0 for HOTP.
     */
    public int getProgress() {
        if (mType != TokenTypeEnum.TOTP)
            return 0;
        // Example: period 30 with the time in ms % 30 000 = 15 000 gives 15 000 * 1000 / 30 000 =
        // 500, halfway through the period.
        long periodMs = mPeriod * 1000L;
        return (int) (System.currentTimeMillis() % periodMs * 1000 / periodMs);
    }

    public void increaseCounter() {
        // Only this moves a HOTP code on; the next getCode uses the new value.
        mCounter++;
    }

    public Long getId() {
        return mId;
    }

    public long getDatabaseId() {
        // -1 stands for a token that has no row id yet.
        return mId == null ? -1 : mId;
    }

    public void setDatabaseId(long id) {
        mId = id;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public TokenTypeEnum getType() {
        return mType;
    }

    public int getIntervalSec() {
        return mPeriod;
    }

    /**
     * The issuer to show: the issuer parameter, else the issuer prefix of the label.
     */
    public String getIssuer() {
        // An empty issuer parameter counts as absent; the label prefix returned instead may itself
        // be null.
        return mIssuerInt != null && !mIssuerInt.isEmpty() ? mIssuerInt : mIssuerExt;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getStrIcon() {
        // A null icon is reported as empty. equals and hashCode go through this getter, so a null
        // icon and "" count as the same.
        return mStrIcon == null ? "" : mStrIcon;
    }

    public String getSecret() {
        return mSecret;
    }

    public long getCounter() {
        return mCounter;
    }

    public int getDigits() {
        return mDigits;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    /**
     * Same account: equal URI fields. The row id, hidden flag, order and HOTP counter are state,
     * not identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Token)) return false;
        Token t = (Token) o;
        return mType == t.mType && mDigits == t.mDigits && mPeriod == t.mPeriod
                && Objects.equals(mAlgorithm, t.mAlgorithm) && Objects.equals(mSecret, t.mSecret)
                && Objects.equals(mLabel, t.mLabel) && Objects.equals(mIssuerExt, t.mIssuerExt)
                && Objects.equals(mIssuerInt, t.mIssuerInt) && Objects.equals(getStrIcon(), t.getStrIcon());
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so tokens that are equal hash alike.
        return Objects.hash(mType, mDigits, mPeriod, mAlgorithm, mSecret, mLabel, mIssuerExt, mIssuerInt, getStrIcon());
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same place
     * in both sequences.
     */
    protected Token(Parcel in) {
        // mId may be null, so it travels with readValue and writeValue, which carry null.
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mHidden = in.readByte() != 0;
        mSortOrder = in.readInt();
        mLabel = in.readString();
        mIssuerExt = in.readString();
        mIssuerInt = in.readString();
        // The type travels as its enum name and is resolved again with valueOf.
        mType = TokenTypeEnum.valueOf(in.readString());
        mAlgorithm = in.readString();
        mSecret = in.readString();
        mDigits = in.readInt();
        mCounter = in.readLong();
        mPeriod = in.readInt();
        mStrIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeInt(mSortOrder);
        dest.writeString(mLabel);
        dest.writeString(mIssuerExt);
        dest.writeString(mIssuerInt);
        dest.writeString(mType.name());
        dest.writeString(mAlgorithm);
        dest.writeString(mSecret);
        dest.writeInt(mDigits);
        dest.writeLong(mCounter);
        dest.writeInt(mPeriod);
        dest.writeString(mStrIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds tokens from a Parcel through this static CREATOR, which calls the protected
     * Parcel constructor.
     */
    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
