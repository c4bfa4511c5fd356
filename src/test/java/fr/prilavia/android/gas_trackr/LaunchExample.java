/*
 * Follows the app's chain of started activities from the launch intent. Each one is built from the
 * class named in the intent, run, given time for looper work, printed, and replaced by the
 * activity it started, until one starts nothing. The activity from the last pass is drawn into a
 * bitmap and written as a PNG.
 */
package fr.prilavia.android.gas_trackr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import twitterstub.TwitterServer;

/**
 * The start (not part of the default test run): launches the manifest's launcher activity as
 * Android does, brings up each activity the app starts in turn, prints what each screen shows and
 * saves a screenshot of the last one under target/. The Twitter stand-in runs meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // The local HTTP server listens on port 18089 and is stopped in the finally block even
        // when the run fails.
        HttpServer twitter = TwitterServer.start(18089);
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            // The loop ends once an activity starts nothing; activity then holds the last one
            // reached.
            while (intent != null) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
                activity = controller.get();
                // An activity that finishes during onCreate is not started or shown, but it is
                // still printed and followed to the next activity it started.
                if (!activity.isFinishing()) {
                    controller.start().postCreate(null).resume().visible();
                }
                // Twenty rounds of looper idling with 20 ms pauses, about 400 ms in all, give work
                // from other threads time to post back to the main thread.
                for (int i = 0; i < 20; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                printTexts(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // NATIVE graphics mode makes draw render real pixels into the bitmap.
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            twitter.stop(0);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text, such as a button, is printed, indented by two spaces,
        // in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
