// The start's host part: plays the phone under Robolectric. Opens the launcher activity, lets time run,
// opens each activity the app starts until the main menu shows, saves a PNG of each screen under
// target/start/ and prints the texts on it.
package com.valnezo.testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnezo.physcar.MenuMainActivity;
import com.valnezo.physcar.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {
    static int shot;

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("opened " + current.getClass().getSimpleName());
        for (int step = 0; step < 60; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) continue;
            save(current.getWindow().getDecorView(), current.getClass().getSimpleName());
            current = open(current, next);
            if (current instanceof MenuMainActivity) break;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(current.getWindow().getDecorView(), current.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) save(dialog.getWindow().getDecorView(), "dialog");
    }

    /** Opens the activity an intent names, as the phone would, pausing the one that started it. */
    public static Activity open(Activity from, Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The starting activity stays resumed here, unlike Android, which pauses it before the new
        // activity starts.
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("opened " + type.getSimpleName());
        return next;
    }

    /** Draws a view into a PNG under target/start/ and prints the texts it shows. */
    public static void save(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 800, h = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file + ":");
        printTexts(root);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) printTexts(adapter.getView(i, null, (ViewGroup) view));
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
