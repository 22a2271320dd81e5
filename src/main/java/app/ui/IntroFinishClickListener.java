/*
 * Dialog button handler that leaves the intro screen: it cancels the dialog, stops IntroPage's
 * animation and finishes the activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.eltara.slink.IntroPage;

public class IntroFinishClickListener implements DialogInterface.OnClickListener {

    public final IntroPage introPage;

    public IntroFinishClickListener(IntroPage introPage) {
        this.introPage = introPage;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        introPage.animation.stop();
        introPage.finish();
    }

}
