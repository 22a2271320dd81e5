package app.map.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

// A marker on the map; InfoBoxOverlay draws the ones with drawType 2.
public class MapItem {
    public String id;
    /**
     * Degrees, kept latitude first. GeoPoint's constructor takes longitude first, so mind the
     * order when converting.
     */
    public double latitude;
    public double longitude;
    public Bitmap icon;
    public int drawType;
    // the icon point that sits on the position, as a share of its size; 0 is the centre
    public float anchorX;
    public float anchorY;
    // screen rectangles of the drawn icon, its info box and the box's right button
    public Rect bounds;
    public Rect infoBoxRect;
    public Rect buttonRect;
}
