/*
 * Touch listener for the pull-down list that only logs the call and always returns false, so the
 * list still handles every touch itself.
 */
package app.base;

import android.view.MotionEvent;
import android.view.View;

import app.log.AppLog;

public class LogTouchListener implements View.OnTouchListener {

    public LogTouchListener(PullDownButton owner) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        AppLog.verbose(">> onTouch()");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            event.getY();
        }

        return false;
    }
}
