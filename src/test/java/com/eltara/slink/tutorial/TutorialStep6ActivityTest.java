package com.eltara.slink.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.slink.transfer.AppHolder;

import com.eltara.slink.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialStep6ActivityTest {

    /**
     * hostAddress is static, so it is cleared to keep later tests from starting as connected.
     */
    @After
    public void forgetCar() {
        AppHolder.hostAddress = null;
    }

    @Test
    public void step6GoesToTheEndScreenOnceTheCarIsConnected() throws Exception {
        TutorialStep6Activity step6 = Robolectric.buildActivity(TutorialStep6Activity.class).setup().get();
        assertEquals(2, step6.pager.getChildCount());
        // Nothing starts while the car is not connected.
        assertNull(shadowOf(step6).getNextStartedActivity());

        // Once the host address is set, the connection checker treats the car as connected.
        AppHolder.hostAddress = "127.0.0.1";
        // The join is bounded at 5 s. Idling afterwards runs the step-10 start that the thread
        // posted to the main looper.
        step6.connectionChecker.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        Intent end = shadowOf(step6).getNextStartedActivity();
        assertEquals(TutorialStep10Activity.class.getName(), end.getComponent().getClassName());
        TutorialStep10Activity step10 = Robolectric.buildActivity(TutorialStep10Activity.class, end).setup().get();
        step10.findViewById(R.id.btn_exit).performClick();
        assertEquals(true, step10.isFinishing());
    }

    @Test
    public void step6ClosedBeforeTheCarConnectsStartsNothingLater() throws Exception {
        ActivityController<TutorialStep6Activity> controller = Robolectric.buildActivity(TutorialStep6Activity.class).setup();
        TutorialStep6Activity step6 = controller.get();
        // The screen is destroyed before the car connects.
        controller.pause().stop().destroy();

        AppHolder.hostAddress = "127.0.0.1";
        step6.connectionChecker.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        // A checker that outlives the destroyed screen must not start step 10.
        assertNull(shadowOf(step6).getNextStartedActivity());
    }
}
