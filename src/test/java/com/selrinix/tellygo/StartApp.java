/*
 * Opens the app the way a launcher would and shows what its first screen says. It reads the
 * manifest's launch intent, builds that activity through its full start-up with Robolectric, and
 * prints the text of each visible TextView, or its hint when the text is empty, by walking the
 * view tree depth first. It then measures, lays out and draws the window's decor view into a
 * bitmap and writes it as a PNG under target. The screen uses the window's own size, or 480 by 800
 * when Robolectric gave it none.
 */
package com.selrinix.tellygo;

import android.app.Activity;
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

/**
 * The start (README): opens the manifest's launcher activity as the host would, prints the texts on its
 * screen and saves a picture of it as target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry for this package, so the test
        // follows whatever activity the manifest names rather than a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by the name in the intent's component; the cast is unchecked because
        // Class.forName only returns Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, and passing launch
        // gives the activity the same intent a host would deliver.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + ":");
        printTexts(screen);
        // A decor view Robolectric never sized reports 0, so a width of 0 becomes 480 and a height
        // of 0 becomes 800; EXACTLY forces the view to take those sizes.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() > 0 ? screen.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight() > 0 ? screen.getHeight() : 800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // The bitmap matches the measured size, which the fallback keeps above 0, as createBitmap
        // needs.
        Bitmap bitmap = Bitmap.createBitmap(screen.getMeasuredWidth(), screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    private static void printTexts(View view) {
        // Returning here skips a hidden or gone view together with its whole subtree, since the
        // recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty input field prints its hint; when
            // both are empty nothing is printed.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        // Children are visited in child order, so texts print top to bottom in the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
