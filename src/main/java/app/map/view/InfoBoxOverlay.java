/*
 * Draws each map item whose drawType is 2 as a bitmap on the map canvas, records the screen
 * rectangle it was drawn into, and uses those rectangles to answer hit tests and taps. attach must
 * run first: it stores the panel, measures the display and builds the info-box views and height
 * values. draw writes each item's bounds, which getItemsAt and onTap then read. All three lock the
 * items map while they work, and the clustering paths also lock clusterItems inside it. onTap
 * keeps the current selection in hasSelection and selectedKey.
 */
package app.map.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InfoBoxOverlay implements Overlay {
  /**
   * Keyed by item id; insertion order sets both draw order and the reverse order used by hit
   * tests, so later entries are painted on top and win taps.
   */
  public Map<String, MapItem> items = new LinkedHashMap<String, MapItem>();
  public Map<String, MapItem> clusterItems = new LinkedHashMap<String, MapItem>();
  public MapPanel mapView = null;
  public DisplayMetrics metrics = null;
  public int screenWidth = 0;
  public boolean drawEnabled = true;
  /**
   * One list reused by every getItemsAt call and cleared at its start, so a list returned earlier
   * changes on the next call.
   */
  public ArrayList<MapItem> hitResults = new ArrayList<MapItem>();
  public Drawable tailDrawable = null;
  public LinearLayout infoBox = null;
  public ImageView infoIcon = null;
  public TextView titleView = null;
  public TextView snippetView = null;
  public ImageView arrowView = null;
  public boolean hasSelection = false;
  /**
   * Set to null when a selection is cleared, so code reading it must handle both null and the
   * initial empty value.
   */
  public String selectedKey = "";
  public int boxOffsetX = 0;
  public int boxOffsetY = 0;
  public int boxMarginY = 0;
  public int boxHeight = 0;
  public int tailWidth = 0;
  public int tailHeight = 0;
  public int titleHeight = 0;
  public int snippetHeight = 0;
  public Context context = null;
  public int boxWidth = 0;
  public boolean tapHit = false;
  /**
   * Set true at the end of attach and reset to false by each onTap.
   */
  public boolean initialized = false;

  @Override
  public boolean isClickable() {
    return false;
  }

  /**
   * The context loads assets and creates the info-box views; attach must still be called before
   * draw, getItemsAt or onTap, which all use mapView.
   */
  public InfoBoxOverlay(Context context) {
    this.context = context;
  }

  /**
   * Reads display metrics and width, loads the tail and box images, builds the info-box views, and
   * derives boxHeight from the measured text line heights.
   */
  @Override
  public void attach(MapPanel mapView) {
    this.mapView = mapView;
    metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(metrics);
    Point point = new Point();
    wm.getDefaultDisplay().getSize(point);
    screenWidth = point.x;

    // The tail bitmap is resized through dpToPx, so its size in pixels grows with density; the box
    // background on the next load is used unscaled.
    Bitmap tail = loadAssetBitmap("info_box_tail_bottom", true);
    tailDrawable = new BitmapDrawable(context.getResources(), tail);
    tailDrawable.setBounds(0, 0, tailDrawable.getMinimumWidth(), tailDrawable.getMinimumHeight());

    tailWidth = tailDrawable.getMinimumWidth();
    tailHeight = tailDrawable.getMinimumHeight();

    infoBox = new LinearLayout(context);
    boxWidth = 100;
    Bitmap icon = loadAssetBitmap("info_box", false);
    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    infoBox.setLayoutParams(boxParams);
    infoBox.setOrientation(LinearLayout.HORIZONTAL);
    BitmapDrawable bd = new BitmapDrawable(context.getResources(), icon);
    infoBox.setBackground(bd);

    infoIcon = new ImageView(context);

    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    infoIcon.setLayoutParams(iconParams);
    infoBox.addView(infoIcon);

    titleView = new TextView(mapView.getContext());
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    titleView.setLayoutParams(titleParams);
    titleView.setTextColor(0xFFFFFFFF);
    titleView.setTextSize(14.0f);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);

    // top is negative and bottom is positive, so adding their absolute values gives one line's
    // height, e.g. top -15.2 and bottom 4.1 give 19.3, rounded up to 20.
    Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
    float totalHeight = Math.abs(fm.bottom) + Math.abs(fm.top);

    titleHeight = (int) Math.ceil(totalHeight);

    snippetView = new TextView(mapView.getContext());
    RelativeLayout.LayoutParams snippetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    snippetView.setLayoutParams(snippetParams);
    snippetView.setTextColor(0xFFFFFFFF);
    snippetView.setTextSize(12.0f);
    snippetView.setSingleLine(true);
    snippetView.setEllipsize(TextUtils.TruncateAt.END);

    fm = snippetView.getPaint().getFontMetrics();
    totalHeight = Math.abs(fm.bottom) + Math.abs(fm.top);

    snippetHeight = (int) Math.ceil(totalHeight);

    infoBox.addView(titleView);
    infoBox.addView(snippetView);

    arrowView = new ImageView(context);
    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    arrowView.setLayoutParams(arrowParams);
    infoBox.addView(arrowView);

    int height = titleHeight + snippetHeight;

    // Two text lines plus 10dp of padding; at density 2 with heights 20 and 17 this gives 20 + 37
    // = 57.
    boxHeight = dpToPx(10.0f) + height;

    initialized = true;
  }

  /**
   * Lazily fills metrics when attach has not yet run, which needs mapView to be set. Densities
   * below 1.5 are treated as 1.0, so 10dp is 10px at density 1.33 and 30px at density 3.
   */
  public int dpToPx(float dp) {
    if (metrics == null) {
      metrics = new DisplayMetrics();
      WindowManager wm = (WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(metrics);
      Point point = new Point();
      wm.getDefaultDisplay().getSize(point);
      screenWidth = point.x;
    }

    float scale = metrics.density;
    if (scale < 1.5) {
      scale = 1.0f;
    }

    return (int) (dp * scale);
  }

  /**
   * Opens "<coreName>.png" from the app assets and decodes it; exceptions while opening or
   * decoding are ignored.
   */
  public Bitmap loadAssetBitmap(String coreName, boolean scale) {
    Bitmap rv = null;

    AssetManager am = context.getResources().getAssets();

    try {
      InputStream is = am.open(coreName + ".png", AssetManager.ACCESS_BUFFER);

      rv = BitmapFactory.decodeStream(is);
      is.close();
    } catch (Exception e) {
    }

    if (scale) {
      // Each side is treated as a dp value, e.g. a 20x10 image at density 2 becomes 40x20.
      rv = Bitmap.createScaledBitmap(rv, dpToPx(rv.getWidth()), dpToPx(rv.getHeight()), true);
    }

    return rv;
  }

  /**
   * Paints items in insertion order and stores each one's drawn rectangle in bounds for later hit
   * tests; checked exceptions are ignored while runtime exceptions propagate.
   */
  @Override
  public void draw(Canvas canvas, RectF viewport, boolean flag) {

    if (mapView.getEnableClustering()) {
      try {
        // Locks items before clusterItems, the same nesting order getItemsAt uses.
        synchronized (items) {
          List<String> keys = new ArrayList<String>(items.keySet());
          synchronized (clusterItems) {
            clusterItems.clear();
          }
          for (int i = 0; i < keys.size(); i++) {
            // only items of draw type 2 are rendered
            if (items.get(keys.get(i)).drawType == 2) {
              int X = mapView.lonToScreenX(items.get(keys.get(i)).longitude, items.get(keys.get(i)).latitude);
              int Y = mapView.latToScreenYAlt(items.get(keys.get(i)).longitude, items.get(keys.get(i)).latitude);
              Bitmap icon = items.get(keys.get(i)).icon;
              if (icon == null) {
                icon = mapView.getDefaultIcon();
              }

              if (drawEnabled) {
                // Anchors are fractions of the icon size; a result of 0 falls back to the centre,
                // e.g. a 40x60 icon with anchorX 0.5 and anchorY 0 gets an anchor point of (20,
                // 30).
                int pointX = (int) (icon.getWidth() * items.get(keys.get(i)).anchorX);
                int pointY = (int) (icon.getHeight() * items.get(keys.get(i)).anchorY);
                if (pointX == 0) {
                  pointX = icon.getWidth() / 2;
                }
                if (pointY == 0) {
                  pointY = icon.getHeight() / 2;
                }

                // Places the icon so its anchor point sits on the item's screen position.
                int destX = mapView.lonToScreenXAlt(items.get(keys.get(i)).latitude,
                    items.get(keys.get(i)).longitude) - pointX;
                int destY = mapView.latToScreenY(items.get(keys.get(i)).latitude,
                    items.get(keys.get(i)).longitude) - pointY;
                canvas.drawBitmap(icon, destX, destY, null);

                Rect rect = new Rect(destX, destY, destX + icon.getWidth(), destY + icon.getHeight());
                // Bounds are in unrotated screen pixels and are what onTap and getItemsAt test
                // against.
                items.get(keys.get(i)).bounds = rect;
              }
            }
          }
        }
      } catch (RuntimeException re) {
        throw re;
      } catch (Exception e) {
      }
    } else {
      try {
        synchronized (items) {
          List<String> keys = new ArrayList<String>(items.keySet());
          for (int i = 0; i < keys.size(); i++) {
            // A key can map to null, which is skipped instead of dereferenced.
            MapItem item = items.get(keys.get(i));
            if (item == null) {
              continue;
            }
            try {
              if (item.drawType == 2) {

                Bitmap icon = item.icon;
                if (icon == null) {
                  icon = mapView.getDefaultIcon();
                }

                int pointX = (int) (icon.getWidth() * item.anchorX);
                int pointY = (int) (icon.getHeight() * item.anchorY);
                if (pointX == 0) {
                  pointX = icon.getWidth() / 2;
                }
                if (pointY == 0) {
                  pointY = icon.getHeight() / 2;
                }

                // When the map is rotated, the canvas is turned back by the rotation around the
                // panel centre so icons stay upright relative to the map.
                if (mapView.getRotateData() != 0.0f) {
                  int X = mapView.lonToScreenX(item.longitude, item.latitude);
                  int Y = mapView.latToScreenYAlt(item.longitude, item.latitude);

                  // save and restore confine the rotation and translation to this one icon, so
                  // later items are drawn on an untouched canvas.
                  canvas.save();
                  canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
                  int destX = X - pointX;
                  int destY = Y - pointY;
                  canvas.translate(destX, destY);
                  if (icon.isRecycled() == false) {
                    canvas.drawBitmap(icon, 0, 0, null);
                  }

                  // The rectangle uses the pre-rotation position, so hit tests compare taps
                  // against these unrotated coordinates.
                  Rect rect = new Rect(destX, destY, destX + icon.getWidth(),
                      destY + icon.getHeight());
                  item.bounds = rect;

                  canvas.restore();

                  if (boxWidth != 0 && hasSelection) {
                    // the result is unused; the info box is not drawn here
                    item.id.equals(selectedKey);
                  }

                } else {
                  // Without rotation, the item is drawn directly at its anchored screen position.
                  int X = mapView.lonToScreenXAlt(item.latitude, item.longitude);
                  int Y = mapView.latToScreenY(item.latitude, item.longitude);

                  int destX = X - pointX;
                  int destY = Y - pointY;
                  canvas.drawBitmap(icon, destX, destY, null);

                  Rect rect = new Rect(destX, destY, destX + icon.getWidth(),
                      destY + icon.getHeight());
                  item.bounds = rect;

                  if (boxWidth != 0 && hasSelection) {
                    // the result is unused; the info box is not drawn here
                    item.id.equals(selectedKey);
                  }
                }
              }
            } catch (RuntimeException re) {
              throw re;
            } catch (Exception e) {
            }
          }
        }
      } catch (RuntimeException re) {
        throw re;
      } catch (Exception e) {
      }
    }

  }

  /**
   * Without clustering, returns at most one item: the last-inserted one whose bounds contain the
   * point. With clustering, returns the items drawn near the hit cluster entry.
   */
  public ArrayList<MapItem> getItemsAt(PointF point) {
    hitResults.clear();
    if (items.size() > 0) {
      int X = (int) point.x;
      int Y = (int) point.y;
      synchronized (items) {

        List<String> keys = new ArrayList<String>(items.keySet());

        // Scans from the end so the topmost drawn item wins and the loop stops at the first match.
        if (!mapView.getEnableClustering()) {
          for (int i = keys.size() - 1; i > -1; i--) {
            if (items.get(keys.get(i)).bounds != null) {
              if (items.get(keys.get(i)).bounds.contains(X, Y)) {
                hitResults.add(items.get(keys.get(i)));
                break;
              }
            }
          }
        } else {
          synchronized (clusterItems) {

            List<String> clusterKeys = new ArrayList<String>(clusterItems.keySet());
            int hitIndex = -1;
            // Keeps the last cluster entry whose bounds contain the point, i.e. the one drawn
            // latest.
            for (int i = 0; i < clusterKeys.size(); i++) {
              if (clusterItems.get(clusterKeys.get(i)).bounds != null) {
                if (clusterItems.get(clusterKeys.get(i)).bounds.contains(X, Y)) {
                  hitIndex = i;
                }
              }
            }

            if (hitIndex != -1) {
              String key = clusterItems.get(clusterKeys.get(hitIndex)).id;
              int pixel = 0;
              int pixelY = 0;

              // Takes the screen position of the last cluster entry whose id equals the hit id.
              for (int i = 0; i < clusterKeys.size(); i++) {
                if (clusterItems.get(clusterKeys.get(i)).id.equals(key)) {
                  pixel = mapView.lonToScreenX(clusterItems.get(clusterKeys.get(i)).longitude,
                      clusterItems.get(clusterKeys.get(i)).latitude);
                  pixelY = mapView.latToScreenYAlt(clusterItems.get(clusterKeys.get(i)).longitude,
                      clusterItems.get(clusterKeys.get(i)).latitude);
                }
              }

              // Adds every item with a different id whose screen position lies within 15 pixels on
              // both axes, e.g. a cluster at (100, 200) takes an item at (112, 190) but not one at
              // (116, 200).
              for (int i = 0; i < keys.size(); i++) {
                if (!items.get(keys.get(i)).id.equals(key)) {
                  int temp = mapView.lonToScreenX(items.get(keys.get(i)).longitude, items.get(keys.get(i)).latitude);
                  int tempY = mapView.latToScreenYAlt(items.get(keys.get(i)).longitude,
                      items.get(keys.get(i)).latitude);
                  if (pixel >= temp - 15 && pixel <= temp + 15) {
                    if (pixelY >= tempY - 15 && pixelY <= tempY + 15) {
                      hitResults.add(items.get(keys.get(i)));
                    }
                  }
                }
              }
            }

          }
        }

      }
    }
    return hitResults;
  }

  /**
   * Returns true when the tap lands inside the selected item's info box or on an item. Otherwise
   * it clears any selection and returns false.
   */
  public boolean onTap(PointF point) {
    boolean rv = false;

    // Both flags are reset on every tap; tapHit becomes true again only when an item is hit.
    tapHit = false;
    initialized = false;
    if (items.size() > 0) {
      int X = (int) point.x;
      int Y = (int) point.y;
      synchronized (items) {
        List<String> keys = new ArrayList<String>(items.keySet());

        String hitKey = null;

        // A tap inside the selected item's info box is consumed here and never reaches the item
        // search; the right-button listener fires only when the tap also lies in buttonRect.
        if (hasSelection && selectedKey != null) {
          MapItem curItem = mapView.getMarker(selectedKey);
          // handle info-box touch receivers
          if (curItem.infoBoxRect != null && curItem.infoBoxRect.contains(X, Y)) {
            if (curItem.buttonRect != null && mapView.calloutRightButtonListener != null
                && curItem.buttonRect.contains(X, Y)) {
              // it is the button on the right
              mapView.calloutRightButtonListener.onCalloutRightButtonClick(curItem);
            }
            return true;
          }
        }

        // Searches from the end so the topmost drawn item takes the tap.
        for (int i = keys.size() - 1; i > -1; i--) {
          if (items.get(keys.get(i)).bounds != null) {
            if (items.get(keys.get(i)).bounds.contains(X, Y)) {
              hitKey = items.get(keys.get(i)).id;
              break;
            }
          }
        }

        // A miss clears the selection and requests a redraw only if something was selected.
        if (hitKey == null) {

          if (hasSelection) {
            hasSelection = false;
            selectedKey = null;
            mapView.postInvalidate();
            return false;
          }
          return false;
        }

        hasSelection = true;
        tapHit = true;

        // updateMarker runs only when the selection changes; tapping the already selected item
        // keeps it selected without another update.
        if (selectedKey == null || selectedKey.equals(hitKey) == false) {
          selectedKey = hitKey;
          MapItem curItem = mapView.getMarker(selectedKey);
          mapView.updateMarker(curItem);
        }

        return true;
      }
    } else {
      if (hasSelection) {
        hasSelection = false;
        selectedKey = null;
        mapView.postInvalidate();
        return false;
      }
    }

    // Reached only when items is empty and nothing was selected, so the result here is false.
    return rv;
  }

}
