package two.factor.authentication.otp.authenticator.twofa.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text in the given typeface (menu titles, spinner items).
 */
public class CustomTypeface extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
