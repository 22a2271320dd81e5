/*
 * Tests the smart-connect help flow. A row of the help list starts the help page through an
 * intent, and that page opens at the row's section. The next and previous buttons then move the
 * flipper one child at a time, and only the current page's dot box stays visible.
 */
package com.eltara.slink.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.eltara.slink.R;

@RunWith(RobolectricTestRunner.class)
public class SmartConnectHelpPageTest {

    @Test
    public void helpRowOpensItsSectionAndTheArrowsFlipPagesAndDots() {
        SmartConnectHelpMainPage list = Robolectric.buildActivity(SmartConnectHelpMainPage.class).setup().get();
        list.findViewById(R.id.helpList3).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();

        SmartConnectHelpPage help = Robolectric.buildActivity(SmartConnectHelpPage.class, intent).setup().get();
        assertEquals(3, help.pageFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, help.dotBox3.getVisibility());

        // One next and two previous clicks move the flipper 3 -> 4 -> 3 -> 2, and the dot boxes
        // follow.
        help.nextButton.performClick();
        assertEquals(4, help.pageFlipper.getDisplayedChild());
        help.prevButton.performClick();
        help.prevButton.performClick();
        assertEquals(2, help.pageFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, help.dotBox2.getVisibility());
        assertEquals(View.GONE, help.dotBox3.getVisibility());
    }
}
