package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import androidx.core.graphics.ColorUtils;

import java.util.Random;

/**
 * Colours of the initials badge: a background picked by the given Random and a text colour that
 * stays readable on it.
 */
public class CodeColorUtil {

    private static final int[] BACKGROUNDS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5, 0xFF039BE5,
            0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFC0CA33, 0xFFFDD835, 0xFFFFB300,
            0xFFFB8C00, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A};

    public static Pair<Integer, Integer> getColorPair(Context context, Random random) {
        int background = BACKGROUNDS[random.nextInt(BACKGROUNDS.length)];
        int foreground = ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
        return new Pair<>(background, foreground);
    }
}
