/*
 * On every broadcast it gets, the receiver sets panel.drawPaused to whether the action is
 * screen-off, so any other action clears the flag. It then asks for a redraw with postInvalidate,
 * which may be called from any thread.
 */
package app.map.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Pauses the map's drawing while the screen is off.
public class ScreenStateReceiver extends BroadcastReceiver {
    public final MapPanel panel;

    public ScreenStateReceiver(MapPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        panel.drawPaused = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        panel.postInvalidate();
    }
}
