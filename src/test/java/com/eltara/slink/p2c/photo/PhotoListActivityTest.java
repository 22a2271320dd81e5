/*
 * Tests the p2c photo screen against a fake MediaStore with two images under DCIM. Each test opens
 * the screen through the entry's photo button, so AppServices is filled. It then creates, fills,
 * renames and deletes photo lists through tab buttons, long-press menus and the newest dialog. It
 * checks the adapters on screen and the rows the shared media DAO pages out for the PC. Several
 * tests check that the open list's grid stays correct after changes made on the all-photos tab.
 */
package com.eltara.slink.p2c.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import app.media.MediaLibrary;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class PhotoListActivityTest {

    File dir;
    MediaStoreProvider store;

    @Before
    public void addPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "DCIM");
        // Registers a fresh provider, which closeStore shuts down after the test.
        store = MediaStoreProvider.register();
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dir, "a.jpg"), 0);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dir, "b.jpg"), 0);
    }

    @After
    public void closeStore() {
        store.shutdown();
    }

    // MainPage -> p2c -> photo, as the user gets there (the entry fills AppServices).
    PhotoListActivity open() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_p2c_photo).performClick();
        Intent intent = shadowOf(intro).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Types a name into the latest AlertDialog's input and presses its OK button.
    static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_popup_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks a view in the newest dialog by id, such as a long-press menu item, and runs the
     * posted work.
     */
    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void photoListIsCreatedFilledRenamedAndDeletedAndIsWhatThePcLists() {
        PhotoListActivity a = open();
        // My-photo tab, then the create button; answer names the new list trip.
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        answer("trip");

        for (int i = 0; i < 2; i++) {
            // For each of the two photos: long-press, choose add to list, pick list 0.
            a.photoItemLongClickListener.onItemLongClick(a.photoGrid, null, i, i);
            click(R.id.text_addtomyphoto);
            ListView lists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pop_myphoto);
            lists.performItemClick(null, 0, 0);
            idle();
        }
        // Builds row 0's view through getView; a list of two photos shows its count as "(2)".
        TextView count = (TextView) a.myPhotoListAdapter.getView(0, null, a.myPhotoList).findViewById(R.id.text_myphotocnt);
        assertEquals("(2)", count.getText().toString());
        // The DAO pages out one entry per photo in the list, each titled with the list's name.
        MediaLibrary.MediaEntry[] page = AppServices.mediaDao.queryPage(0, 100);
        assertEquals(2, page.length);
        assertEquals("trip", page[0].title);

        // On a list row, the menu item with the add-to-list id leads to a rename, answered with
        // summer.
        a.folderItemLongClickListener.onItemLongClick(a.myPhotoList, null, 0, 0);
        click(R.id.text_addtomyphoto);
        answer("summer");
        assertEquals("summer", a.myPhotoListAdapter.items.get(0).description);
        assertEquals(2, a.myPhotoListAdapter.items.get(0).rank);
        // The DAO rows carry the new name too; the test reads it from row 1.
        assertEquals("summer", AppServices.mediaDao.queryPage(0, 100)[1].title);

        // Deleting the list and confirming removes its row on screen and every DAO row of its
        // photos.
        a.folderItemLongClickListener.onItemLongClick(a.myPhotoList, null, 0, 0);
        click(R.id.text_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, a.myPhotoListAdapter.getCount());
        assertEquals(0, AppServices.mediaDao.queryPage(0, 100).length);
    }

    // on the all-photos tab, every photo is selected and added to the first list
    static void addAllPhotosToTheFirstList(PhotoListActivity a) {
        a.findViewById(R.id.btn_p2c_allphoto).performClick();
        a.findViewById(R.id.btn_p2c_photoedit).performClick();
        a.findViewById(R.id.btnSelect).performClick();
        a.findViewById(R.id.btn_bottom_add).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pop_myphoto)).performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void deletingPhotosOnTheAllPhotosTabKeepsTheOpenListShown() {
        PhotoListActivity a = open();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        answer("trip");
        // trip, the first list, now holds both photos.
        addAllPhotosToTheFirstList(a);
        a.findViewById(R.id.btnPrev).performClick();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.myPhotoList.performItemClick(null, 0, 0);
        // The open list's grid is its header cell plus the two photos, 3 cells.
        assertEquals(3, a.myPhotoGridAdapter.getCount());

        a.findViewById(R.id.btn_p2c_allphoto).performClick();
        a.findViewById(R.id.btn_p2c_photoedit).performClick();
        // In edit mode this tap selects photo 0, which is deleted after OK.
        a.photoGrid.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_bottom_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the open list's grid: its header cell and the photo that is left
        assertEquals(2, a.myPhotoGridAdapter.getCount());
        // The all-photos grid has one photo left.
        assertEquals(1, a.photoAdapter.getCount());
    }

    @Test
    public void aListNamedLikeTheEndOfAnotherIsCreatedAndRenamed() {
        PhotoListActivity a = open();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        // "trip" ends "Summer trip", and "rip" later ends "trip"; each must be kept as its own
        // list.
        answer("Summer trip");
        a.findViewById(R.id.btn_p2c_allphoto).performClick();
        a.findViewById(R.id.btn_p2c_photoedit).performClick();
        a.photoGrid.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_bottom_add).performClick();
        // The chooser's create button makes a second list, which lands at index 1 of myPhotoLists.
        click(R.id.btn_p2cpop_createmyphoto);
        answer("trip");
        assertEquals("trip", a.myPhotoLists.get(1).description);

        // Renaming list 1 changes that list, not Summer trip at index 0.
        a.folderItemLongClickListener.onItemLongClick(a.myPhotoList, null, 1, 1);
        click(R.id.text_addtomyphoto);
        answer("rip");
        assertEquals("rip", a.myPhotoLists.get(1).description);
    }

    @Test
    public void anOpenListStaysShownWhenItsPhotosAreAddedToAnother() {
        PhotoListActivity a = open();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        answer("trip");
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        answer("home");
        // Both photos go to trip, the first list, while home stays empty.
        addAllPhotosToTheFirstList(a);

        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.myPhotoList.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_p2c_photoedit).performClick();
        // With trip open in edit mode, taps cell 0 of its grid and sends the selection to list 1,
        // home.
        a.myPhotoGrid.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_bottom_add).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_pop_myphoto)).performItemClick(null, 1, 1);
        idle();
        // the open list "trip" is shown again: its header cell and both photos
        assertEquals("trip", a.subtitleText.getText().toString());
        assertEquals(3, a.myPhotoGridAdapter.getCount());
    }

    @Test
    public void anOpenEmptyListCannotBeEditedAfterATabSwitch() {
        PhotoListActivity a = open();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        a.findViewById(R.id.btn_p2c_createmyphoto).performClick();
        answer("trip");
        // Opens the empty list trip, then switches to all photos and back; the edit button must
        // then be disabled because the open list has no photos.
        a.myPhotoList.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_p2c_allphoto).performClick();
        a.findViewById(R.id.btn_p2c_myphoto).performClick();
        assertFalse(a.findViewById(R.id.btn_p2c_photoedit).isEnabled());
    }

    @Test
    public void tappingAPhotoOpensItInAViewerThroughTheFileProvider() {
        PhotoListActivity a = open();
        // A photo tap starts a view intent with a content URI from the app's file-provider
        // authority instead of a file path.
        a.photoGrid.performItemClick(null, 0, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.eltara.slink.provider", view.getData().getAuthority());
        String shown = a.photoAdapter.getSelectedPath();
        // The URI's last segment is the file name of the photo the adapter reports as selected.
        assertEquals(new File(shown).getName(), view.getData().getLastPathSegment());
    }
}
