/*
 * Tests the p2c movie screen end to end. Each test registers a fake MediaStore provider with two
 * videos under a Movies folder. It reaches the screen through the entry activity's video button,
 * so the shared AppServices stores are filled. It then drives list creation, adding, deleting,
 * thumbnails and opening a movie through clicks and the newest dialog. The static helpers act on
 * ShadowDialog's latest dialog and idle the main looper after each click, and the provider is shut
 * down after each test.
 */
package com.eltara.slink.p2c.movie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.eltara.slink.R;
import com.eltara.slink.p2c.IntroActivity;
import com.eltara.slink.p2c.ShadowManagedDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.core.AppServices;
import app.db.media.MovieItem;
import app.db.media.MovieItemDao;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class MovieListActivityTest {

    File dir;
    MediaStoreProvider store;

    @Before
    public void addMovies() throws Exception {
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
        store = MediaStoreProvider.register();
        // The videos are added in this order; the tests expect a.mp4 at row 0 and b.mp4 at row 1
        // of the all-movies list.
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(dir, "a.mp4"), 65000);
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(dir, "b.mp4"), 3725000);
    }

    @After
    public void closeStore() {
        // Shuts the provider down so that each test's @Before registers its own.
        store.shutdown();
    }

    // MainPage -> p2c -> video, as the user gets there (the entry fills AppServices).
    MovieListActivity open() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_p2c_video).performClick();
        Intent intent = shadowOf(intro).getNextStartedActivity();
        // The video button's intent is passed on, so the screen starts with the extras the entry
        // put in it.
        return Robolectric.buildActivity(MovieListActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(int id) {
        // Clicks a view inside the newest dialog, such as an item of a long-press menu, then lets
        // posted work run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // A "my movie" list made through its add button and name dialog.
    static void createList(MovieListActivity a, String name) {
        a.findViewById(R.id.btn_p2c_mymovie).performClick();
        a.findViewById(R.id.btn_add_mymovielist).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_popup_name)).setText(name);
        ok();
    }

    // Long-press on an all-movies row, "add to list", pick the first list.
    static void addToFirstList(MovieListActivity a, int row) {
        // Calls the long-click listener directly with a null view; the position and the id are
        // both the row.
        a.allMovieLongClick.onItemLongClick(a.allMovieListView, null, row, row);
        click(R.id.text_addtomyphoto);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pop_myphoto)).performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void movieListIsCreatedFilledOpenedAndShrinksAndIsWhatThePcLists() {
        MovieListActivity a = open();
        // Makes one list named drive, so every add below goes to it as the first list.
        createList(a, "drive");

        a.findViewById(R.id.btn_p2c_allmovie).performClick();
        for (int i = 0; i < 2; i++) {
            addToFirstList(a, i);
        }
        // Two adds give two saved rows in the DAO that the PC side pages through.
        assertEquals(2, AppServices.movieItemDao.queryPage(0, 100).length);

        a.findViewById(R.id.btn_p2c_mymovie).performClick();
        // The playlist folder counts its two movies.
        assertEquals(2, a.playlistAdapter.folders.get(0).itemCount);
        a.myMovieListView.performItemClick(null, 0, 0);
        // Opening the list shows three rows for two movies, so row 0 is not a movie and the first
        // movie sits at row 1.
        assertEquals(3, a.playlistMovieAdapter.getCount());

        // Remembers the movie at row 1, so the test can check that a different movie sits there
        // after the delete.
        MovieItem gone = (MovieItem) a.playlistMovieAdapter.getItem(1);
        a.myMovieLongClick.onItemLongClick(a.myMovieListView, null, 1, 1);
        click(R.id.text_delete);
        ok();
        assertEquals(2, a.playlistMovieAdapter.getCount());
        MovieItem kept = (MovieItem) a.playlistMovieAdapter.getItem(1);
        assertEquals(false, kept.name.equals(gone.name));
        // The delete also removes the saved row, which leaves one.
        assertEquals(1, AppServices.movieItemDao.queryPage(0, 100).length);
    }

    @Test
    public void movieOfThreeGigabytesIsListedForThePcWithItsSize() {
        MovieItem big = new MovieItem();
        big.listId = "drive";
        big.name = "big.mp4";
        big.path = "/Movies/";
        // The size string is 3 000 000 000, above Integer.MAX_VALUE (2 147 483 647), so the value
        // read back can only match if the DAO keeps it as a long.
        big.size = "3000000000";
        big.duration = "65000";
        MovieItemDao dao = new MovieItemDao(RuntimeEnvironment.getApplication());
        dao.insert(big);

        assertEquals(3000000000L, dao.queryPage(0, 10)[0].size);
    }

    @Test
    public void listRowsAskForTheMovieThumbnailByItsMediaId() throws Exception {
        MovieListActivity a = open();
        createList(a, "drive");
        a.findViewById(R.id.btn_p2c_allmovie).performClick();
        // b.mp4 is media row 2 and becomes list row 1
        addToFirstList(a, 1);
        a.findViewById(R.id.btn_p2c_mymovie).performClick();
        a.myMovieListView.performItemClick(null, 0, 0);

        a.playlistMovieAdapter.getView(1, null, a.myMovieListView);
        // The thumbnail is requested from another thread, so the test waits up to 250 × 20 ms = 5
        // s for the provider to record a request, then idles the looper.
        for (int i = 0; i < 250 && store.thumbnailsAsked.isEmpty(); i++) Thread.sleep(20);
        idle();
        // The id at the end of the requested URI is b.mp4's media row id, 2, not its list
        // position, 1.
        assertEquals(2, ContentUris.parseId(store.thumbnailsAsked.get(0)));
    }

    @Test
    public void tappingAMovieOpensItInAVideoViewer() {
        MovieListActivity a = open();
        // Row 0 is a.mp4, and a tap is expected to start a view intent with the video MIME type
        // and the file's path as its data.
        a.allMovieListView.performItemClick(null, 0, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(new File(dir, "a.mp4").getPath(), view.getData().getPath());
    }
}
