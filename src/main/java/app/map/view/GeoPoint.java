package app.map.view;

// A point on the map, in degrees.
public class GeoPoint {
    public double latitude;
    public double longitude;

    /**
     * Longitude comes first, the reverse of the field order.
     */
    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
