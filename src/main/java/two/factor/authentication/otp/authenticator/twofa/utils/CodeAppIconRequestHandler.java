package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Loads the icon of the installed app that belongs to a token's issuer, for URIs made by
 * createUriString. An issuer matches an app by its label or by a part of its package name
 * ("Facebook" matches com.facebook.katana). No match fails the load, so the row shows its
 * initials badge instead.
 */
public class CodeAppIconRequestHandler extends RequestHandler {

    private static final String SCHEME = "appicon";

    private final Context context;

    public CodeAppIconRequestHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String createUriString(String issuerOrLabel) {
        return SCHEME + ":" + Uri.encode(issuerOrLabel == null ? "" : issuerOrLabel);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String name = request.uri.getSchemeSpecificPart().trim().toLowerCase(Locale.US);
        PackageManager pm = context.getPackageManager();
        if (!name.isEmpty()) {
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                if (app.packageName.equals(context.getPackageName()))
                    continue;
                boolean match = pm.getApplicationLabel(app).toString().trim().equalsIgnoreCase(name)
                        || Arrays.asList(app.packageName.split("\\.")).contains(name.replace(" ", ""));
                if (match)
                    return new Result(toBitmap(pm.getApplicationIcon(app)), Picasso.LoadedFrom.DISK);
            }
        }
        throw new IOException("No app icon for " + name);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
