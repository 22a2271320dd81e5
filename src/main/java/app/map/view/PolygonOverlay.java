/*
 * Draws every polygon in the shared name-to-polygon map, in the map's insertion order, as a closed
 * path that is filled and then stroked. attach must run before draw, because it supplies the panel
 * used to project vertices and creates both paints. draw holds the map's monitor, so code that
 * edits polygons under the same lock cannot change the map mid-frame.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PolygonOverlay implements Overlay {

	   public Map<String, OverlayPolygon> polygons = new LinkedHashMap<String, OverlayPolygon>();
	   public MapPanel mapView = null;
	   public DisplayMetrics metrics = null;
	   public Paint fillPaint = null;
	   public Paint strokePaint = null;

	   @Override
	   public void draw(Canvas canvas, RectF bounds, boolean flag) {
	      synchronized(this.polygons) {
	         // Keys are copied into a list so the loop indexes a fixed snapshot.
	         ArrayList<String> keys = new ArrayList<String>(this.polygons.keySet());

	         for(int i = 0; i < keys.size(); ++i) {
	            // Colour 0 is transparent black; setAlpha then keeps the black RGB and applies
	            // this polygon's own alpha. Each polygon resets the shared paints on every pass.
	            this.fillPaint.setColor(0);
	            this.fillPaint.setAlpha(this.polygons.get(keys.get(i)).fillAlpha);
	            this.strokePaint.setColor(0);
	            this.strokePaint.setAlpha(this.polygons.get(keys.get(i)).strokeAlpha);
	            // A stroke width of 0 makes Android draw a one-pixel hairline whatever the canvas
	            // scale.
	            this.strokePaint.setStrokeWidth(0.0F);
	            Path path = new Path();

	            // The first vertex starts the path with moveTo and each later one adds a segment.
	            // The closing step below reads index 0, so every polygon needs at least one point.
	            for(int j = 0; j < this.polygons.get(keys.get(i)).points.size(); ++j) {
	               if (j == 0) {
	                  path.moveTo((float)this.mapView.lonToScreenXAlt(this.polygons.get(keys.get(i)).points.get(j).latitude, this.polygons.get(keys.get(i)).points.get(j).longitude), (float)this.mapView.latToScreenY(this.polygons.get(keys.get(i)).points.get(j).latitude, this.polygons.get(keys.get(i)).points.get(j).longitude));
	               } else {
	                  path.lineTo((float)this.mapView.lonToScreenXAlt(this.polygons.get(keys.get(i)).points.get(j).latitude, this.polygons.get(keys.get(i)).points.get(j).longitude), (float)this.mapView.latToScreenY(this.polygons.get(keys.get(i)).points.get(j).latitude, this.polygons.get(keys.get(i)).points.get(j).longitude));
	               }
	            }

	            // Close the outline back to the first point
	            path.lineTo((float)this.mapView.lonToScreenXAlt(this.polygons.get(keys.get(i)).points.get(0).latitude, this.polygons.get(keys.get(i)).points.get(0).longitude), (float)this.mapView.latToScreenY(this.polygons.get(keys.get(i)).points.get(0).latitude, this.polygons.get(keys.get(i)).points.get(0).longitude));
	            canvas.drawPath(path, this.fillPaint);
	            canvas.drawPath(path, this.strokePaint);
	         }

	      }
	   }

	   @Override
	   public boolean isClickable() {
	      return false;
	   }

	   @Override
	   public void attach(MapPanel panel) {
	      this.mapView = panel;
	      this.metrics = new DisplayMetrics();
	      ((WindowManager)panel.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
	      this.fillPaint = new Paint();
	      this.fillPaint.setStyle(Paint.Style.FILL);
	      this.strokePaint = new Paint();
	      this.strokePaint.setStyle(Paint.Style.STROKE);
	   }
	}
