/*
 * Runs the app inside Robolectric as a manual launcher, not a check. It picks the package's launch
 * intent or the class named by the activity property, and adds string extras from the extras
 * property. It then follows up to ten activity starts, building each one through setup and idling
 * the main looper. At the end it prints the texts that collectTexts gathers from the last
 * activity's window and writes a PNG of the window when it has a size. Other tests reuse
 * collectTexts to compare what is on screen.
 */
package de.daldazo.vwconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the program in Robolectric, its host here. Creates the Application from the
 * manifest, launches the launcher activity (or -Dactivity=CLASS with -Dextras=key=value,...), follows the
 * activities it starts, lets the main looper run, prints the resumed activity and the texts on screen and writes
 * target/start.png. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // An empty default means no property was given, so the launcher intent is used.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // Each comma-separated pair is split at its first '=', so "a=b=c" gives key "a" and value
        // "b=c". Pieces without '=' are skipped, including the empty default. Every extra is put
        // as a String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = null;
        // The hop limit stops a chain of activities that keep starting one another; the loop also
        // ends as soon as no new activity is started.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            String cls = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(cls).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("not in the build yet: " + cls);
                break;
            }
            System.out.println("launching " + cls);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The application shadow's next started intent becomes the next hop.
            intent = shadowOf(app).getNextStartedActivity();
            // Logged only while the current activity stays open; a finishing one is simply
            // replaced by the next.
            if (intent != null && !activity.isFinishing()) {
                System.out.println("  it started " + intent.getComponent());
            }
        }
        // Null when no launch intent resolved or the first class could not be loaded, in which
        // case nothing more is printed.
        if (activity == null) {
            return;
        }
        System.out.println("resumed: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("on screen: " + texts);
        // A decor view with zero width or height cannot back a bitmap, so the screenshot is
        // skipped then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }

    /** The non-empty texts of the visible views below view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE drops its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view's own text is added before its children are visited, so the list comes out in
        // depth-first order. For example, a layout holding a title and a Button yields [title,
        // button label], since Button is a TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
