/*
 * Draws every stored path style as a polyline on the map canvas, one style after another in
 * insertion order. Each point is projected to screen pixels through the attached MapPanel. The
 * path is stroked twice, first with the outline paint and then with the line paint over it. attach
 * must run before draw, because it stores the view and creates both paints. draw holds the lock on
 * styles, so code that edits the map should lock the same object.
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

public class PathOverlay implements Overlay
{
   /**
    * LinkedHashMap keeps insertion order, so styles added later are painted on top of earlier
    * ones.
    */
   public Map<String,PathStyle> styles = new LinkedHashMap<String,PathStyle>();

   public Paint linePaint = null;
   public Paint outlinePaint = null;

   public MapPanel view = null;

   public DisplayMetrics metrics = null;

   @Override
   public boolean isClickable()
   {
      return false;
   }

   @Override
   public void draw(Canvas canvas, RectF bounds, boolean fetch)
   {
      // Copies the keys under the lock so the loop reads a fixed list of names.
      synchronized(styles) {
         ArrayList<String> styleNames = new ArrayList<String>(styles.keySet());
         for (int i = 0; i < styleNames.size(); i++)
         {
            linePaint.setColor(styles.get(styleNames.get(i)).lineColor);
            linePaint.setAlpha(styles.get(styleNames.get(i)).lineAlpha);
            linePaint.setStrokeWidth(styles.get(styleNames.get(i)).lineWidth);
            // Each style sets every paint property it uses, so no setting carries over from the
            // previous style.
            linePaint.setPathEffect(null);

            outlinePaint.setColor(styles.get(styleNames.get(i)).outlineColor);
            outlinePaint.setAlpha(styles.get(styleNames.get(i)).outlineAlpha);
            outlinePaint.setStrokeWidth(styles.get(styleNames.get(i)).outlineWidth);
            outlinePaint.setPathEffect(null);

            Path path = new Path();
            for (int l = 0; l < styles.get(styleNames.get(i)).points.size(); l++)
            {
               int x = view.lonToScreenXAlt(styles.get(styleNames.get(i)).points.get(l).latitude, styles.get(styleNames.get(i)).points.get(l).longitude);
               int y = view.latToScreenY(styles.get(styleNames.get(i)).points.get(l).latitude, styles.get(styleNames.get(i)).points.get(l).longitude);

               // The first point starts the path and each later point adds a segment. A style with
               // no points draws nothing.
               if (l == 0) {
                  path.moveTo((float) x, (float) y);
               } else {
                  path.lineTo((float) x, (float) y);
               }
            }
            // The outline is drawn first so the line is painted over it.
            canvas.drawPath(path, outlinePaint);
            canvas.drawPath(path, linePaint);
         }
      }
   }

   @Override
   public void attach(MapPanel view)
   {
      this.view = view;

      metrics = new DisplayMetrics();
      WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(metrics);

      linePaint = new Paint();
      linePaint.setStyle(Paint.Style.STROKE);

      outlinePaint = new Paint();
      outlinePaint.setStyle(Paint.Style.STROKE);
   }
}
