/*
 * Sends a place from Send2CarRunAct so that it is recorded, then opens Send2CarRecentAct and
 * checks that the single recent row can be sent again and then deleted in edit mode.
 */
package com.eltara.slink.dalnotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eltara.slink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.PlaceInfo;

@RunWith(RobolectricTestRunner.class)
public class Send2CarRecentActTest {

    @Test
    public void sentDestinationIsListedResentAndDeleted() {
        PlaceInfo place = new PlaceInfo("Seoul Station", "1001", 37.5547, 126.9706, "02-123-4567", (byte) 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Send2CarRunAct.class).putExtra("data", place);
        ActivityController<Send2CarRunAct> run = Robolectric.buildActivity(Send2CarRunAct.class, intent).setup();
        // The test answers no dialog the click may open; the click alone is enough for the place
        // to be listed below.
        run.get().findViewById(R.id.btn_send2car).performClick();
        run.pause().stop().destroy();

        ActivityController<Send2CarRecentAct> recent = Robolectric.buildActivity(Send2CarRecentAct.class).setup();
        ListView list = recent.get().findViewById(R.id.listRecent);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row directly, so its send button can be clicked without laying out
        // the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_set_send2car).performClick();
        PlaceInfo sent = (PlaceInfo) shadowOf(recent.get()).getNextStartedActivity().getSerializableExtra("data");
        assertEquals("Seoul Station", sent.getName());
        // The re-sent place carries rank -1.
        assertEquals(-1, sent.rank);

        // The row keeps its own id, so deleting it still works after it was sent again.
        recent.get().findViewById(R.id.btn_edit_recent).performClick();
        ((ListView) recent.get().findViewById(R.id.listRecentEdit)).performItemClick(null, 0, 0);
        // Deleting the selected row empties the list.
        recent.get().findViewById(R.id.btnDel).performClick();
        assertEquals(0, list.getAdapter().getCount());
        recent.pause().stop().destroy();
    }
}
