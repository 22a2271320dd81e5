package app.map.view;

import android.graphics.Canvas;
import android.graphics.RectF;

// A layer MapPanel draws over the tiles, in the order of addLayer.
public interface Overlay {
    void draw(Canvas canvas, RectF bounds, boolean redraw);

    boolean isClickable();

    /**
     * Called with the panel before draw, so a layer can set up paints and icons there.
     */
    void attach(MapPanel panel);
}
