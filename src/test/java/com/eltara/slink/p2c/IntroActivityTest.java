/*
 * Walks the p2c entry from the main menu. The menu button starts the entry activity, and building
 * that activity fills the shared AppServices stores and state. The entry's photo, video and home
 * buttons each start their own screen. The test depends on the static
 * RouteSettings.defaultEntryType being set before MainPage is built.
 */
package com.eltara.slink.p2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.movie.MovieListActivity;
import com.eltara.slink.p2c.photo.PhotoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppServices;
import app.slink.transfer.RouteSettings;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void mainMenuOpensTheEntryWhichFillsTheStoresAndLeadsToEachList() {
        // Later the entry is expected to leave AppServices.appState at this same value, 2.
        RouteSettings.defaultEntryType = 2;
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.findViewById(R.id.btn_menu_p2c).performClick();
        Intent toIntro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        // Building the entry alone, with no clicks, must leave all three stores non-null.
        assertNotNull(AppServices.musicStore);
        assertNotNull(AppServices.mediaDao);
        assertNotNull(AppServices.movieItemDao);
        assertEquals(2, AppServices.appState);

        intro.findViewById(R.id.btn_p2c_photo).performClick();
        assertEquals(PhotoListActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.btn_p2c_video).performClick();
        assertEquals(MovieListActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the home
        // intent carries; with it the existing main page is brought back instead of being stacked
        // again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
