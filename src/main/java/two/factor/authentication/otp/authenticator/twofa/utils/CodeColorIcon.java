/*
 * Turns a title into a one- or two-letter badge and paints a TextView with colors picked from a
 * seed derived from the title. The seed is fixed in the constructor, and the colors are chosen on
 * the first apply and reused afterwards.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.widget.TextView;

import java.util.Random;

public class CodeColorIcon {

    private final long seed;

    private int bgColor = 0;

    private int fgColor = 0;

    private String shortTitle;

    public void apply(TextView badgeView) {

        Context context = badgeView.getContext();

        // Zero in both fields means no colors have been picked yet. Seeding Random with the
        // title's seed makes the same title get the same pair from CodeColorUtil.
        if (fgColor == 0 && bgColor == 0) {
            Random r = new Random(seed);
            Pair<Integer, Integer> pair = CodeColorUtil.getColorPair(context, r);
            bgColor = pair.first;
            fgColor = pair.second;
        }

        badgeView.setText(shortTitle);
        badgeView.setBackgroundTintList(ColorStateList.valueOf(bgColor));
        badgeView.setTextColor(fgColor);

    }

    /**
     * The seed is computed before the try block, so a null title gets seed 0. Its charAt then
     * throws and is caught, leaving shortTitle null; an empty title does the same.
     */
    public CodeColorIcon(String shortTitle) {
        this.seed = stringToSeed(shortTitle);

        try {
            this.shortTitle = String.valueOf(shortTitle.charAt(0)).toUpperCase();

            shortTitle = shortTitle.trim();
            // Only the first two words are used: "google mail box" gives "G" plus "m", i.e. "Gm",
            // because the second letter is not upper-cased.
            if (shortTitle.contains(" ")) {
                String[] names = shortTitle.split(" ");
                if (names.length > 1) {
                    this.shortTitle = String.valueOf(names[0].charAt(0)).toUpperCase() +
                            names[1].charAt(0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same polynomial as String.hashCode but kept in a long: "ab" gives 31*97+98 = 3105. Long
     * strings still wrap around.
     */
    private static long stringToSeed(String s) {
        if (s == null) {
            return 0;
        }

        long hash = 0;

        for (char c : s.toCharArray()) {
            hash = 31L * hash + c;
        }

        return hash;
    }
}
