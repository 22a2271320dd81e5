/*
 * Draws the panel's default icon for every LocationItem, with the icon's bottom centre on the
 * item's position, and finds items near a touch point. gp_x and gp_y are held as strings and
 * parsed as doubles on each draw and hit test. attach must run before getItemsAt, because the
 * touch tolerance depends on the display density it reads.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;

public class MarkerOverlay implements Overlay {
  /**
   * Callers should lock this list while changing it, since draw and getItemsAt both synchronize on
   * it.
   */
  public ArrayList<LocationItem> items = new ArrayList<LocationItem>();
  public MapPanel mapView = null;
  public DisplayMetrics metrics = null;
  /**
   * Chooses between the rotated-canvas drawing path and direct placement.
   */
  public boolean rotateEnabled = true;
  public ArrayList<LocationItem> hitResults = new ArrayList<LocationItem>();

  public MarkerOverlay() {}

  @Override
  public void draw(Canvas canvas, RectF viewport, boolean b) {
    synchronized (items) {
      for (int i = 0; i < items.size(); i++) {

        // Every item is drawn with the same default icon.
        Bitmap icon = mapView.getDefaultIcon();

        if (rotateEnabled) {
          try {

            // An item whose coordinates fail to parse throws inside the try and is skipped, so the
            // other items are still drawn.
            int x = mapView.lonToScreenX(Double.parseDouble(items.get(i).gp_x), Double.parseDouble(items.get(i).gp_y));
            int y = mapView.latToScreenYAlt(Double.parseDouble(items.get(i).gp_x),
                Double.parseDouble(items.get(i).gp_y));

            canvas.save();
            canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
            // Offsets by half the width and the full height so the icon's bottom centre marks the
            // point.
            canvas.translate(x - icon.getWidth() / 2, y - icon.getHeight());
            canvas.drawBitmap(icon, 0, 0, null);
            canvas.restore();
          } catch (Exception e) {

          }
        } else {
          try {
            // In this path gp_y is passed first to lonToScreenXAlt and latToScreenY, the reverse
            // of the rotated path.
            int destX = mapView.lonToScreenXAlt(Double.parseDouble(items.get(i).gp_y),
                Double.parseDouble(items.get(i).gp_x)) - icon.getWidth() / 2;
            int destY =
                mapView.latToScreenY(Double.parseDouble(items.get(i).gp_y), Double.parseDouble(items.get(i).gp_x))
                    - icon.getHeight();
            canvas.drawBitmap(icon, destX, destY, null);
          } catch (Exception e) {
          }
        }
      }
    }
  }

  @Override
  public boolean isClickable() {
    return false;
  }

  @Override
  public void attach(MapPanel mapView) {
    this.mapView = mapView;
    metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);
  }

  /**
   * Returns the shared hitResults list, cleared on each call.
   */
  public ArrayList<LocationItem> getItemsAt(PointF viewportPoint) {
    hitResults.clear();
    synchronized (items) {
      if (items.size() > 0) {
        // touch tolerance of 15dp
        float dp = 15;
        // The tolerance is 15dp in pixels, e.g. 30 px at density 2.
        float distance = dp * metrics.density;

        int X = (int) viewportPoint.x;
        int Y = (int) viewportPoint.y;

        // After each hit the tolerance shrinks to that hit's larger axis offset, so later items
        // must be at least as close. A first hit at (10, 4) sets it to 10; then (12, 3) is skipped
        // and (5, 9) is added.
        for (int i = 0; i < items.size(); i++) {
          int pointX = mapView.lonToScreenX(Double.parseDouble(items.get(i).gp_x),
              Double.parseDouble(items.get(i).gp_y));
          int pointY = mapView.latToScreenYAlt(Double.parseDouble(items.get(i).gp_x),
              Double.parseDouble(items.get(i).gp_y));

          int xDistance = pointX - X;
          if (Math.abs(xDistance) > distance) {
            continue;
          }

          int yDistance = pointY - Y;
          if (Math.abs(yDistance) > distance) {
            continue;
          }

          // still here? then click is somewhere in a range:
          distance = Math.max(Math.abs(xDistance), Math.abs(yDistance));
          hitResults.add(items.get(i));
        }
      }
    }
    return hitResults;
  }
}
