/*
 * Builds each activity with setup, lets its main looper run, then reads the decor view:
 * collectTexts gathers the shown TextView texts and the view is drawn into an ARGB bitmap of its
 * size. The next intent comes from the application's list of started activities, so the walk ends
 * once a screen starts nothing.
 */
package com.telnetix.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would (README: the start command): the manifest's launcher
 * activity, then each activity that it starts, printing each screen with its visible texts and
 * saving it as target/screen-N-Name.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of ten stops screens that keep starting each other from looping forever.
        for (int n = 1; intent != null && n <= 10; n++) {
            // The intent names its target class; asSubclass throws ClassCastException if that
            // class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets delayed posts such as a splash timer fire, so the activity they start is
            // recorded before getNextStartedActivity is read.
            shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen " + n + ": " + type.getSimpleName() + texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target folder has to exist already; FileOutputStream does not create it.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + n + "-" + type.getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Depth-first, so texts appear in view-tree order; a view that is not shown is skipped along
     * with all its children.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
