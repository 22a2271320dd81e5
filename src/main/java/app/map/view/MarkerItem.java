package app.map.view;

// A clustered marker.
public class MarkerItem extends Cluster {
    /**
     * Whether the marker is drawn now. It starts false.
     */
    public boolean shown;
}
