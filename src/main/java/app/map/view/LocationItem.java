package app.map.view;

// One place found by the POI search.
public class LocationItem {
    public String name;
    // the POI id
    public String address;
    // the phone number
    public String description;
    public String type;
    // longitude and latitude, as the search answers them
    public String gp_x;
    public String gp_y;
    // the address to show
    public String summary;

    public GeoPoint getPosition() {
        // Throws when gp_x or gp_y is null or not a number.
        return new GeoPoint(Double.parseDouble(gp_x), Double.parseDouble(gp_y));
    }

    public String getSummary() {
        // An unset summary comes back as the text "null", which PlaceInfo strips.
        return String.valueOf(summary);
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return description == null ? "" : description;
    }
}
