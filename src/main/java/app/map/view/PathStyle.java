package app.map.view;

import java.util.ArrayList;

// A line on the map (a route or a traffic section) and how to paint it.
public class PathStyle {
    public ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    public ArrayList<GeoPoint> passPoints = new ArrayList<GeoPoint>();
    public int lineColor;
    /**
     * Alphas run 0 to 255. By default the outline is 2 px wider than the line.
     */
    public int lineAlpha = 255;
    public float lineWidth = 5;
    public int outlineColor;
    public int outlineAlpha = 255;
    public float outlineWidth = 7;
}
