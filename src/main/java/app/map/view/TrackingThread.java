/*
 * run polls every 500 ms and, when the map centre differs from the current location, posts a
 * recentre to panel.trackingHandler. stopped starts true, so run exits at once unless stopped is
 * cleared before it starts.
 */
package app.map.view;

// While tracking, keeps the map centred on the current location.
public class TrackingThread implements Runnable {
    public final MapPanel panel;
    public volatile boolean stopped = true;
    public volatile Thread thread;

    public TrackingThread(MapPanel panel) {
        this.panel = panel;
    }

    public void stopTracking() {
        stopped = true;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        try {
            while (!stopped) {
                if (panel.centerLat != panel.locationLat || panel.centerLon != panel.locationLon) {
                    panel.trackingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // stopped is checked again because the posted task may run after
                            // stopTracking.
                            if (!stopped) panel.setCenterPoint(panel.locationLon, panel.locationLat);
                        }
                    });
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
        }
        // run also ends when the thread is interrupted during its sleep, and it clears thread on
        // the way out.
        thread = null;
    }
}
