package two.factor.authentication.otp.authenticator.twofa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric as the app's host: starts the launcher activity the way the launcher does, follows
 * each activity a screen starts, and shows what a user sees (texts and a PNG of the screen).
 */
public final class AppHost {
    private AppHost() {
    }

    /** Resolves the launcher intent from the manifest and starts that activity. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity the intent names, and lets the main looper run. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that this one started, now running; null when it started none. */
    public static Activity next(Activity from) {
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        return started == null ? null : start(started);
    }

    /**
     * Waits (up to 20 s of real time, for worker threads such as network calls) until the activity
     * starts another one, running the main looper meanwhile; returns the started one, running.
     */
    public static Activity await(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(100);
            Intent started = Shadows.shadowOf(from).peekNextStartedActivity();
            if (started != null) return next(from);
            Thread.sleep(100);
        }
        return null;
    }

    /** Runs the main looper, timers included, for the given milliseconds. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Every visible text on the activity's window, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks the view and runs the main looper for 300 ms. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    /** Prints the activity's visible texts and writes its PNG (see screenshot). */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts(activity)
                + " -> " + screenshot(activity, name));
    }

    /** Draws the window into target/screens/NAME.png (real pixels under NATIVE graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    public static File screenshot(View root, String name) throws Exception {
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
