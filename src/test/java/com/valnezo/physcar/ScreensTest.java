/*
 * Walks the screens in the order a new player meets them: the two splashes into the main menu, the
 * name and AR dialogs, each main-menu entry, and then the map and car choice into a race. Time is
 * advanced on the main looper in 250 ms steps, and each screen change is read as the next intent
 * recorded on the activity's shadow. AppStart.open turns that intent into the activity it names,
 * so each test can chain one screen to the next.
 */
package com.valnezo.physcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.valnezo.testhost.AppStart;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Each screen's job, reached from the start as a new player reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {
    /**
     * Moves the looper clock forward 250 ms and runs whatever falls due, so delayed posts such as
     * splash timers fire.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); }

    /** Lets time run until the activity starts another one; returns that intent. */
    static Intent next(Activity a) {
        // Gives up after 60 steps, which is 15 s of looper time, and returns null. Callers use
        // that null to assert that nothing started.
        for (int i = 0; i < 60; i++) {
            idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    /** Centres a gallery item and taps it, as a player does; returns what that started. */
    static Intent tap(Activity a, int galleryId, int position) {
        Gallery g = a.findViewById(galleryId);
        // setSelection centres the item. The idle that follows lets layout run, so getSelectedView
        // returns that item's view for the click.
        g.setSelection(position);
        idle();
        g.performItemClick(g.getSelectedView(), position, position);
        idle();
        // Returns null when the tap started nothing, for example on a locked car.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The short class name is relative to the package, so it begins with a dot, as in
     * ".MainActivity".
     */
    static String target(Intent i) { return i.getComponent().getShortClassName(); }

    @Test
    public void splashesLeadToTheMenuAndATapSkips() throws Exception {
        // setup makes the splash visible, which starts its timed step. The first splash then
        // starts the second one.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent second = next(splash);
        assertEquals(".SplashScreen2Activity", target(second));
        Activity splash2 = AppStart.open(splash, second);
        assertEquals(".MenuMainActivity", target(next(splash2)));

        // a tap before the animation has run skips to the menu, and its end opens no second splash
        ActivityController<SplashScreenActivity> skipped = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume();
        skipped.get().findViewById(R.id.SplashScreen).performClick();
        assertEquals(".MenuMainActivity", target(shadowOf(skipped.get()).getNextStartedActivity()));
        // Making it visible now lets the animation run after the skip. next then waits the full 15
        // s and must find no further intent.
        skipped.visible();
        assertNull(next(skipped.get()));
    }

    @Test
    public void newPlayerNamesThemselvesThenSeesArInfoAndMenuOpensEachScreen() throws Exception {
        // No player name is stored yet, so setup shows the name dialog first.
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.dialogNameTextBox)).setText("Ann");
        name.findViewById(R.id.dialogNameOkButton).performClick();
        // OK stores the typed name under player_name in the default preferences and closes the
        // dialog. The AR info dialog appears next.
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(menu).getString("player_name", ""));
        assertFalse(name.isShowing());
        Dialog ar = ShadowDialog.getLatestDialog();
        TextView arText = ar.findViewById(R.id.arInfoText);
        assertTrue(ar.isShowing() && arText.getText().toString().contains("AR"));
        ((android.view.View) arText.getParent()).performClick();
        assertFalse(ar.isShowing());

        // Dialog id 7 is shown directly; tapping the parent of its text closes it, just as with
        // the AR dialog.
        menu.showDialog(7);
        Dialog promo = ShadowDialog.getLatestDialog();
        TextView promoText = promo.findViewById(R.id.billiardsPromoText);
        assertTrue(promo.isShowing() && promoText.length() > 0);
        ((android.view.View) promoText.getParent()).performClick();
        assertFalse(promo.isShowing());

        // New race and Join race start the Bluetooth flow
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE", tap(menu, R.id.mainMenuGallery, 0).getAction());
        // Takes any further intent the first entry recorded, so later taps return only what they
        // start themselves.
        shadowOf(menu).getNextStartedActivity();
        // Join race starts no activity; it shows the device chooser dialog instead.
        tap(menu, R.id.mainMenuGallery, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the device chooser
        // Clears what is left over so that the next tap's result is the map chooser's intent
        // alone.
        shadowOf(menu).clearNextStartedActivities();

        // Item 2 opens the map chooser with seven maps, and item 3 opens the how-to gallery with
        // seven pages.
        assertEquals(7, ((Gallery) AppStart.open(menu, tap(menu, R.id.mainMenuGallery, 2))
                .findViewById(R.id.chooseMapGallery)).getCount());
        assertEquals(7, ((Gallery) AppStart.open(menu, tap(menu, R.id.mainMenuGallery, 3))
                .findViewById(R.id.howtoGallery)).getCount());
        SettingsActivity settings = (SettingsActivity) AppStart.open(menu, tap(menu, R.id.mainMenuGallery, 4));
        // The settings screen shows the name stored earlier as its summary, and the default
        // steering mode by its label.
        assertEquals("Ann", settings.findPreference("player_name").getSummary());
        assertEquals("Go to the touched spot", settings.findPreference("steeringPref").getSummary());
        Activity about = AppStart.open(menu, tap(menu, R.id.mainMenuGallery, 5));
        // The about screen's link is read from the URLSpan in its text.
        URLSpan[] links = ((Spanned) ((TextView) about.findViewById(R.id.aboutLink)).getText()).getSpans(0, 99, URLSpan.class);
        assertTrue(links[0].getURL().contains("example.com"));
    }

    @Test
    public void centredMapOpensCarChooserAndUnlockedCarStartsTheRace() throws Exception {
        // A navigation preference of "ar" is what makes the race intent carry useAR as true.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("navigationPref", "ar").commit();
        Activity maps = Robolectric.buildActivity(MenuChooseMapActivity.class).setup().get();
        // Maps start at 3 in this gallery, so centring position 2 sends map 5 in the "map" extra.
        Intent toCars = tap(maps, R.id.chooseMapGallery, 2);
        assertEquals(5, toCars.getIntExtra("map", 0));
        Activity cars = AppStart.open(maps, toCars);

        // No cars are stored as open, so only cars 1 to 3 are playable. Position 3 is car 4, and
        // tapping it starts nothing.
        assertNull(tap(cars, R.id.chooseCarGallery, 3)); // car 4 is locked
        // Position 1 is car 2. The race intent takes its level from the map the chooser was given.
        Intent race = tap(cars, R.id.chooseCarGallery, 1);
        assertEquals(".MainActivity", target(race));
        assertEquals(2, race.getIntExtra("myCar", 0));
        assertEquals(5, race.getIntExtra("level", 0));
        assertTrue(race.getBooleanExtra("useAR", false));
        assertFalse(race.getBooleanExtra("freelative", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading dialog 8
    }
}
