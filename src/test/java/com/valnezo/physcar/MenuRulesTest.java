/*
 * Checks the rules the car chooser, the map chooser and the settings screen apply to stored
 * preferences. These are which cars are open, how many stars a best time earns, what a reset
 * wipes, and how the seek-bar dialogs store and show their values. Each test seeds or reads the
 * "cars", "highscores" and "Options" preference files through prefs, drives an activity built by
 * Robolectric, and then checks its views and the stored values. Values written before an activity
 * is built are what that activity reads when it is set up.
 */
package com.valnezo.physcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The menus' rules: locked cars, stars per best time, the reset, the seek-bar options. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuRulesTest {
    /**
     * Opens a private preference file of the test application by name. The activities read the
     * same files, so anything committed here before setup is what they see.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void carsOneToThreeAreOpenTheLastNeedsTheOneBeforeAndVolumeKeysUnlockAll() {
        // setup runs create, start, resume and visible, so the gallery's adapter is already filled
        // when it is read.
        ActivityController<MenuChooseCarActivity> c = Robolectric.buildActivity(MenuChooseCarActivity.class).setup();
        Gallery g = c.get().findViewById(R.id.chooseCarGallery);
        assertEquals(13, g.getCount()); // car 14 hidden while car 13 is locked
        for (int p = 0; p < 13; p++) // only unlocked cars carry their number
            assertEquals(p < 3 ? Integer.valueOf(p + 1) : null, ((View) g.getAdapter().getView(p, null, g)).getTag());

        // One key-down event is reused for every press. The return value of onKeyDown shows the
        // activity consumes each volume-down press.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        for (int i = 0; i < 20; i++) assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
        // After twenty presses car 4 is still locked, so the unlock depends on the press count and
        // not on the first press.
        assertFalse(prefs("cars").getBoolean("4", false));
        // The twenty-first press stores true for every car key from "1" to "14".
        c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        for (int car = 1; car <= 14; car++) assertTrue(prefs("cars").getBoolean("" + car, false));

        // The gallery picks up the new unlocks only after a pause and resume. Car 14 then shows
        // because car 13 is open, and its tag is its number, 14.
        c.pause().resume();
        assertEquals(14, g.getCount());
        assertEquals(14, ((View) g.getAdapter().getView(13, null, g)).getTag());
    }

    @Test
    public void starsFollowTheBestTimeAgainstTheMapReference() {
        // references: maps 3 and 4 60 s, map 5 90 s, map 8 60 s; a star per 1.0, 1.2 .. 1.8 x reference beaten
        prefs("highscores").edit().putFloat("3", 60f).putFloat("4", 80f).putFloat("5", 200f).putFloat("8", 59f).commit();
        MenuChooseMapActivity maps = Robolectric.buildActivity(MenuChooseMapActivity.class).setup().get();
        // Worked numbers, with equal times not counting as beaten: map 3 at 60 s against 60 s
        // misses 1.0 but beats 72, 84, 96 and 108, giving 4 stars. Map 4 at 80 s beats 84, 96 and
        // 108, giving 3. Map 5 at 200 s is over 1.8 × 90 = 162, giving 0. Map 8 at 59 s beats all
        // five.
        int[] expected = {4, 3, 0, -1, -1, 5, -1}; // maps 3..9, -1: never finished
        for (int map = 3; map <= 9; map++) {
            // The map gallery starts at map 3, so map n is item n - 3. In each item's second
            // child, child 1 is the time text and child 2 is the row of stars.
            ViewGroup box = (ViewGroup) ((ViewGroup) maps.mapItems.get(map - 3)).getChildAt(1);
            ViewGroup stars = (ViewGroup) box.getChildAt(2);
            String time = ((TextView) box.getChildAt(1)).getText().toString();
            // A map with no stored time shows the placeholder text and creates no star views at
            // all, not five empty ones.
            if (expected[map - 3] < 0) {
                assertEquals(" - new map - ", time);
                assertEquals(0, stars.getChildCount());
                continue;
            }
            assertTrue(time.startsWith("Your best time"));
            assertEquals(5, stars.getChildCount());
            // A slot counts as full when its drawable shares constant state with R.drawable.star;
            // any other drawable counts as empty.
            int full = 0;
            for (int s = 0; s < 5; s++)
                if (((ImageView) stars.getChildAt(s)).getDrawable().getConstantState()
                        .equals(maps.getDrawable(R.drawable.star).getConstantState())) full++;
            assertEquals("map " + map, expected[map - 3], full);
        }
    }

    @Test
    public void resetWipesSavedScenesCarsAndHighscores() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Creates an empty file named like a saved scene, so the check can see the reset delete
        // files as well as preferences.
        settings.openFileOutput("scene3.best", 0).close();
        prefs("cars").edit().putBoolean("2", true).putBoolean("9", true).commit();
        prefs("highscores").edit().putFloat("3", 50f).commit();

        // The listener is called directly with a null preference, so it must not use its argument.
        // It shows the confirmation dialog.
        settings.findPreference("resetPref").getOnPreferenceClickListener().onPreferenceClick(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the negative button first must leave everything in place; car 9 is still open
        // after the looper runs the click.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs("cars").getBoolean("9", false));
        // showDialog(0) shows the activity's managed dialog again, and Android reuses the instance
        // it created, so the earlier reference still points at the showing dialog.
        settings.showDialog(0);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(settings.getFilesDir(), "scene3.best").exists());
        // The default of true means the check passes only if the reset stores false for a car key.
        // Highscore keys, by contrast, must be removed entirely.
        assertFalse(prefs("cars").getBoolean("2", true));
        assertFalse(prefs("cars").getBoolean("9", true));
        assertFalse(prefs("highscores").contains("3"));
    }

    @Test
    public void seekBarDialogsStoreTheirValuesAndTheSummariesShowThem() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = c.get();
        // With an empty "Options" file the summaries show the defaults: a scale of 100% and a
        // distance of 30 m.
        assertEquals("100%", settings.findPreference("arScalePref").getSummary());
        assertEquals("30 m", settings.findPreference("autoCamDistPref").getSummary());
        assertEquals(30, settings.camDistSeekBar.getProgress()); // the race's own default distance

        settings.findPreference("arScalePref").getOnPreferenceClickListener().onPreferenceClick(null);
        // Progress 3 is stored as a MapScale of 2.0 and shown as 200%. The stored value is checked
        // once the positive button's click has run on the looper.
        settings.scaleSeekBar.setProgress(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findPreference("autoCamDistPref").getOnPreferenceClickListener().onPreferenceClick(null);
        // The distance progress is stored unchanged in metres, so 70 becomes multitouchAutoCamDist
        // 70 and the summary "70 m".
        settings.camDistSeekBar.setProgress(70);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2.0f, prefs("Options").getFloat("MapScale", 0), 0);
        assertEquals(70, prefs("Options").getInt("multitouchAutoCamDist", 0));
        assertEquals("200%", settings.findPreference("arScalePref").getSummary());
        assertEquals("70 m", settings.findPreference("autoCamDistPref").getSummary());

        // The first activity is destroyed and a new one is built. It rebuilds its seek bars from
        // the stored options, turning the saved scale of 2.0 back into progress 3.
        c.pause().stop().destroy();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(3, again.scaleSeekBar.getProgress());
        assertEquals(70, again.camDistSeekBar.getProgress());
    }
}
