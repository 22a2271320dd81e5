/*
 * Holds one polygon's vertices in drawing order and its fill and stroke alpha, both -1 until set.
 */
package app.map.view;

import java.util.ArrayList;

public class OverlayPolygon {
    public ArrayList<GeoPoint> points;
    public int fillAlpha;
    public int strokeAlpha;

    public OverlayPolygon() {
        this.points = new ArrayList<GeoPoint>();
        this.fillAlpha = -1;
        this.strokeAlpha = -1;
    }
}
