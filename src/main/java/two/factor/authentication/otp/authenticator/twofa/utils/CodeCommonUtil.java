/*
 * Equality that tolerates null: two nulls are equal, null against a non-null value is not, and
 * otherwise it uses a.equals(b).
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

public final class CodeCommonUtil {

    private CodeCommonUtil() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null && b == null || a != null && a.equals(b);
    }
}
