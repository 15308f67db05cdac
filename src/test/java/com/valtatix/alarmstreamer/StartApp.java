/*
 * Launches the app the way the launcher would and records what the first screen shows. It resolves
 * the package's launch intent, builds and sets up that activity, and drains the main looper. It
 * then walks the decor view, printing its visible text, and draws it into a bitmap. Each dialog
 * still showing is printed the same way and drawn centered on the same canvas before the bitmap is
 * written as a PNG. printText is the recursive walk used for both the screen and the dialogs.
 */
package com.valtatix.alarmstreamer;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric, the host: launches the manifest's launcher intent as Android does,
 * through the real AlarmStreamer application, prints the text on screen (dialogs included) and
 * saves the screen to target/start-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when no activity declares the launcher category,
        // so launch.getComponent() below would throw and the test fails if the manifest loses its
        // launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // asSubclass makes the cast checked: a launcher entry naming a class that is not an
        // Activity fails here with ClassCastException instead of inside buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the decor view is
        // attached to a window before it is read and drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs work posted during setup, such as dialogs shown from callbacks, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName());
        printText(screen);
        // The bitmap takes the decor view's own size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so only those still showing
            // are printed and drawn.
            if (!dialog.isShowing()) {
                continue;
            }
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printText(dialogView);
            canvas.save();
            // Centers the dialog over the screen: a 1080-wide screen and an 800-wide dialog give
            // an x offset of 140. The save/restore pair undoes this shift before the next dialog
            // is drawn.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void printText(View view) {
        // Returning here prunes the whole subtree, so children of a gone or invisible group are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, and disabled ones get a prefix so a greyed-out button can
        // be told apart in the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println((text.isEnabled() ? "" : "(disabled) ") + text.getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
