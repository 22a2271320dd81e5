package app.map.view;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

// The layer for sight (view direction) marks; it holds none until some are added.
public class SightMarker implements Overlay {
    /**
     * Holds no points until some are added. draw is empty, so added points are not drawn yet.
     */
    public ArrayList<GeoPoint> items = new ArrayList<GeoPoint>();

    @Override
    public void draw(Canvas canvas, RectF bounds, boolean redraw) {
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void attach(MapPanel panel) {
    }
}
