package app.map.view;

// Looks up the label at a point; the callback gets null when the lookup fails.
public class ReverseLabelThread extends Thread {
    public final int zoom;
    public final GeoPoint point;
    public final ApiClient.LabelCallback callback;

    public ReverseLabelThread(int zoom, GeoPoint point, ApiClient.LabelCallback callback) {
        this.zoom = zoom;
        this.point = point;
        this.callback = callback;
    }

    @Override
    public void run() {
        LabelInfo label = null;
        try {
            label = new ApiClient().reverseLabel(zoom, point);
        } catch (Exception e) {
        }
        // The callback always runs on this background thread, with null after any exception.
        callback.onLabelReceived(label);
    }
}
