/*
 * Checks MediaDao on the Robolectric application's database: insert, count by description, paging,
 * deleting one row, and keeping a file size above the int range. The photo helper fixes fileType
 * 1, mediaId 7 and the parent path, and stores the list name in description.
 */
package app.media.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.media.MediaLibrary;
import app.media.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDaoTest {

    private static MediaItem photo(String name, String list) {
        MediaItem item = new MediaItem();
        item.fileType = 1;
        item.mediaId = 7;
        item.fileName = name;
        item.parentPath = "/sdcard/DCIM";
        item.description = list;
        return item;
    }

    @Test
    public void photoListIsStoredListedForThePcAndShrinksOnDelete() {
        MediaDao dao = new MediaDao(RuntimeEnvironment.getApplication());
        dao.insert(photo("a.jpg", "trip"));
        // insert returns the new row's id. It is kept so exactly this row can be deleted.
        long second = dao.insert(photo("b.jpg", "trip"));

        assertEquals(2, dao.countByDescription("trip"));
        MediaLibrary.MediaEntry[] page = dao.queryPage(0, 10);
        assertEquals(2, page.length);

        // The delete matches on name, description and the id narrowed to int. Afterwards one of
        // the two "trip" rows remains.
        dao.deleteByFileNameAndDescription("b.jpg", "trip", (int) second);
        assertEquals(1, dao.countByDescription("trip"));
    }

    @Test
    public void photoOfThreeGigabytesKeepsItsSize() {
        MediaDao dao = new MediaDao(RuntimeEnvironment.getApplication());
        MediaItem big = photo("big.jpg", "trip");
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it would change if it
        // passed through an int anywhere. It is read back through both query paths.
        big.fileSize = 3000000000L;
        dao.insert(big);

        assertEquals(3000000000L, dao.findByDescription("trip").get(0).fileSize);
        assertEquals(3000000000L, dao.queryPage(0, 10)[0].size);
    }
}
