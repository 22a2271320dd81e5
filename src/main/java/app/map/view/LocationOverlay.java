/*
 * Draws the panel's current location as an optional heading bitmap plus either a filled-and-ringed
 * dot or a marker bitmap. attach must run before draw, because draw uses the panel, metrics,
 * paints and bitmaps that attach sets up. loadScaledBitmap reads its assets through the context
 * given to the constructor. showHeading and showMarker both start false, so nothing is drawn until
 * a caller sets them.
 */
package app.map.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.InputStream;

public class LocationOverlay implements Overlay {
  public Paint dotPaint = null;
  public Paint ringPaint = null;
  public Paint accuracyPaint = null;
  public Paint headingPaint = null;
  public DisplayMetrics metrics = null;
  /**
   * Copied from metrics.density in attach; loadScaledBitmap multiplies asset sizes by it, so it
   * must be set before any bitmap loads.
   */
  public float density = 0.0F;
  public MapPanel mapView = null;
  public Bitmap markerBitmap = null;
  public Bitmap headingBitmap = null;
  public Bitmap trackingDotBitmap = null;
  public boolean showMarker = false;
  public boolean showHeading = false;
  public Context context = null;

  @Override
  public void draw(Canvas canvas, RectF bounds, boolean flag) {
    if (this.mapView.getLocationPoint() != null) {
      int x = this.mapView.lonToScreenXAlt(this.mapView.getLocationPoint().latitude, this.mapView.getLocationPoint().longitude);
      int y = this.mapView.latToScreenY(this.mapView.getLocationPoint().latitude, this.mapView.getLocationPoint().longitude);
      int bitmapX;
      if (this.showHeading) {
        bitmapX = this.mapView.lonToScreenX(this.mapView.getLocationPoint().longitude, this.mapView.getLocationPoint().latitude);
        int bitmapY = this.mapView.latToScreenYAlt(this.mapView.getLocationPoint().longitude, this.mapView.getLocationPoint().latitude);
        canvas.save();
        // The canvas is rotated by the negated panel rotation about the panel centre, then shifted
        // so the bitmap's bottom-centre lands on the projected point. save and restore keep these
        // transforms out of later drawing.
        canvas.rotate(-this.mapView.getRotateData(), (float)this.mapView.getCenterPointX(), (float)this.mapView.getCenterPointY());
        canvas.translate((float)(bitmapX - this.headingBitmap.getWidth() / 2), (float)(bitmapY - this.headingBitmap.getHeight()));
        canvas.drawBitmap(this.headingBitmap, 0.0F, 0.0F, null);
        canvas.restore();
      }

      if (this.showMarker) {
        if (this.markerBitmap == null) {
          // With no marker bitmap, a 9 dp circle (18 px at density 2) is filled with dotPaint. The
          // same circle is then stroked 4 px wide with ringPaint; it is drawn second so the ring
          // sits on top.
          canvas.drawCircle((float)x, (float)y, 9.0F * this.metrics.density, this.dotPaint);
          canvas.drawCircle((float)x, (float)y, 9.0F * this.metrics.density, this.ringPaint);
        } else {
          bitmapX = this.mapView.lonToScreenX(this.mapView.getLocationPoint().longitude, this.mapView.getLocationPoint().latitude);
          int bitmapY = this.mapView.latToScreenYAlt(this.mapView.getLocationPoint().longitude, this.mapView.getLocationPoint().latitude);
          canvas.save();
          canvas.rotate(-this.mapView.getRotateData(), (float)this.mapView.getCenterPointX(), (float)this.mapView.getCenterPointY());
          // Unlike the heading bitmap, the marker is centred on the point both ways, e.g. a 40x40
          // bitmap is shifted 20 px left and 20 px up.
          canvas.translate((float)(bitmapX - this.markerBitmap.getWidth() / 2), (float)(bitmapY - this.markerBitmap.getHeight() / 2));
          canvas.drawBitmap(this.markerBitmap, 0.0F, 0.0F, null);
          canvas.restore();
        }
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
    this.density = this.metrics.density;
    this.dotPaint = new Paint();
    this.dotPaint.setColor(Color.parseColor("#5984FE"));
    this.dotPaint.setAntiAlias(true);
    this.ringPaint = new Paint();
    this.ringPaint.setColor(Color.parseColor("#2C3457"));
    this.ringPaint.setAntiAlias(true);
    this.ringPaint.setStrokeWidth(4.0F);
    this.ringPaint.setStyle(Paint.Style.STROKE);
    this.accuracyPaint = new Paint();
    this.accuracyPaint.setColor(Color.WHITE);
    this.accuracyPaint.setAlpha(120);
    this.accuracyPaint.setAntiAlias(true);
    this.accuracyPaint.setStyle(Paint.Style.FILL);
    this.headingPaint = new Paint();
    this.headingPaint.setColor(Color.BLUE);
    this.headingPaint.setAlpha(100);
    this.headingPaint.setStyle(Paint.Style.STROKE);
    this.headingPaint.setStrokeWidth(2.0F);
    // Loaded after density is assigned, since loadScaledBitmap scales by it.
    this.headingBitmap = this.loadScaledBitmap("heading_angle.png");
    this.trackingDotBitmap = this.loadScaledBitmap("tracking_dot.png");
  }

  public LocationOverlay(Context context) {
    this.context = context;
  }

  public final Bitmap loadScaledBitmap(String fileName) {
    AssetManager assets = this.context.getResources().getAssets();

    Bitmap bitmap;
    // The asset is opened in buffered mode and closed by try-with-resources; any exception during
    // open or decode leaves bitmap null.
    try (InputStream in = assets.open(fileName, AssetManager.ACCESS_BUFFER)) {
      bitmap = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      bitmap = null;
    }

    // Scales by density with truncation and filtering, e.g. a 30x45 image at density 1.5 becomes
    // 45x67.
    return Bitmap.createScaledBitmap(bitmap, (int)((float)bitmap.getWidth() * this.density), (int)((float)bitmap.getHeight() * this.density), true);
  }
}
