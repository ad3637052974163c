/*
 * Null-tolerant equality with the same rules as CodeCommonUtil.equals: both null is true, and
 * otherwise it delegates to a.equals(b).
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

public final class GeneratePasswordCommonUtil {

    private GeneratePasswordCommonUtil() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null && b == null || a != null && a.equals(b);
    }
}
