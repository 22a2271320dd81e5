package com.eltara.slink.p2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;
import com.eltara.slink.p2c.movie.MovieListActivity;
import com.eltara.slink.p2c.photo.PhotoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppServices;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void mainMenuOpensTheEntryWhichFillsTheStoresAndLeadsToEachList() {
        // MainPage's ViewPager cannot be inflated here (androidx.core's R is not on the test
        // classpath), so its menu handler gets the p2c button's id directly.
        MainPage main = Robolectric.buildActivity(MainPage.class).get();
        View p2c = new View(main);
        p2c.setId(R.id.btn_menu_p2c);
        main.onClick(p2c);
        Intent toIntro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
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
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
