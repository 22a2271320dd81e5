/*
 * run passes the box to api.traffic and hands the returned lines to the callback. On any failure
 * the exception is swallowed and the callback is not called.
 */
package app.map.view;

// Fetches the traffic lines inside a box and hands them to the callback.
public class TrafficRequestThread extends Thread {
    public final ApiClient api;
    public final double maxLon, minLat, minLon, maxLat;
    public final float zoom;
    public final ApiClient.TrafficCallback callback;

    /**
     * The constructor takes maxLon, minLat, minLon, maxLat in that order. run reorders them into
     * traffic's min-first order.
     */
    public TrafficRequestThread(ApiClient api, double maxLon, double minLat, double minLon, double maxLat, float zoom, ApiClient.TrafficCallback callback) {
        this.api = api;
        this.maxLon = maxLon;
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.zoom = zoom;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onTrafficReceived(api.traffic(minLon, minLat, maxLon, maxLat, zoom));
        } catch (Exception e) {
        }
    }
}
