/*
 * Walks the first run from MainPage. It starts FirstRunningActivity for a result. Choosing
 * portrait stores entry type and region 2, and the returned result of 2 makes MainPage request
 * portrait orientation. The tutorial then goes from step 1 through step 4 to step 5. The click
 * helper checks which activity an intent starts, builds that activity from the intent, clicks one
 * button and returns the next intent it started.
 */
package com.eltara.slink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.slink.transfer.RouteSettings;

import com.eltara.slink.tutorial.TutorialStep1Activity;
import com.eltara.slink.tutorial.TutorialStep4Activity;
import com.eltara.slink.tutorial.TutorialStep5Activity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunningActivityTest {

    // Starts `started`, checked to be `expected`, clicks `button` and returns what it started.
    private static Intent click(Intent started, Class<? extends Activity> expected, int button) {
        // Checks the intent's target first, so a wrong screen fails here rather than in setup.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, started).setup().get();
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunChoosesPortraitAndWalksIntoTheTutorial() {
        // With the static default at 0, MainPage must start the first-run choice for a result.
        RouteSettings.defaultEntryType = 0;
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirstRunningActivity.class.getName(), choice.intent.getComponent().getClassName());

        FirstRunningActivity first = Robolectric.buildActivity(FirstRunningActivity.class, choice.intent).setup().get();
        first.findViewById(R.id.btn_port).performClick();
        assertEquals(2, RouteSettings.getEntryType(RuntimeEnvironment.getApplication()));
        assertEquals(2, RouteSettings.getTargetRegion(RuntimeEnvironment.getApplication()));
        assertEquals(2, shadowOf(first).getResultCode());
        // Activities built under Robolectric are not linked, so the choice's result code 2 is
        // delivered to MainPage by hand.
        shadowOf(main).receiveResult(choice.intent, 2, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // The next button on step 1 leads straight to step 4, and step 4's next button leads to
        // step 5.
        Intent step4 = click(shadowOf(first).getNextStartedActivity(), TutorialStep1Activity.class, R.id.btn_next);
        Intent step5 = click(step4, TutorialStep4Activity.class, R.id.btn_next);
        assertEquals(TutorialStep5Activity.class.getName(), step5.getComponent().getClassName());
    }
}
