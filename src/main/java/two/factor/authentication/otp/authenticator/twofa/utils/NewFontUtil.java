/*
 * Applies the typeface returned by MainApplication.getDefaultTypeface() three ways: directly on a
 * TextView, as a span over a whole string, and on menu item titles, which reuse the string form.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;

public final class NewFontUtil {

    private NewFontUtil() {
    }

    public static void setTypeface(TextView textView) {
        textView.setTypeface(MainApplication.getDefaultTypeface());
    }

    public static SpannableString setTypeface(String title) {
        SpannableString mNewTitle = new SpannableString(title);
        // The span runs from index 0 to the full length, so every character gets the typeface;
        // exclusive ends leave text later inserted at either edge unstyled.
        mNewTitle.setSpan(new CustomTypeface(MainApplication.getDefaultTypeface()), 0, mNewTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mNewTitle;
    }

    public static void setTypefaceOnMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            setTypefaceOnMenu(menu.getItem(i));
        }
    }

    public static void setTypefaceOnMenu(MenuItem menuItem) {
        menuItem.setTitle(setTypeface(menuItem.getTitle().toString()));
    }
}
