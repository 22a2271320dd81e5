/*
 * Tests the p2c music screen against a fake audio MediaStore holding three songs: two on one album
 * by one artist, and one on another album. setUp installs the provider, gives every MediaPlayer a
 * 1000 ms length, points the static MediaLibrary at the app's resolver and opens the screen
 * through the entry's music button. tearDown stops playback, clears the static PlaybackController
 * fields and destroys both activities, so no player carries into the next test. The tests drive
 * tabs, edit mode, dialogs and list taps by view id. They then check adapters, playback, call
 * handling and the rows the shared music store pages out.
 */
package com.eltara.slink.p2c.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.eltara.slink.R;
import com.eltara.slink.p2c.IntroActivity;
import com.eltara.slink.p2c.ShadowManagedDialogs;
import com.eltara.slink.p2c.photo.PhotoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import app.core.AppServices;
import app.media.MediaLibrary;
import app.media2.PlaybackController;
import mediastore.MediaStoreAudioProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class MusicListActivityTest {
    private Application app;
    private File dir;
    private ActivityController<IntroActivity> intro;
    private ActivityController<MusicListActivity> controller;
    private MusicListActivity activity;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "Music");
        MediaStoreAudioProvider store = MediaStoreAudioProvider.install();
        // 185000 is the length later read back from the music store for apple.mp3; apple and berry
        // share the album Orchard, so that album has two songs.
        store.addSong(new File(dir, "apple.mp3"), 185000, "Ann", 1, "Orchard", 10, "Pop", 100);
        store.addSong(new File(dir, "berry.mp3"), 200000, "Ann", 1, "Orchard", 10, "Pop", 100);
        store.addSong(new File(dir, "cedar.mp3"), 60000, "Bob", 2, "Forest", 20, "Jazz", 200);
        // Every data source reports a 1000 ms length with no preparation delay, so preparing
        // finishes at once and playback can start within the tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The app start (IntroPage) points the media library at the device's MediaStore.
        MediaLibrary.resolver = app.getContentResolver();
        MediaLibrary.context = app;
        // the p2c entry's music button opens the screen
        intro = Robolectric.buildActivity(IntroActivity.class).setup();
        intro.get().findViewById(R.id.btn_p2c_music).performClick();
        Intent toMusic = shadowOf(intro.get()).getNextStartedActivity();
        // Both controllers are kept in fields so that tearDown can run each one through pause,
        // stop and destroy.
        controller = Robolectric.buildActivity(MusicListActivity.class, toMusic).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Playback state is static, so it is stopped and its player and flag are cleared, and the
        // next test starts with none.
        PlaybackController.stopPlayback();
        PlaybackController.player = null;
        PlaybackController.playing = false;
        // The music screen is torn down before the entry that started it.
        controller.pause().stop().destroy();
        intro.pause().stop().destroy();
        // Clears the static resolver set in setUp.
        MediaLibrary.resolver = null;
    }

    /**
     * Clicks a view of the activity by id and runs whatever the click posted.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the given dialog, which must be an AlertDialog.
     */
    private void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into the name field of the newest dialog and confirms it; playlists are both created
     * and renamed with it.
     */
    private void name(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_popup_name)).setText(name);
        confirm(dialog);
    }

    /**
     * Taps a list row found by view id; the position and the id are the same number.
     */
    private void tap(int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allSongsTapPlaysTapAgainStopsAndACallPauses() {
        // Three songs were added, and the all-songs list shows exactly those three rows.
        assertEquals(3, activity.allSongAdapter.getCount());
        // Row 1 is berry.mp3, the second song added.
        tap(R.id.listViewAllSong, 1);
        assertTrue(PlaybackController.player.isPlaying());
        assertEquals(View.VISIBLE, activity.controlPanel.getVisibility());
        assertEquals("berry.mp3", activity.titleText.getText().toString());

        // The player is kept in a local, because the second tap below sets
        // PlaybackController.player to null.
        MediaPlayer player = PlaybackController.player;
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The screen follows the call state: ringing pauses the player, and going back to idle
        // resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // Tapping the song that is playing stops it: the flag goes false and the player field
        // becomes null.
        tap(R.id.listViewAllSong, 1);
        assertFalse(PlaybackController.playing);
        assertEquals(null, PlaybackController.player);
    }

    @Test
    public void twoPlaysKeepOneCallListenerAndACallLeavesAUserPauseAlone() {
        tap(R.id.listViewAllSong, 0);
        tap(R.id.listViewAllSong, 1);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // getListenersForFlags is reached on the shadow by reflection and returns the listeners
        // registered for call state. Two plays in a row must leave one listener, not one per play.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) count++;
        assertEquals(1, count);

        // With a song playing, btnPlay pauses it as a user pause.
        click(R.id.btnPlay);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call ends the player stays paused, so only a pause caused by the call is
        // undone.
        assertFalse(PlaybackController.player.isPlaying());
    }

    @Test
    public void playlistIsCreatedFilledOpenedPlayedAndListedForThePc() {
        click(R.id.btn_my_album);
        click(R.id.btnCreatePlayList);
        name("Drive");
        // The new list Drive becomes item 0 of the playlist adapter.
        assertEquals("Drive", activity.playListAdapter.items.get(0).name);

        // all songs, edit mode, check two rows, add them to "Drive"
        click(R.id.btn_total_song);
        click(R.id.btn_edit);
        // In edit mode, rows 0 and 2, apple.mp3 and cedar.mp3, are checked.
        tap(R.id.listViewAllSong, 0);
        tap(R.id.listViewAllSong, 2);
        click(R.id.btn_bottom_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ListView names = add.findViewById(R.id.list_pop_myphoto);
        // Picks Drive, the only list, in the chooser dialog.
        names.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.btn_my_album);
        // Drive now holds the two checked songs.
        assertEquals(2, activity.playListAdapter.items.get(0).count);
        tap(R.id.listViewPlayList, 0);
        assertEquals(MusicListActivity.Tab.MY_ALBUM_DETAIL, activity.currentTab);
        // The detail list has one row more than its two songs, and row 2 is cedar.mp3, the second
        // song added.
        assertEquals(3, activity.myAlbumDetailAdapter.getCount());
        tap(R.id.listViewPlayListDetail, 2);
        assertTrue(PlaybackController.player.isPlaying());
        assertEquals("cedar.mp3", activity.titleText.getText().toString());

        // what the PC sync server lists for type 33
        MediaLibrary.MediaEntry[] page = AppServices.musicStore.loadPage(0, 100);
        // Each entry is a song of a playlist: the playlist's name as title, the song's absolute
        // path and its length in ms, in the order the songs were added.
        assertEquals(2, page.length);
        assertEquals("Drive", page[0].title);
        assertEquals(new File(dir, "apple.mp3").getAbsolutePath(), page[0].path);
        assertEquals(185000, page[0].duration);
        assertEquals(new File(dir, "cedar.mp3").getAbsolutePath(), page[1].path);
    }

    @Test
    public void albumOpensItsSongs() {
        click(R.id.btn_album);
        assertEquals(2, activity.albumAdapter.getCount());
        // The test doesn't fix the album order, so it looks up which row is Orchard.
        int orchard = activity.albumAdapter.items.get(0).name.equals("Orchard") ? 0 : 1;
        assertEquals(2, activity.albumAdapter.items.get(orchard).songCount);
        tap(R.id.listViewAlbum, orchard);
        assertEquals(MusicListActivity.Tab.ALBUM_DETAIL, activity.currentTab);
        // Orchard's two songs plus one more row, with apple.mp3 at row 1 and berry.mp3 at row 2.
        assertEquals(3, activity.albumDetailAdapter.getCount());
        assertEquals("apple.mp3", activity.albumDetailAdapter.items.get(1).name);
        assertEquals("berry.mp3", activity.albumDetailAdapter.items.get(2).name);
        // The subtitle shows the name of the open album.
        assertEquals("Orchard", activity.subtitleText.getText().toString());
    }

    @Test
    public void editPressedTwiceInADetailListKeepsItsSongsAndBackRow() {
        click(R.id.btn_album);
        tap(R.id.listViewAlbum, 0);
        // The row count before editing, to compare after edit mode is turned on and off again.
        int rows = activity.albumDetailAdapter.getCount();
        click(R.id.btn_edit);
        click(R.id.btn_edit);
        // Toggling edit twice returns to normal mode with the same rows, the extra row included.
        assertEquals(rows, activity.albumDetailAdapter.getCount());
        assertFalse(activity.albumDetailAdapter.checkMode);
    }

    @Test
    public void playlistNamedLikeTheEndOfAnotherIsCreatedAndRenamed() {
        click(R.id.btn_my_album);
        click(R.id.btnCreatePlayList);
        // Each name ends the one before it: "Trip" ends "Road Trip", "rip" ends "Trip" and "ip"
        // ends "rip". The final set must hold exactly three lists, so the rename replaced Trip and
        // left Road Trip alone.
        name("Road Trip");
        click(R.id.btnCreatePlayList);
        name("Trip");
        ListView lists = activity.findViewById(R.id.listViewPlayList);
        // Finds Trip's row by name, since the test doesn't fix the row order.
        int trip = Arrays.asList(activity.playListAdapter.names()).indexOf("Trip");
        lists.getOnItemLongClickListener().onItemLongClick(lists, null, trip, trip);
        // In a playlist's long-press menu this item leads to a name dialog, which renames the
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_addtomyphoto).performClick();
        name("rip");

        // a new list from the add-to-list dialog of the checked songs
        click(R.id.btn_total_song);
        click(R.id.btn_edit);
        tap(R.id.listViewAllSong, 0);
        click(R.id.btn_bottom_add);
        // The add-to-list chooser also offers a new list, which is named ip here.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p2cpop_createmyphoto).performClick();
        name("ip");
        // Compared as sets, so the row order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Road Trip", "rip", "ip")),
                new HashSet<>(Arrays.asList(activity.playListAdapter.names())));
    }

    @Test
    public void playlistIsRenamedAndDeleted() {
        click(R.id.btn_my_album);
        click(R.id.btnCreatePlayList);
        name("Road");

        ListView lists = activity.findViewById(R.id.listViewPlayList);
        lists.getOnItemLongClickListener().onItemLongClick(lists, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_addtomyphoto).performClick();
        name("Trip");
        // Renamed in place: still the only row, now named Trip.
        assertEquals("Trip", activity.playListAdapter.names()[0]);

        lists.getOnItemLongClickListener().onItemLongClick(lists, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        // Delete asks for confirmation; after OK no rows remain and the empty-list text is shown.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(0, activity.playListAdapter.getCount());
        assertEquals(View.VISIBLE, activity.emptyPlayListText.getVisibility());
    }

    @Test
    public void longPressDeletesTheSongFromTheDeviceAndTheList() {
        ListView all = activity.findViewById(R.id.listViewAllSong);
        // Long-press on row 2, which is cedar.mp3.
        all.getOnItemLongClickListener().onItemLongClick(all, null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        confirm(ShadowDialog.getLatestDialog());

        assertEquals(2, activity.allSongAdapter.getCount());
        // Deleting from the list removes the file itself from disk as well as its row on screen.
        assertFalse(new File(dir, "cedar.mp3").exists());
        // The library query is expected to return only the two songs that remain.
        assertEquals(2, MediaLibrary.queryMedia(null, (byte) 6, -1L).length);
    }

    @Test
    public void searchListsTheSongsWhoseNameMatches() throws InterruptedException {
        click(R.id.btnSearch);
        ((EditText) activity.findViewById(R.id.editSearch)).setText("err");
        click(R.id.btnFind);
        // the query runs on a worker thread that posts its result to the main looper
        for (int i = 0; i < 100 && activity.searchView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.searchAdapter.getCount());
        assertEquals("berry.mp3", activity.searchAdapter.items.get(0).name);

        // the next search, on a worker as the find button starts it, changes the shown list only
        // once its result reaches the main looper
        ((EditText) activity.findViewById(R.id.editSearch)).setText("mp3");
        Thread search = new Thread(activity.searchTask);
        search.start();
        search.join();
        // The joined thread has finished the query, but its posted result hasn't run yet, so the
        // adapter still shows the old single row until the looper is idled.
        assertEquals(1, activity.searchAdapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.searchAdapter.getCount());
    }

    @Test
    public void tabBarPagerTurnsAndQuickMenuSwitchesToPhotos() {
        ViewPager pager = activity.findViewById(R.id.menu_viewpager);
        // The next arrow turns the tab-bar pager to page 1, and the second menu layout is a child
        // of the pager.
        click(R.id.btn_menu_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager, activity.findViewById(R.id.rlayout_menu_2).getParent());

        click(R.id.btn_menu);
        // The menu button opens the quick menu, whose photo item starts the photo screen and
        // finishes this one.
        assertEquals(View.VISIBLE, activity.quickMenu.getVisibility());
        click(R.id.btnQuickPhoto);
        assertEquals(PhotoListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
