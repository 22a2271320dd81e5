/*
 * An OpenGL-backed Android map view that keeps the map state (center, fractional zoom, rotation)
 * in public fields, converts between screen pixels and geographic points through the tile
 * projection, and draws tiles plus a z-ordered overlay stack in onDraw. Touch input enters
 * onTouchEvent, which handles pinch zoom itself through reflected MotionEvent methods held by
 * MultiTouchHelper and passes other events to a GestureDetector whose callbacks scroll, fling, tap
 * and long-press. Background threads (fling animation, MapAnimator, tracking, tile fetch, traffic
 * and label requests) change the same fields and call postInvalidate, while moveCenter and onDraw
 * share drawLock so a frame sees one consistent center. The constructor must run updateTileSource
 * before computeZoomLimits and the layer setup, and the first onLayout installs the GL renderer
 * and loads the bundled bitmaps.
 */
package app.map.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The panel is itself the listener for gestures, pinch callbacks, sensors and surface events;
 * setInitMap registers it with the GestureDetector, the MultiTouchHelper and its SurfaceHolder,
 * and setCompassMode registers it with the SensorManager.
 */
public class MapPanel extends GLSurfaceView implements MapAnimator.RotateSource,
                                                       GestureDetector.OnGestureListener,
                                                       GestureDetector.OnDoubleTapListener,
		                                        MultiTouchHelper.TouchListener, SensorEventListener, SurfaceHolder.Callback {

	/**
	 * Horizontal placement of the logo in drawLogo; the logo is always drawn against the bottom
	 * edge.
	 */
	public enum LogoPosition {
	    POSITION_BOTTOMLEFT, POSITION_BOTTOMMIDDLE, POSITION_BOTTOMRIGHT
	}

	/**
	 * Receives the outcome of the key check started by setSKTMapApiKey: success when the response
	 * is exactly "OK", otherwise an error carrying the raw response.
	 */
	public interface ApiKeyListener {
		void onApiKeyError(String errorMsg);
		void onApiKeySuccess();
	}
	
	/**
	 * Called from onTouchEvent on ACTION_DOWN and ACTION_UP with the marker and POI items under
	 * the finger, the touched geographic point and the raw screen point; the boolean results are
	 * not read here.
	 */
	public interface ClickListener {
		boolean onTouchDown(ArrayList<MapItem> items, ArrayList<LocationItem> pois, GeoPoint geoPoint, PointF screenPoint);
		boolean onTouchUp(ArrayList<MapItem> items, ArrayList<LocationItem> pois, GeoPoint geoPoint, PointF screenPoint);
	}
	
	/**
	 * Fired from onLongPress, but not while a pinch pointer is active.
	 */
	public interface LongClickListener {
		void onLongClick(ArrayList<MapItem> items, ArrayList<LocationItem> pois, GeoPoint geoPoint);
	}
	
	public interface MarkerClickListener {
	}

	/**
	 * Fired on every ACTION_MOVE with the rounded-up zoom level and the current center.
	 */
	public interface ZoomEnableListener {
		void onEnableScroll(float zoomLevel, GeoPoint centerPoint);
	}
	
	/**
	 * Fired after a release: at once when scroll animation is off, otherwise after a 400ms
	 * debounce or at the end of a completed fling.
	 */
	public interface ZoomDisableListener {
		void onDisableScroll(float zoomLevel, GeoPoint centerPoint);
	}
	
	/**
	 * Receives the reverse-label result for a single tap, or null at once when the key has not
	 * been authorized.
	 */
	public interface ReverseLabelClickListener {
		void onReverseLabelClick(LabelInfo point);
	}
	
	public interface CalloutRightButtonListener {
		void onCalloutRightButtonClick(MapItem item);
	}

	/**
	 * Current tile layer; code casts it to TileLayerData.DefaultLayer wherever it reads zoom
	 * limits, tile size or yDirection, so it must be non-null before those reads.
	 */
	public TileLayer map = null;

	/**
	 * Scale factor for bundled marker bitmaps, derived from display density in setInitMap and
	 * never below 1; loadBitmap multiplies asset sizes by it.
	 */
	public float scaleDensity = 0.0F;
	/**
	 * Multiplier on the 512-pixel tile, derived from horizontal dpi in setInitMap in half steps
	 * and never below 1.
	 */
	public float tileScale = 1f;
	/**
	 * Static fling tuning shared by every MapPanel and overwritten by setScrollAnimation:
	 * flingDivisor shrinks the gesture span into a per-step move, flingDuration is the base number
	 * of animation steps.
	 */
	public static int flingDivisor = 5;
	public static int flingDuration = 60;


	public ArrayList<TileMapView.Tile> slideTiles = new ArrayList<TileMapView.Tile>();

	public boolean slideMode = false;
    public int reservedA = 0;
    public int reservedB = 0;
	/**
	 * Static tile URLs that each new panel reads from config.properties; updateTileSource picks
	 * one of them by httpsMode.
	 */
	public static String tileUrl;
	public static String sslTileUrl;

	public Context appContext = null;
	public TileCache tileManager = null;
    /**
     * While true, onDraw draws nothing and keeps re-posting invalidation.
     */
    public boolean drawPaused = false;
	public boolean glInitialized = false;

    /**
     * Projection of the current tile layer, replaced together with map in updateTileSource.
     */
    public WebMercator projection = null;
	/**
	 * Overlays kept sorted by the ordinal stored in layerZOrder; drawOverlays draws them in list
	 * order, so higher ordinals paint over lower ones.
	 */
	public List<Overlay> layers = new ArrayList<Overlay>();
	public Map<Overlay, Float> layerZOrder = new HashMap<Overlay, Float>();
	public Handler trackingHandler = new Handler();
	public MapAnimator animatedDraggingThread = null;
	public TrackingThread trackingThread = null;

	private static final int SENDMESSAGE = 1;

    /**
     * Last laid-out sizes per orientation; onLayout rebuilds that orientation's offscreen bitmap
     * only when they change.
     */
    public int portraitWidth = 0, portraitHeight = 0;
    public int landscapeWidth = 0, landscapeHeight = 0;
    
	/**
	 * Fractional zoom. getZoom rounds it to pick the tile level, getZoomLevel takes its ceiling,
	 * and getTileSize stretches or shrinks tiles for the fraction.
	 */
	public float zoom = 15.0F;
	/**
	 * Zoom at the start of a pinch; zoomBy adds the pinch delta to it, and setZoomInternal
	 * re-clamps the center when zoom drops below it.
	 */
	public float baseZoom = 0.0F;
	public int animationTargetZoom, animationStartZoom;
    /**
     * Default center and location used until a caller sets a point.
     */
    public double centerLat = 37.566474;
    public double centerLon = 126.985022;
    public double locationLat = 37.566474;
    public double locationLon = 126.985022;
    /**
     * Rotation in degrees; applyRotation caches its cosine and sine in rotationCos and
     * rotationSin, which every screen and tile conversion reads. setRotate only animates toward a
     * target.
     */
    public float rotation = 0.0F;
    public float rotationCos = 1.0F, rotationSin = 0.0F;
    /**
     * Handed to the tile renderer in each frame's DrawState; setZoomLevel sets it to 0 and
     * ACTION_DOWN resets it to -1.
     */
    public int overlayMode = -1;
    public int pendingMode = -1;
    public int mapType = 0;
    public int tileType = 2;

    public GestureDetector gestureDetector = null;
	public MultiTouchHelper scaleDetector = null;
    
	public LocationOverlay compassMarker = null;
	public SightMarker sightMarker = null;
	public PolygonOverlay trafficLayer = null;
    public PathOverlay trafficLineLayer = null;
    public InfoBoxOverlay markerLayer = null;
    public MarkerOverlay poiLayer = null;
    public RouteOverlay pathLayer = null;
    
	public boolean compassMode = false;
	
	public int mapPosition = 0;
	
    public LongClickListener longClickListener;
    public ClickListener clickListener;
    public CalloutRightButtonListener calloutRightButtonListener;
	public ZoomEnableListener enableZoomListener;
	public ZoomDisableListener disableZoomListener;
	public MarkerClickListener markerClickListener;
	public ReverseLabelClickListener reverseLabelListener;
	public ApiKeyListener apiKeyListener;

	public Bitmap emptyBitmap = null;

    public Bitmap portraitBitmap;
    public Bitmap landscapeBitmap;
    public Bitmap logoBitmap = null;
    public Bitmap clusteringBitmap = null;
    public Bitmap defaultBitmap = null;

    public Bitmap captureBitmap;
    public Canvas portraitCanvas;
    public Canvas landscapeCanvas;
    public Canvas activeCanvas;

    public int screenOrientation = 0;

	public LogoPosition logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;
	public boolean clusteringEnabled = false;
	public boolean pinchActive = false;
	public boolean tapPending = false;

    public MapRenderer renderer;
    public DisplayMetrics displayMetrics = null;

	/**
	 * True means user gestures are blocked: setUserScrollZoomEnable stores the negation of its
	 * argument, and double-tap zoom, scrolling, pinch zoom and parent-intercept blocking are
	 * skipped while it is true.
	 */
	public boolean userZoomEnabled = false;
    public TileMapView tileRenderer = null;
    public TileLoader tileExecutor = null;
    /**
     * drawPhase is 1 after a skipped frame, 2 when the next drawn frame has posted one extra
     * invalidate, else 0. maxMeasuredHeight holds the largest AT_MOST height onMeasure has
     * accepted.
     */
    public int drawPhase = 0, maxMeasuredHeight = 0;

    public SensorManager sensorManager = null;

    /**
     * Iterated in insertion order; every access in this class holds the map's own monitor.
     */
    public Map<String, Cluster> markerMap = new LinkedHashMap<String, Cluster>();
    public final CopyOnWriteArrayList<Cluster> clusterList = new CopyOnWriteArrayList<Cluster>();

    /**
     * Guards center changes in moveCenter against the frame snapshot built in onDraw.
     */
    public Object drawLock = new Object();
	/**
	 * hardwareLayerSafe is decided once from API level and device model; hardwareLayerActive
	 * records that onTouchEvent has switched to a hardware layer.
	 */
	public boolean hardwareLayerSafe = false;
	public boolean hardwareLayerActive = false;

    public boolean trafficInfoActive = false;
    public long trafficTouchTime = 0;
    public float trafficZoom = 0;
    /**
     * Area for which traffic data was last requested: Min is the north-west corner and Max the
     * south-east corner of the viewport grown by one viewport size on every side.
     */
    public GeoPoint trafficBoundsMin = null;
    public GeoPoint trafficBoundsMax = null;

    public boolean scrollAnimationActive = false;
	
    /**
     * 0 with no finger down, 1 after ACTION_DOWN, 3 once a second pointer went down or up; 3
     * suppresses the compass reset on release and the reverse-label lookup on tap.
     */
    public int touchState = 0;
    /**
     * lastUpTime drives the 400ms debounce of disable notifications; lastTouch and dragDelta hold
     * the previous move sample and the movement between the last two samples, which onFling reads.
     */
    public long lastUpTime = 0;
    public float lastTouchX = 0, lastTouchY = 0;
    public float dragDeltaX = 0, dragDeltaY = 0;
    /**
     * Thread running the current fling; volatile so the animation loop sees at once when onFling
     * replaces it and stops.
     */
    public volatile Thread scrollThread = null;
    public boolean animationCancelled = false;
    public boolean multiTouch = false;
    public boolean flinging = false;

    /**
     * lastGravity holds the accelerometer array seen by the previous sensor event;
     * rotationThreshold is the heading change in degrees needed before the map rotates.
     */
    public float[] lastGravity = new float[]{0f, 0f, 0f};
    public float lastHeading = 0.0f;
    public int rotationThreshold = 10;
    public float[] gravity = null, magnetic = null;
	public boolean httpsMode = false;
    
	/**
	 * Reads properties/config.properties from the app assets; returns null when the asset cannot
	 * be opened or parsed, and closes the stream in every case.
	 */
	public static Properties loadConfig(final Context ct){
		// config.properties loading
		Properties properties = null;
		InputStream is = null;
		try {
			is = ct.getAssets().open("properties/config.properties");
			properties = new Properties();
	        properties.load(is);
		} catch (IOException e) {
			Log.e("IOException occur",e.toString());
			properties = null;
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e("IOException occur",e.toString());
				}
			}
		}
		return properties;
	}

    public int getScreenWidth() {
        return getWidth();
    }
    public int getScreenHeight() {
        return getHeight();
    }

    
    /**
     * Example: zoom 15.3 gives getZoomLevel 16 and getZoom 15; zoom 15.6 gives 16 for both.
     */
    public int getZoomLevel() {
        return (int)Math.ceil(zoom);
    }
    
    public int getZoom_Up() {
        return (int)Math.ceil(zoom);
    }
    
    public int getZoom() {
        return Math.round(zoom);
    }
    
    public int getCenterPointX() {
        return getWidth() / 2;
    }

    /**
     * mapPosition 1 moves the pivot down to three quarters of the height, e.g. 600 in an 800-pixel
     * view; every projection method treats this pivot as the position of the map center.
     */
    public int getCenterPointY() {
    	if(mapPosition == 1) {
	        return getHeight() * 3/4;
    	}else {
	        return getHeight() / 2;
    	}
    }

    public float getXTile() {
        return (float)projection.longitudeToX(getZoom(), centerLon);
    }

    public float getYTile() {
        return (float)projection.latitudeToY(getZoom(), centerLat);
    }

    /**
     * Tile edge in pixels at the fractional zoom. getZoom rounds, so below half a level tiles of
     * the lower level grow and from half a level tiles of the upper level shrink. With tileScale
     * 1, zoom 15.3 gives 512 × 1.3 = 665.6; zoom 15.6 gives fraction 0.3 and offset 0.5, so 512 ×
     * 0.8 = 409.6, the level-16 tiles drawn at 80 percent.
     */
    public float getTileSize() 
    {
            float tileSize = tileScale * 512f;

            int base = (int)zoom;
            float fraction = zoom - base;

            if(fraction > 0f)
            {
                    float offset = 1.0f;
                    if(!(fraction < 0.5)) {
                            fraction /= 2f;
                            offset = 0.5f;
                    }
                    tileSize *= (fraction + offset);
            }

            return tileSize;
    }

    /**
     * Falls back to 512 when no layer is set.
     */
    public int getSourceTileSize() {
        TileLayer layer = map;
        int sourceTileSize = 0;
        if(layer == null) sourceTileSize = 512;
        else sourceTileSize = ((TileLayerData.DefaultLayer) layer).tileSize;
        return sourceTileSize;
    }        
    
    /**
     * True only while a TrackingThread exists and has not been stopped.
     */
    public boolean getIsTracking() {
    	return trackingThread == null || trackingThread.stopped? false : true;
    }
    
    public boolean getTrafficInfoActive() {
    	return trafficInfoActive;
    }

    public ArrayList<TileMapView.Tile> getSlideTiles() {
    	return slideTiles;
    }
    
    /**
     * Both branches choose between the same two static URLs, so httpsMode alone decides. The
     * layer, projection and tile renderer are then switched together, so tileRenderer must already
     * exist when this runs.
     */
    public void updateTileSource() {
        String tileUrl = null;
        if (tileType == 2) {
            tileUrl = httpsMode ? MapPanel.sslTileUrl : MapPanel.tileUrl;
        }
        else {
            tileUrl = httpsMode ? MapPanel.sslTileUrl : MapPanel.tileUrl;
        }
        TileLayerData.setTileUrl(tileUrl);
        TileLayerData.DefaultLayer tileSet = TileLayerData.getLayer();
        map = tileSet;
        projection = tileSet.projection;
        tileRenderer.layer = tileSet;
        tileRenderer.source = projection;
    }
    
    
    public float getRotate(){
    	return rotation;
    }

    @Override
    public float getRotateData(){
    	return rotation;
    }

    public Handler getTrackingHandler(){
    	return trackingHandler;
    }

    public TileLayer getMap() {
        return this.map;
    }

    public int getMapType(){
    	return mapType;
    }
    
    public int getTileType(){
    	return tileType;
    }
    
    public boolean getIsCompass(){
    	return compassMode;
    }

    public GeoPoint getCenterPoint() {
    	return new GeoPoint(centerLon,centerLat);
    }
    
    public GeoPoint getLocationPoint() {
    	return new GeoPoint(locationLon,locationLat);
    }
    
    public GeoPoint getRightBottomPoint() {
    	return screenToGeo(getScreenWidth(), getScreenHeight());
    }
    
    public GeoPoint getLeftTopPoint() {
    	return screenToGeo(0, 0);
    }
    
    /**
     * Redraws the view into activeCanvas, which onLayout backs with captureBitmap, and returns
     * that bitmap; before the first layout both are null and null is returned.
     */
    public Bitmap getCaptureImage() {
 		if(activeCanvas != null) {
 			this.draw(activeCanvas);
 		}
    	
        if(captureBitmap == null){
        	return null;
        }
        return captureBitmap;
    }

    public double getLongitude() {
    	return this.centerLon;
    }
    
    public double getLatitude() {
    	return this.centerLat;
    }

    
    public List<Overlay> getLayers()
    {
            return layers;
    }

    public int getBitmapSize(){
    	return TileMapView.bytesDrawn;
    }

    public MapAnimator getAnimatedDraggingThread()
    {
            return animatedDraggingThread;
    }
    
    public Bitmap getDefaultIcon() {
    	return defaultBitmap;
    }
    
    public Bitmap getClusteringeIcon() {
    	return clusteringBitmap;
    }
    
    public boolean getEnableClustering() {
     	return clusteringEnabled;
    }

    public int getMaximumShownMapZoom()
    {
            return ((TileLayerData.DefaultLayer) map).maxZoom;
    }
    
    public int getMinimumShownMapZoom()
    {
            return ((TileLayerData.DefaultLayer) map).minZoom;
    }

	/**
	 * Unrotated screen row for a latitude: the tile offset from the center row, sign flipped when
	 * the layer's yDirection is 0 or below, times getTileSize, shifted to the pivot row.
	 * atLongitude is not used.
	 */
	public int latToScreenY(double toLatitude, double atLongitude) {
		double screenLatitude = projection.latitudeToY(getZoom(), toLatitude);
		double screenTileY = getYTile();

		if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) screenLatitude = -1 * (screenLatitude - screenTileY);
		else screenLatitude -= screenTileY;
		
		return (int)(screenLatitude * (double)getTileSize() + getCenterPointY()); 
	}

	/**
	 * Rotated counterpart of latToScreenY, taking longitude first. Both tile coordinates are
	 * rounded to four decimals through a Locale.US format, so the decimal point parses on any
	 * device locale, then offset from the center tile, rotated by the cached angle and scaled
	 * around the pivot row.
	 */
	public int latToScreenYAlt(double atLongitude, double atLatitude) {
		int center = getCenterPointY();
		double sx = projection.longitudeToX(getZoom(), atLongitude);
		double sy = projection.latitudeToY(getZoom(), atLatitude);
		float sisX = Float.parseFloat(String.format(Locale.US, "%.4f", sx));
		float sisY = Float.parseFloat(String.format(Locale.US, "%.4f", sy));
		float sisLon = 0;
		float sisLat = 0;
		if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) {
			sisLon = sisX - getXTile();
			sisLat = -1 * (sisY - getYTile());
		}else {
			sisLon = sisX - getXTile();
			sisLat = sisY - getYTile();
		}
		float rotateDlat = sisLat*rotationCos + sisLon*rotationSin;
		int ylocation = (int)(getTileSize()*rotateDlat + center);
		return ylocation;
	}
	
	/**
	 * Computes x = cos·dx − sin·dy, the row matching latToScreenYAlt's y = cos·dy + sin·dx. With
	 * rotation 90 (cos 0, sin 1), a point one tile east (dx 1, dy 0) lands at x = pivot and y =
	 * pivot + tile size.
	 */
	public int lonToScreenX(double toLongitude, double atLatitude) {
		int center = getCenterPointX();
		double sx = projection.longitudeToX(getZoom(), toLongitude);
		double sy = projection.latitudeToY(getZoom(), atLatitude);
		float sisX = Float.parseFloat(String.format(Locale.US, "%.4f", sx));
		float sisY = Float.parseFloat(String.format(Locale.US, "%.4f", sy));
		float sisLon = 0;
		float sisLat = 0;
		if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) {
			sisLon = sisX - getXTile();
			sisLat = -1 * (sisY - getYTile());
		}else {
			sisLon = sisX - getXTile();
			sisLat = sisY - getYTile();
		}
		float rotateDlon = rotationCos*sisLon - rotationSin*sisLat;
		int xlocation = (int)(getTileSize()*rotateDlon + center);
		return xlocation;

	}

	/**
	 * Unrotated x from longitude alone; atLatitude is not used.
	 */
	public int lonToScreenXAlt(double atLatitude, double toLongitude) {
		double sx = projection.longitudeToX(getZoom(), toLongitude);
		return (int)(getCenterPointX() + ((double)getTileSize() * (sx - (double)getXTile()))); 
	}

	/**
	 * Maps a screen rectangle to an axis-aligned box in tile units: each corner, moved by the
	 * offsets, is rotated into tile space by toTileX and toTileY, and the extremes of the four
	 * results plus the shifts become the box. Under rotation the box encloses the turned rectangle
	 * and so can be larger than it.
	 */
	public void computeBounds(Rect rect, float offsetX, float offsetY, float shiftX, float shiftY, RectF bounds) {
		float leftTopX = toTileX(rect.left - offsetX, rect.top - offsetY);
		float leftBottomX = toTileX(rect.left - offsetX, rect.bottom - offsetY);
		float rightTopX = toTileX(rect.right - offsetX, rect.top - offsetY);
		float rightBottomX = toTileX(rect.right - offsetX, rect.bottom - offsetY);
		float leftTopY = toTileY(rect.left - offsetX, rect.top - offsetY);
		float leftBottomY = toTileY(rect.left - offsetX, rect.bottom - offsetY);
		float rightTopY = toTileY(rect.right - offsetX, rect.top - offsetY);
		float rightBottomY = toTileY(rect.right - offsetX, rect.bottom - offsetY);

		float left = Math.min(Math.min(leftTopX, leftBottomX), Math.min(rightTopX, rightBottomX)) + shiftX;
		float right = Math.max(Math.max(leftTopX, leftBottomX), Math.max(rightTopX, rightBottomX)) + shiftX;
		float top, bottom;
		if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) {
			// inverted y axis: the smallest tile offset becomes the bottom edge
			bottom = -Math.min(Math.min(leftTopY, leftBottomY), Math.min(rightTopY, rightBottomY)) + shiftY;
			top = -Math.max(Math.max(leftTopY, leftBottomY), Math.max(rightTopY, rightBottomY)) + shiftY;
		}else {
			top = Math.min(Math.min(leftTopY, leftBottomY), Math.min(rightTopY, rightBottomY)) + shiftY;
			bottom = Math.max(Math.max(leftTopY, leftBottomY), Math.max(rightTopY, rightBottomY)) + shiftY;
		}
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Looks up by id while holding the items collection's monitor, the same lock updateMarker
	 * takes.
	 */
	public MapItem getMarker(String strId){
        synchronized(markerLayer.items) {
    		return markerLayer.items.get(strId);
        }
	}
    
    public void setPathRotate(boolean rotate) {
    	pathLayer.drawMarkers = rotate;
    }
    
    public void setMarkerRotate(boolean rotate) {
    	markerLayer.drawEnabled = rotate;
    }
    
    public void setPOIRotate(boolean rotate) {
    	poiLayer.rotateEnabled = rotate;
    }
    
    /**
     * Animates only when the shortest angular distance exceeds 5 degrees. From 350 to 10 the raw
     * difference is −340; (−340+360)%360 = 20 and |(−340−360)%360| = 340, so the distance is 20
     * and the animator runs. From 350 to 352 the distance is 2 and nothing happens.
     */
    public void setRotate(float degrees) {
        float difference = degrees - rotation;
        difference = Math.min(Math.abs((difference + 360) % 360), Math.abs((difference - 360) % 360));

        if (difference > 5){
            MapAnimator dragger = animatedDraggingThread;
            if(dragger != null) {
                dragger.rotationTarget = degrees;
                // A rotate thread is started only when the dragger has none running. Otherwise the
                // running one picks up the new rotationTarget.
                if(dragger.thread == null) {
                    dragger.stopRequested = true;
                    dragger.phase = -1;
                    new Thread(dragger, "Animatable rotate").start();
                }
            }
        }
    }
    
    /**
     * Angle between two headings across the 0/360 seam; past 180 it wraps and adds 1. Example: 10
     * and 350 give raw 340, then 1 + 10 + (360 − 350) = 21.
     */
    public final float angleDifference(float angleA, float angleB)
    {
            float variation = Math.abs(angleB - angleA);

            if(variation > 180f)
            {
                    if(angleB > angleA) variation = 1 + angleA + (360 - angleB);
                    else variation = 1 + angleB + (360 - angleA);
            }

            return variation;
    }
    

    
    /**
     * Turning on registers for accelerometer and magnetic field at UI rate, but only when both
     * sensors exist, and records the orientation. Turning off unregisters each sensor that exists
     * and animates back to rotation 0.
     */
    public void setCompassMode(boolean enabled) {
    	compassMode = enabled;
    	    	
    	if(compassMode){
    		
    		// Accelerometer, Magenetic Sensor
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if(accelerometer != null && magneticSensor != null){
    	        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    	        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI );
    		}
            screenOrientation = getResources().getConfiguration().orientation;
    	}else{
    		
    		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if(accelerometer != null){
         	   sensorManager.unregisterListener(this, accelerometer);
            }
            
            if(magneticSensor != null){
         	   sensorManager.unregisterListener(this, magneticSensor);
            }
            
            setRotate(0);
    	}

    }
    

    /**
     * Stores the zoom and a request area three viewports wide and tall around the view, then
     * requests data. Example: left 127.0, right 127.1, top 37.6, bottom 37.5 give min (126.9,
     * 37.7) and max (127.2, 37.4). Turning off clears area and zoom; styles already in
     * trafficLineLayer stay.
     */
    public void setTrafficInfoActive(boolean active){
    	trafficInfoActive = active;
    	if(trafficInfoActive) {
            trafficZoom = zoom;
            GeoPoint leftTop = getLeftTopPoint();
            GeoPoint rightTop = getRightBottomPoint();
            trafficBoundsMin = new GeoPoint(leftTop.longitude - rightTop.longitude + leftTop.longitude, leftTop.latitude - (rightTop.latitude - leftTop.latitude));
            trafficBoundsMax = new GeoPoint(rightTop.longitude - (leftTop.longitude - rightTop.longitude), rightTop.latitude - leftTop.latitude + rightTop.latitude);

            requestTraffic();
    	} else {
            trafficZoom = 0;
            trafficBoundsMin = null;
            trafficBoundsMax = null;

    	}
    }

	/**
	 * Replaces the entry under item.id under the items lock and schedules a redraw; a null item is
	 * ignored and any exception is discarded.
	 */
	public void updateMarker(MapItem item)
	{
		if(item != null)
		{
			try {
                synchronized (markerLayer.items){
                	markerLayer.items.remove(item.id);
    				markerLayer.items.put(item.id, item);
	    			postInvalidate();
				}
			}
			catch(Exception e) { }
		}
	}

	public void setOnLongClickListenerCallback(LongClickListener listener) {
       this.longClickListener = listener;
	}
	
	public void setOnClickListenerCallBack(ClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setOnCalloutRightButtonClickListener(CalloutRightButtonListener listener) {
		this.calloutRightButtonListener = listener;
	}
	
	public void setOnEnableScrollWithZoomLevelListener(ZoomEnableListener listener) {
		this.enableZoomListener = listener;
	}
	
	public void setOnDisableScrollWithZoomLevelListener(ZoomDisableListener listener) {
		this.disableZoomListener = listener;
	}

	public void setOnClickReverseLabelListener(ReverseLabelClickListener listener) {
		this.reverseLabelListener = listener;
	}
	
	public void setOnMarkerClickEvent(MarkerClickListener markerClick) {
    	this.markerClickListener = markerClick;
    }

	public void setOnApiKeyListener(ApiKeyListener listener) {
		this.apiKeyListener = listener;
	}
	
	public void setIcon(Bitmap bitmap) {
		compassMarker.markerBitmap = bitmap;
	}
	
	public void setSightImage(Bitmap bitmap) {
		compassMarker.headingBitmap = bitmap;
	}
	
	public void setTrackingDotImage(Bitmap bitmap) {
		compassMarker.trackingDotBitmap = bitmap;
	}
	
	public void setDefaultIcon(Bitmap bitmap) {
		defaultBitmap = bitmap;
	}
	
	public void setClusteringIcon(Bitmap bitmap) {
		clusteringBitmap = bitmap;
	}
	
	public void setIconVisibility(boolean iconVisibility) {
		compassMarker.showMarker = iconVisibility;
		postInvalidate();
	}
	
	public void setSightVisible(boolean sight) {
		compassMarker.showHeading = sight;
		postInvalidate();
	}
	
	public void setEnableClustering(boolean enabled) {
		this.clusteringEnabled = enabled;
	}
	
	public void setMapType(int mapType){
		this.mapType = mapType;
	}
	
	public void setLanguage(int language){
		  
	}

	public void setTMapBackgroundColor(int color) {
		TileMapView renderTiles = tileRenderer;
		renderTiles.useSimpleGrid = false;
		renderTiles.fillPaint.setColor(color);
	}

	/**
	 * Runs only while the static WebMercator.authorized flag is false: the key goes into a static
	 * field shared by all panels and ApiKeyThread checks it. The callback uses postInvalidate,
	 * which may be called from a thread other than the UI thread.
	 */
	public void setSKTMapApiKey(String sktAppKey) {
		if(!WebMercator.authorized){
			WebMercator.appKey = sktAppKey;
			
			ApiClient.StringCallback callback = new ApiClient.StringCallback() {
				
				@Override
				public void onResponse(String message) {
					if(message.equals("OK")){
						if(apiKeyListener != null)apiKeyListener.onApiKeySuccess();
						postInvalidate();
					}else{
						if(apiKeyListener != null)apiKeyListener.onApiKeyError(message);
					}					
				}
			};
			ApiKeyThread keyThread = new ApiKeyThread(callback);
			keyThread.start();
		}
	}
	
	public void setTMapLogoPosition(LogoPosition position) {			 	
		logoPosition = (position != null) ? position : LogoPosition.POSITION_BOTTOMRIGHT ;
		postInvalidate();
	}

	/**
	 * Forces tileType to 2, refreshes the disk cache index, trims the cache and reloads the tile
	 * source before redrawing. On API 28 and later a warning is logged when plain HTTP is chosen,
	 * because the platform blocks cleartext traffic by default there.
	 */
	public void setHttpsMode(boolean enabled) {
		this.httpsMode = enabled;
		if(Build.VERSION.SDK_INT >= 28 && !enabled){
			Log.w("MapSdk", "Android API 28 이상 단말기에서 Http 통신을 사용하면 지도가 표출되지 않을 수 있습니다.");
		}
		tileType = 2;
		tileManager.refreshDiskIndex();
		tileManager.trimCache();
		updateTileSource();
		postInvalidate();
	}

	/**
	 * Both branches test the same condition, so a new type is applied only while the current
	 * tileType is not 2; once it is 2, calls here change nothing.
	 */
	public void setTileType(int tileType) {
		boolean valid = true;
		if(tileType == 2){
			valid = (this.tileType != 2);
		}else{
			valid = (this.tileType != 2);
		}
		if(valid){
			this.tileType = tileType;
			tileManager.refreshDiskIndex();
			tileManager.trimCache();
			updateTileSource();
			postInvalidate();
		}
	}
	
	public void setMapPosition(int mapPosition){
		this.mapPosition = mapPosition;

	}

	/**
	 * Stores the inverse: passing true clears userZoomEnabled and lets gestures move and zoom the
	 * map.
	 */
	public void setUserScrollZoomEnable(boolean enable)
	{
        userZoomEnabled = !enable;
	}
    
    /**
     * Clamps to the layer's zoom range. With an animator present the zoom animates from the
     * current fractional value; otherwise it jumps and redraws. overlayMode 0 goes to the renderer
     * with the next frames.
     */
    public void setZoomLevel(int zoomLevel)
    {
    	if(zoomLevel > getMaximumShownMapZoom()){
    		zoomLevel = getMaximumShownMapZoom();
    	}else if(zoomLevel < getMinimumShownMapZoom()){
    		zoomLevel = getMinimumShownMapZoom();
    	}

    	overlayMode = 0;
    	if(animatedDraggingThread != null){
    		getAnimatedDraggingThread().animateZoom(zoom, zoomLevel);
    	}else{
    		zoom = zoomLevel;
    		postInvalidate();
    	}
    }

    /**
     * Values outside the layer range are ignored, not clamped. When the new zoom is below
     * baseZoom, the center is re-clamped at the new rounded level. The limit argument is not read.
     */
    public void setZoomInternal(float zoom, boolean limit) {
		if(zoom <= getMaximumShownMapZoom() && zoom >= getMinimumShownMapZoom()){
			this.zoom = zoom;
			if(baseZoom > zoom){
		        centerLon = WebMercator.clampLongitude(getZoom(), centerLon);
		        centerLat = WebMercator.clampLatitude(getZoom(), centerLat);
			}
			postInvalidate();
		}
    }

    /**
     * Stops a running animation before the jump but does not redraw, so the caller must
     * invalidate.
     */
    public void setZoom(float zoom)
    {
        if(zoom <= getMaximumShownMapZoom() && zoom >= getMinimumShownMapZoom()){
        	if(animatedDraggingThread != null) animatedDraggingThread.stopRequested = true;

            this.zoom = zoom;
        }
    }
    
    /**
     * Clamped at the current rounded zoom so the center stays inside the projection's valid range.
     */
    public void setCenterPoint(double longitude, double latitude) {

        centerLon = WebMercator.clampLongitude(getZoom(), longitude);
        centerLat = WebMercator.clampLatitude(getZoom(), latitude);
        postInvalidate();
    }
    
    /**
     * Pinch handler: the new zoom is baseZoom plus 0.6 × log2(scale), where scale is finger
     * distance over the distance at pinch start. Doubling from baseZoom 15 gives 15.6, halving
     * gives 14.4. Changes under 0.02 are skipped, and out-of-range targets are pinned to the
     * nearer limit.
     */
    public void zoomBy(float distance, float factor)
    {
            pinchActive = true;

            if(!userZoomEnabled)
            {
                    float zoomLevel = (float)(Math.log(factor) / Math.log(2.0) * 0.6);
                    zoomLevel = baseZoom + zoomLevel;
                    if(Math.abs(zoomLevel - zoom) > 0.02)
                    {
                    	if(zoomLevel <= getMaximumShownMapZoom() && zoomLevel >= getMinimumShownMapZoom()) setZoomInternal(zoomLevel, false);
                    	else setZoomInternal((zoomLevel > getMaximumShownMapZoom() ? getMaximumShownMapZoom() : getMinimumShownMapZoom()), false);
                    }
            }
    }

    public void setBufferStep(int step) {
            TileMapView.renderMode = step;
    }
    

    /**
     * Sets rotation directly and refreshes the cached cosine and sine in the same call, because
     * every conversion reads the cached pair rather than the angle.
     */
    public void applyRotation(float degrees)
    {
            rotation = degrees;
            double radians = (float)Math.toRadians(degrees);
            rotationCos = (float)Math.cos(radians);
            rotationSin = (float)Math.sin(radians);
            postInvalidate();
    }

    /**
     * Moves the center by a screen-pixel offset: the offset is rotated into tile units, added to
     * the center tile (subtracted for y on inverted layers), projected back to latitude and
     * longitude and clamped. drawLock keeps onDraw from snapshotting a half-updated center.
     */
    public void moveCenter(float translateX, float translateY)
    {
            synchronized(drawLock)
            {
            	double latitude, longitude;
            	float tileOffsetY = toTileY(translateX, translateY);
            	float tileOffsetX = toTileX(translateX, translateY);
            	if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) {
            		latitude = projection.mercatorYToLatitude(getZoom(), getYTile() - tileOffsetY);
            		longitude = projection.xToLongitude(getZoom(), getXTile() + tileOffsetX);
            	}else {
            		latitude = projection.mercatorYToLatitude(getZoom(), getYTile() + tileOffsetY);
            		longitude = projection.xToLongitude(getZoom(), getXTile() + tileOffsetX);            		
            	}

                centerLon = WebMercator.clampLongitude(getZoom(), longitude);
                centerLat = WebMercator.clampLatitude(getZoom(), latitude);
                postInvalidate();
            }
    }

    /**
     * Passing from − to moves the center against the finger, so the content follows it. Active
     * tracking stops so it does not pull the map back during the drag.
     */
    public void onScrollDelta(float fromX, float fromY, float toX, float toY, boolean fromUser) {
        moveCenter(fromX - toX, fromY - toY);
        TrackingThread tracking = trackingThread;
        if(tracking != null && !tracking.stopped) {
            trackingThread.stopTracking();
        }
    }

    /**
     * Inserts after every layer whose ordinal is less than or equal to the new one. Example:
     * ordinals 5, 6, 7 and a new 6 give index 2, after the existing 6. Each listed layer must have
     * its ordinal in layerZOrder, since the loop unboxes it.
     */
    public void addLayer(Overlay overlay, float ordinal) {
    	int atIndex = 0;
    	while(atIndex < layers.size() && layerZOrder.get(layers.get(atIndex)) <= ordinal) atIndex++;
    	
    	overlay.attach(this);
    	layers.add(atIndex, overlay);
    	layerZOrder.put(overlay, ordinal);
    }


	public void setSlideMode(boolean mode){
        slideMode = mode;
        if(slideMode) postInvalidate();
        else slideTiles.clear();
	}
	
    private void setArTile(TileMapView.Tile gTile){
    	if(slideTiles.size() > -1) slideTiles.remove(0);
    	slideTiles.add(gTile);
    }
    
    /**
     * Any exception, including missing bounds, ends the request silently. When the key is not
     * authorized a warning is logged and the thrown exception lands in the catch below, so no
     * thread starts. Received styles go into trafficLineLayer keyed by list index, each put under
     * the styles lock.
     */
    public final void requestTraffic() {
    	ApiClient api = new ApiClient();
    	
    	try{
    		double maxLon = trafficBoundsMax.longitude;
    		double minLat = trafficBoundsMin.latitude;
    		double minLon = trafficBoundsMin.longitude;
    		double maxLat = trafficBoundsMax.latitude;
    			
    		float zoomLevel = trafficZoom;

    		ApiClient.TrafficCallback trafficCallback = new ApiClient.TrafficCallback() {

				@Override
				public void onTrafficReceived(ArrayList<PathStyle> list) {
					if(list.size() > 0){
	            		for (int i = 0; i < list.size(); i++) {
	            			String key = StringUtil.appendInt("_traffic_", i);

	            			PathStyle path = list.get(i);
	            			
	        				synchronized (trafficLineLayer.styles) {
	        					trafficLineLayer.styles.put(key, path);
	        					MapPanel.this.postInvalidate();
	        				}
						}
	            	}
				}
    			
            };
            if(!WebMercator.authorized) {
            	Log.w("MapSdk","AppKey 가 올바르지 않거나 AppKey 인증결과가 오기 전에 호출되었습니다.");
            	throw new NullPointerException();
            }
    		TrafficRequestThread trafficRequester = new TrafficRequestThread(api, maxLon, minLat, minLon, maxLat, zoomLevel, trafficCallback);
            trafficRequester.start();
    	} catch(Exception e){
    		
    	}    	
    }

	/**
	 * Enabling lazily creates the TrackingThread, stops its current run, clears stopped and starts
	 * a thread only when it has none. Disabling creates one if needed only to call stopTracking.
	 */
	public void setTrackingMode(boolean mode){
        if(mode){
        	if(trackingThread == null) {
                trackingThread = new TrackingThread(this);
        	}
        	TrackingThread tracking = trackingThread;
        	tracking.stopTracking();
            tracking.stopped = false;
            if(tracking.thread == null) {
                new Thread(tracking).start();
            }
        }else{
        	if(trackingThread == null) {
                trackingThread = new TrackingThread(this);
        	}
            trackingThread.stopTracking();
        }
	}
	
	/**
	 * A running fling is cancelled first. Step 0 turns fling animation off; steps 1, 2 and 3 turn
	 * it on with divisor 10, 8, 5 and duration 30, 40, 50. Other values keep the current settings
	 * apart from the cancellation.
	 */
	public void setScrollAnimation(int step){
		if(scrollThread != null && scrollThread.isAlive()) {
    		animationCancelled = true;
    		scrollThread.interrupt();
    	}
		
		switch(step){
		case 0 : {
			scrollAnimationActive = false;
			break;
		
		}case 1 : {
			flingDivisor = 10;
			flingDuration = 30;
			scrollAnimationActive = true;
			break;
		
		}case 2 : {
			flingDivisor = 8;
			flingDuration = 40;
			scrollAnimationActive = true;
			break;
		
		}case 3 : {
			flingDivisor = 5;
			flingDuration = 50;
			scrollAnimationActive = true;
			break;
		
		}default : {
			
			break;
		
		}}
	}
	
    /**
     * Rotates a screen offset into map axes and converts it to tiles; toTileY is the matching row
     * of the same rotation. With rotation 0 and tile size 512, 256 pixels right is 0.5 tiles.
     */
    public float toTileX(float translateX, float translateY) {
        float result = translateX * rotationCos + translateY * rotationSin;
        result /= getTileSize();

        return result;
    }

    public float toTileY(float translateX, float translateY) {
        float result = translateY * rotationCos - translateX * rotationSin;
        result /= getTileSize();

        return result;
    }

    /**
     * 화면상의 스크린 좌표값을 지도 좌표값으로 반환한다.(역변환)
     *
     * @param x
     * @param y
     * @return 위도,경도   지도좌표값 반환
     */
    public GeoPoint screenToGeo(float x, float y)
    {
        // Same path as moveCenter, but measured from the pivot instead of applied to the center;
        // getLeftTopPoint and getRightBottomPoint call it with the screen corners.
        float xdif = x - getCenterPointX();
        float ydif = y - getCenterPointY();

        double latitude, longitude;
        
        float tileOffsetY = toTileY(xdif, ydif);
        float tileOffsetX = toTileX(xdif, ydif);

    	if(this.map != null && ((TileLayerData.DefaultLayer) this.map).yDirection <= 0) {
    		latitude = projection.mercatorYToLatitude(getZoom(), getYTile() - tileOffsetY);
    		longitude = projection.xToLongitude(getZoom(), getXTile() + tileOffsetX);
    	}else {
    		latitude = projection.mercatorYToLatitude(getZoom(), getYTile() + tileOffsetY);
    		longitude = projection.xToLongitude(getZoom(), getXTile() + tileOffsetX);            		
    	}
        
    	return new GeoPoint(longitude, latitude);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Heading from the latest accelerometer and magnetometer readings: the rotation matrix gives
	 * azimuth in radians, converted to 0–360 degrees, plus 90 in landscape. result[0] stays -1
	 * until both readings exist, and the check below skips such events.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(compassMode){
			int sensorType = event.sensor.getType();
			float[] values = event.values;

        	float[] rotate = new float[9];
        	float[] result = {-1, -1, -1};
        	if(sensorType == Sensor.TYPE_ACCELEROMETER) {
	    		gravity = values.clone();
	    	} else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
	    		magnetic = values.clone();
	    	}

	    	if(gravity != null && magnetic != null) {
	    		SensorManager.getRotationMatrix(rotate, null, gravity, magnetic);
	    		SensorManager.getOrientation(rotate, result);
	    		result[0] = (float)Math.toDegrees(result[0]);
	    		if(result[0] < 0) result[0] += 360;
	    		
	    		screenOrientation = getResources().getConfiguration().orientation;
	    		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) result[0] += 90;
	    	}

	    	if(result[0] != -1){
	    		// The map rotates opposite to the heading once the change passes
	    		// rotationThreshold. On accelerometer events gravity is a fresh clone, so
	    		// lastGravity still names the previous array; on magnetic events both name one
	    		// array and move is false. Without movement a 15-degree change raises the
	    		// threshold to 16; movement resets it to 10.
	    		if(angleDifference(lastHeading, result[0]) > rotationThreshold){
	    			setRotate(-1 * result[0]);	    			
	    			boolean move = (gravity != null && lastGravity != null && (Math.abs(gravity[0] - lastGravity[0]) > 0 || Math.abs(gravity[1] - lastGravity[1]) > 0 || Math.abs(gravity[2] - lastGravity[2]) > 0));
	    			if(move) rotationThreshold = 10;
	    			else {
		    			float angleChange = angleDifference(lastHeading, result[0]);
	    				if(angleChange < 20 && angleChange > rotationThreshold) rotationThreshold = (int)angleChange + 1;
	    			}
	    			
	    			lastHeading = result[0];
	    		}

	    		lastGravity = gravity;
	    	}
		}
	}
	
	public MapPanel(Context context) {		
		super(context);
 		setInitMap(context);
	}
    
    private void setInitMap(final Context ct)  {
        appContext = ct;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        new ScreenStateReceiver(this);
        getHolder().addCallback(this);
        setFocusable(true);
        // API 28 and later default to the secure tile URL.
        if(Build.VERSION.SDK_INT >= 28) {
        	httpsMode = true;
        }
        // Each call reads the asset anew, and every new panel overwrites these static URLs.
        MapPanel.tileUrl = loadConfig(ct).getProperty("tileUrl");
        MapPanel.sslTileUrl = loadConfig(ct).getProperty("sslTileUrl");

        Display display = null;
        // display is set here only because displayMetrics starts null in every new instance;
        // display.getSize below relies on it.
        if(displayMetrics == null) {
        	displayMetrics = new DisplayMetrics();
        	display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	display.getMetrics(displayMetrics);
        }

        this.tileScale = 1.0f;
        // Example: density 3.0 gives scaleDensity 1.5; density 2.0 or less gives 1.0.
        this.scaleDensity = displayMetrics.density / 2.0f;
        if(scaleDensity < 1.0f) this.scaleDensity = 1.0f;

        // tileScale is xdpi / 256 rounded down to a half step: 480 dpi gives 1.875, so 1.5; 400
        // gives 1.5625, so 1.5; 300 gives 1.17, so 1.0; anything below 256 gives 1.0.
        float dpi = displayMetrics.xdpi / 256.0f;
        if(dpi >= 1.0f) {
        	float base = (int)dpi;
        	this.tileScale = ((dpi - base) >= 0.5)?base+0.5f:base;
        } else this.tileScale = 1.0f;

        if(this.tileScale < 1.0f)this.tileScale = 1.0f;

        // One-time setup per process, guarded by a static flag: the tile URL, REST URL and API
        // base URL are taken from the first panel created.
        if(!WebMercator.configLoaded) {
        	WebMercator.configLoaded = true;
        	Properties properties = loadConfig(ct);
        	String configTileUrl = properties.getProperty("tileUrl");
        	String restUrl = properties.getProperty("restUrl");
        	properties.getProperty("version");
        	TileLayerData.setTileUrl(configTileUrl);
        	ApiClient.restUrl = restUrl;
        	ApiClient.apiBaseUrl = StringUtil.concat(new StringBuilder(), ApiClient.restUrl, "/tmapv20/");
        }

        // Cache and renderer share one loader; the renderer must exist before updateTileSource,
        // which writes into it.
        tileExecutor = new TileLoader();
        tileManager = new TileCache(appContext, appContext.getPackageName(), tileExecutor);
        tileRenderer = new TileMapView(appContext, this, tileExecutor, tileManager);

        this.setClickable(true);
        this.setLongClickable(true);
        this.setFocusable(true);

        // The animator is given this panel twice, in its constructor and as its source; setRotate,
        // setZoomLevel and onDoubleTap drive it.
        animatedDraggingThread = new MapAnimator(this);
        animatedDraggingThread.source = this;

        gestureDetector = new GestureDetector(getContext(), this);
        scaleDetector = new MultiTouchHelper(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
		
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // baseZoom starts at the initial zoom for setZoomInternal's comparison. updateTileSource
        // must run before computeZoomLimits below, which casts map.
        baseZoom = zoom;
        updateTileSource();
         
        // View에서 onDraw 호출을 허용하게 한다.
        setWillNotDraw(false); 
        // Defaults: fling animation off, renderer buffer mode 3.
        setScrollAnimation(0);
        setBufferStep(3); 
        Log.d("mapcore","isScrollAnimationActive : "+scrollAnimationActive);
        Log.d("mapcore","BufferStep : "+TileMapView.renderMode);  
        
        String strDeviceName = Build.MODEL;
        Log.d("mapcore","Build.MODEL : "+strDeviceName);
        int ver = Build.VERSION.SDK_INT;
        Log.d("mapcore","Build.VERSION.SDK_INT : "+ver);
        // Hardware layers are allowed only on API 27 and later and when the model name contains
        // neither listed substring. The view still starts in software mode; onTouchEvent and
        // drawOverlays switch modes later.
        if(ver >= 27 && strDeviceName.indexOf("LM-G7") <= -1 && strDeviceName.indexOf("Pixel") <= -1){
        	hardwareLayerSafe = true;
        }else{
        	hardwareLayerSafe = false;
        }        

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        
        Point size = new Point();
        display.getSize(size);

        computeZoomLimits(size.x, size.y);

        // Ordinals 5 to 11 fix the draw order, from the location marker at the bottom to POI
        // markers on top.
        addLayer(compassMarker = new LocationOverlay(appContext), 5f);
        addLayer(this.sightMarker = new SightMarker(), 6f);
        addLayer(this.trafficLayer = new PolygonOverlay(), 7f);
        addLayer(trafficLineLayer = new PathOverlay(), 8f);
        addLayer(this.pathLayer = new RouteOverlay(appContext), 9f);
        addLayer(markerLayer = new InfoBoxOverlay(appContext), 10f);
        addLayer(poiLayer = new MarkerOverlay(), 11f);

        
        sensorManager = (SensorManager)ct.getSystemService(Context.SENSOR_SERVICE);
        
        // the hosting context may implement any of the listeners
        try{
        	// Each cast throws ClassCastException when the context lacks that interface, leaving
        	// that listener null; the setters can replace them later. MarkerClickListener is not
        	// picked up this way.
        	longClickListener = (LongClickListener) ct;
        }catch(Exception e){
        }
        try{
        	clickListener = (ClickListener) ct;
        }catch(Exception e){
        }
        try{
        	calloutRightButtonListener = (CalloutRightButtonListener) ct;
        }catch(Exception e){
        }
        try{
        	enableZoomListener = (ZoomEnableListener) ct;
        }catch(Exception e){
        }
        try{
        	disableZoomListener = (ZoomDisableListener) ct;
        }catch(Exception e){
        }
        try{
        	reverseLabelListener = (ReverseLabelClickListener) ct;
        }catch(Exception e){
        }
        try{
        	apiKeyListener = (ApiKeyListener) ct;
        }catch(Exception e){
        }
    }
    
    /**
     * Raises the layer's minZoom while fewer tiles than the view needs fit the level. Example:
     * tileScale 1 and 1080×1920 give 2×3 tiles; numTiles starts at 2, one pass sets i = 4,
     * numTiles 4 and minZoom 4, then the loop ends. If two tiles per side suffice, minZoom is left
     * unchanged.
     */
    public final void computeZoomLimits(int width, int height) {
        int tileSize = (int)(512 * tileScale);
        int xtiles = width / tileSize;
        int ytiles = height / tileSize;
        int numTiles = (int)Math.pow( 2, 1);
        int i = 3;
        while(numTiles < xtiles || numTiles < ytiles) {
            i++;
            numTiles = (int)Math.pow( 2, i-2);
            ((TileLayerData.DefaultLayer) map).minZoom = i;
        }
    }

    @Override
    public void onLayout( boolean changed, int l, int t, int r, int b )
    {
            // r and b become the view's width and height, also for a view offset in its parent
            r -= l;
            b -= t;
            if(changed) {

                // Runs once per view: the GL client version must be set before setRenderer, and
                // GLSurfaceView accepts setRenderer only once. Bundled bitmaps are loaded here,
                // after scaleDensity is known, and zoom limits are recomputed for the real size.
                if(!glInitialized){
                	glInitialized = true;
                	setEGLContextClientVersion(2);
                	setRenderer(renderer = new MapRenderer());
                	setRenderMode(RENDERMODE_WHEN_DIRTY);

                	emptyBitmap = (loadBitmap("empty.png",true));
                	logoBitmap = loadBitmap("poweredby.png",true);
                	clusteringBitmap = loadBitmap("clustering.png",true);
                	defaultBitmap = loadBitmap("point.png",true);

                	computeZoomLimits(r, b);

                	postInvalidate();
                }

                if(r > 0 && b > 0)
                {
                        // Each orientation keeps its own offscreen RGB_565 bitmap; on a size
                        // change the previous bitmap is scaled to the new size instead of being
                        // drawn afresh. activeCanvas and captureBitmap then point at the current
                        // orientation's pair for getCaptureImage.
                        if(r < b)
                        {
                                // portrait
                                if(portraitWidth != r || portraitHeight != b)
                                {
                                        if(portraitBitmap != null){
                                        	portraitBitmap = Bitmap.createScaledBitmap(portraitBitmap, r, b, true);	
                                        }else{
                                        	portraitBitmap = Bitmap.createBitmap(r, b, Bitmap.Config.RGB_565);
                                        }

                                        portraitCanvas = new Canvas(portraitBitmap);
                                }

                                if(portraitBitmap != null)
                                {
                                	portraitCanvas.save();
                                    activeCanvas = portraitCanvas;
                        			captureBitmap = (portraitBitmap);
                                }

                                portraitWidth = r;
                    			portraitHeight = b;
                        }
                        else
                        {
                                // landscape
                                if(landscapeWidth != r || landscapeHeight != b) 
                                {                                         
                                        if(landscapeBitmap != null){
                                        	landscapeBitmap = Bitmap.createScaledBitmap(landscapeBitmap, r, b, true);
                                        }else{
                                        	landscapeBitmap = Bitmap.createBitmap(r, b, Bitmap.Config.RGB_565);
                                        }
                                        landscapeCanvas = new Canvas(landscapeBitmap);
                                }

                                if(landscapeBitmap != null)
                                {
                                	landscapeCanvas.save();
                                    activeCanvas = landscapeCanvas;
                                	captureBitmap = (landscapeBitmap);
                                }
                                
                                landscapeWidth = r; 
                    			landscapeHeight = b; 
                        }
                        
                        postInvalidate();
                }
            }
    }

    /**
     * Decodes an asset and, when asked, scales it by scaleDensity: 40×40 at 1.5 becomes 60×60.
     * Decode errors are swallowed and leave result null.
     */
    public Bitmap loadBitmap(String bitmapName, boolean scaleMarker) {
    	Bitmap result = null;

    	AssetManager assetManager = this.getResources().getAssets();
		try (InputStream in = assetManager.open(bitmapName, AssetManager.ACCESS_BUFFER)) {
			result = BitmapFactory.decodeStream(in);
		} catch (Exception e) {

		}
        
        if(scaleMarker) result = Bitmap.createScaledBitmap(result , (int)(result.getWidth()*scaleDensity), (int)(result.getHeight()*scaleDensity), true);

        return result;
	}

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
    }

    // 더블 터치 이벤트
    @Override
    public boolean onDoubleTap(MotionEvent e) {
            // Animates from the current center to the tapped point and one rounded zoom level up,
            // unless gestures are blocked or the level has reached maxZoom.
            if(userZoomEnabled) return false;
            if(getZoomLevel() < ((TileLayerData.DefaultLayer) map).maxZoom) {
            	GeoPoint geoPoint = screenToGeo(e.getX(), e.getY());
            	getAnimatedDraggingThread().animateTo(getLatitude(), getLongitude(), geoPoint.latitude, geoPoint.longitude, getZoom(), getZoom() + 1, (int)getTileSize(), getRotateData(), true);
            }
            return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
            return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	
        // A tap ending a multi-touch sequence skips the reverse-label lookup. Without
        // authorization the listener receives null at once instead of starting a request.
        if(touchState != 3){
        	if(reverseLabelListener != null){
       			GeoPoint point = screenToGeo(e.getX(), e.getY());
               	int zoomLevel = getZoomLevel();
               	class ReverseLabelCallback implements ApiClient.LabelCallback
               	{
    				@Override
    				public void onLabelReceived(LabelInfo labelPoint) {
    					reverseLabelListener.onReverseLabelClick(labelPoint);
    				}
     			};

     			ReverseLabelCallback callback = new ReverseLabelCallback();
     			if(WebMercator.authorized){
	     			ReverseLabelThread labelThread = new ReverseLabelThread(zoomLevel, point, callback);
	     			labelThread.start();
 	   			}else{
 	   				Log.w("MapSdk","AppKey 가 올바르지 않거나 AppKey 인증결과가 오기 전에 호출되었습니다.");
 	   				reverseLabelListener.onReverseLabelClick(null);
 	   			}
        	}
        }
        
        // A tap right after a pinch is deferred: tapPending hands it to onSingleTapConfirmed.
        // Otherwise markerLayer handles the tap now and true is returned.
        if(pinchActive){
        	pinchActive = false;
        	tapPending = true;
        }else{
        	if(!pinchActive){
        		tapPending = false;

        		PointF mapPoint = new PointF(e.getX(), e.getY());
        		markerLayer.onTap(mapPoint);

        		int x = (int)e.getX();
        		int y = (int)e.getY();

        		synchronized (markerMap) { 
        			ArrayList<String> keyList = new ArrayList<String>(markerMap.keySet());
        			for(int i=keyList.size()-1;i>-1;i--) {
        				boolean isShown = ((MarkerItem) markerMap.get(keyList.get(i))).shown;
        			}
        			for(int i=keyList.size()-1;i>-1;i--) {
        			    MarkerItem markerItem = (MarkerItem) markerMap.get(keyList.get(i));
        			}
        			return true;
    			}
        	}
        	return false;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are previous minus current position, so passing e2 plus the
        // distance as the start makes moveCenter receive exactly that distance. Only
        // single-pointer drags begun with ACTION_DOWN move the map.
        if(!scaleDetector.pointerActive) {
            if(touchState == 1 && !userZoomEnabled) onScrollDelta(e2.getX() + distanceX, e2.getY() + distanceY, e2.getX(), e2.getY(), true);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    	PointF mapPoint = new PointF(e.getX(), e.getY());
    	GeoPoint geoPoint = screenToGeo(mapPoint.x, mapPoint.y);
    	if(longClickListener != null && !scaleDetector.pointerActive) {
            longClickListener.onLongClick(this.markerLayer.getItemsAt(mapPoint), this.poiLayer.getItemsAt(mapPoint), geoPoint);
    	}
    }
    
    // 부드러운 스크롤링
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	if(scrollAnimationActive) {
    		// The whole gesture span divided by flingDivisor gives the per-step move. Steps grow
    		// with speed: 25000 px/s doubles them because the factor is truncated, and below 10000
    		// the base count holds. Only one-finger flings of at least 2000 px/s on an axis
    		// animate.
    		float distanceX = (e1.getX() - e2.getX()) / flingDivisor;
    		float distanceY = (e1.getY() - e2.getY()) / flingDivisor;

    		float absVX = Math.abs(velocityX);
    		float absVY = Math.abs(velocityY);
    		float v_velocity = Math.max(absVX, absVY);

    		int steps = flingDuration;
    		if(v_velocity > 10000) {
    			steps *= (int)(v_velocity / 10000f);
    		}

    		if(!multiTouch && (absVX >= 2000 || absVY >= 2000)) {
    			if(scrollThread != null && scrollThread.isAlive()) {
    				animationCancelled = true;
    				scrollThread.interrupt();
    			}

    			// Signs follow the last drag delta. Speed is whichever has the larger magnitude:
    			// that delta divided by flingDivisor/2, an integer division (5/2 = 2), or the span
    			// step.
    			if(dragDeltaX > 0 && distanceX < 0 || dragDeltaX < 0 && distanceX > 0)distanceX = (float) (distanceX * -1.0);
    			if(dragDeltaY > 0 && distanceY < 0 || dragDeltaY < 0 && distanceY > 0)distanceY = (float) (distanceY * -1.0);

    			final float speedX = (Math.abs(dragDeltaX / (flingDivisor/2)) > Math.abs(distanceX))?(dragDeltaX / (flingDivisor/2)):distanceX;
    			final float speedY = (Math.abs(dragDeltaY / (flingDivisor/2)) > Math.abs(distanceY))?(dragDeltaY / (flingDivisor/2)):distanceY;
    			final int flingSteps = steps;

    			Runnable scrollAnimationRunnable = new Runnable() { 

					@Override
					public void run() {
						// Each step moves at full speed while speedRate is at least 0.7, then
						// proportionally less; with 60 steps the first 19 run at full speed. The
						// sleep targets 10ms minus the time spent, plus up to 10ms more as the
						// animation nears its end.
						int flingIndex = 1;

						while(!animationCancelled && scrollThread == Thread.currentThread() && (flingIndex <= flingSteps)) {
							long delayStart = System.currentTimeMillis();

							float speedRate = (float)(flingSteps - (flingIndex-1)) / (float)flingSteps;
							if(speedRate < 0.7) {
								moveCenter(speedX * speedRate, speedY * speedRate);
							} else {
								moveCenter(speedX, speedY);
							}

							long rate = 10 - (System.currentTimeMillis() - delayStart);
							try {

								rate += (10 * ((float)flingIndex/(float)flingSteps));
								if(rate >= 0) Thread.sleep(rate);

							} catch (InterruptedException e) {}; 

							flingIndex++;
						}

						// Only a fling that ran to its last step clears flinging and, 400ms or
						// more after the last release, sends the disable notification; a cancelled
						// one returns without touching either.
						if(flingIndex > flingSteps) {
							flinging = false;
							if(lastUpTime != 0 && System.currentTimeMillis() - lastUpTime >= 400){
								if(disableZoomListener != null) disableZoomListener.onDisableScroll(getZoomLevel(), getCenterPoint());
							}
						}
					} 

				}; 

				flinging = true;
				// animationCancelled is reset only after the old thread was told to stop, so the
				// new thread starts uncancelled. An old thread that missed the flag still stops,
				// since scrollThread no longer names it.
				scrollThread = null;
				animationCancelled = false;
				(scrollThread = new Thread(scrollAnimationRunnable)).start();
			}
		}
		return true;
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	// The first touch switches to a hardware layer on devices judged safe; drawOverlays may
    	// switch back on any frame.
    	if(!hardwareLayerActive){
    		if(hardwareLayerSafe){
    			setLayerType(LAYER_TYPE_HARDWARE, null);
    			hardwareLayerActive = true;
    		}
    	}

        int action = e.getAction() & 0xFF;
        boolean handled = false;

        switch(action)
        {
	        // Down notifies the listener, stops the parent from intercepting unless gestures are
	        // blocked, and cancels a running fling.
	        case MotionEvent.ACTION_DOWN:
	        	
	        	multiTouch = false;
	        	touchState = 1;
	    	    PointF mapPoint = new PointF(e.getX(), e.getY());
	    	    GeoPoint geoPoint = screenToGeo(mapPoint.x, mapPoint.y);
	    	    if(clickListener != null) {
		        	clickListener.onTouchDown(markerLayer.getItemsAt(mapPoint), poiLayer.getItemsAt(mapPoint), geoPoint, mapPoint);
	    	    }

                	if(!userZoomEnabled) getParent().requestDisallowInterceptTouchEvent(true);
                	if(scrollThread != null && scrollThread.isAlive()) {
                		animationCancelled = true;
                		scrollThread.interrupt();
                	}
	        	break;
	
	        // Either pointer transition marks the sequence as multi-touch until the next
	        // ACTION_DOWN.
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	multiTouch = true;
	        	touchState = 3;
	            break;

	        case MotionEvent.ACTION_MOVE:
	        	// (0, 0) means no previous sample, since ACTION_UP resets both; the first move
	        	// after a down only records the position.
	        	if(lastTouchX != 0 || lastTouchY != 0) {
	        		dragDeltaX = lastTouchX - e.getX();
	        		dragDeltaY = lastTouchY - e.getY();
	        	}
	        	lastTouchX = e.getX();
	        	lastTouchY = e.getY();
	        	
	            if(enableZoomListener != null) enableZoomListener.onEnableScroll(getZoomLevel(), getCenterPoint());
	            break;

	        case MotionEvent.ACTION_UP:
	        	// A single-finger release leaves compass mode and animates back to rotation 0.
	        	if(touchState != 3) {
		        	if(compassMode) {
		    			compassMode = false;
		    			setRotate(0);
		        	}
	        	}
	        	touchState = 0;
        	    mapPoint = new PointF(e.getX(), e.getY());
        	    geoPoint = screenToGeo(mapPoint.x, mapPoint.y);
        	    if(clickListener != null) {
        	    	clickListener.onTouchUp(markerLayer.getItemsAt(mapPoint), poiLayer.getItemsAt(mapPoint), geoPoint, mapPoint);
        	    }
        	    
        	    // With scroll animation on, the disable notification waits 400ms and is sent only
        	    // if no fling runs and no later release moved lastUpTime within that window;
        	    // lastUpTime is written after the thread starts, inside its sleep.
        	    if(scrollAnimationActive) {
        	    	new Thread(new Runnable() {
        	    		@Override
        	    		public void run() {
        	    			try { Thread.sleep(400); } 
        	    			catch (InterruptedException e1) { e1.printStackTrace(); }
        	    			if(!flinging && lastUpTime != 0 && 
        	    					System.currentTimeMillis() - lastUpTime >= 400) {
        		        			if(disableZoomListener != null) disableZoomListener.onDisableScroll(getZoomLevel(), getCenterPoint());
        	    				}
        	    		}
        	    	}).start();
        	    	
        	    	lastUpTime = System.currentTimeMillis();
	        	}else {
	        		if(disableZoomListener != null) disableZoomListener.onDisableScroll(getZoomLevel(), getCenterPoint());
	        	}
        	    
	            // Same debounce at 500ms for traffic. A zoom change always rebuilds the area and
	            // refetches; at the same zoom the request is skipped while the viewport stays
	            // inside the stored area, otherwise the area is rebuilt around the new view.
	            if(trafficInfoActive) {
	            	new Thread(new Runnable() {
	        	    		@Override
	        	    		public void run() {
	        	    			try { Thread.sleep(500); } 
	        	    			catch (InterruptedException e1) { e1.printStackTrace(); }
	        	    			
	        	    			// 500ms
	        	    			if(trafficTouchTime != 0 && System.currentTimeMillis() - trafficTouchTime >= 500) {
	        	    				GeoPoint currentLeftTop = getLeftTopPoint();
	        	    				GeoPoint currentRightBottom = getRightBottomPoint();

	        	    				if(trafficZoom != zoom) {
	        	    					trafficBoundsMin = new GeoPoint(currentLeftTop.longitude - currentRightBottom.longitude + currentLeftTop.longitude, currentLeftTop.latitude - (currentRightBottom.latitude - currentLeftTop.latitude));
	        	    					trafficBoundsMax = new GeoPoint(currentRightBottom.longitude - (currentLeftTop.longitude - currentRightBottom.longitude), currentRightBottom.latitude - currentLeftTop.latitude + currentRightBottom.latitude);
	        	    	            	trafficZoom = zoom;
	        	    	            	Log.d("mapcore","레벨변경 교통정보 요청 및 표출 !!!");
	        	    				}else{
	        	    					// still inside the area already requested
	        	    					if(currentLeftTop.longitude >= trafficBoundsMin.longitude && currentLeftTop.latitude <= trafficBoundsMin.latitude
	        	    							&& currentRightBottom.longitude <= trafficBoundsMax.longitude && currentRightBottom.latitude >= trafficBoundsMax.latitude) {
	        	    						return;
	        	    					}
	        	    					Log.d("mapcore","교통정보 요청 및 표출 !!!");
	        	    					trafficBoundsMin = new GeoPoint(currentLeftTop.longitude - currentRightBottom.longitude + currentLeftTop.longitude, currentLeftTop.latitude - (currentRightBottom.latitude - currentLeftTop.latitude));
	        	    					trafficBoundsMax = new GeoPoint(currentRightBottom.longitude - (currentLeftTop.longitude - currentRightBottom.longitude), currentRightBottom.latitude - currentLeftTop.latitude + currentRightBottom.latitude);
	        	    				}
	        	    				requestTraffic();

	        	    			}
	        	    		}
	        	    	}).start();
	            	
	            	trafficTouchTime = System.currentTimeMillis();
	            }
	            
	    		if(!userZoomEnabled) getParent().requestDisallowInterceptTouchEvent(false);

	    		// When the center or rounded zoom differs from what the renderer last loaded, a
	    		// new region fetch may start.
	    		TileMapView renderTiles = tileRenderer;
	    		double lon = centerLon;
	    		double lat = centerLat;
	    		int zoomNow = getZoom();
	    		if(renderTiles.centerLat != lat || renderTiles.centerLon != lon || renderTiles.zoomThreshold != zoomNow) {
	    			renderTiles.centerLat = lat;
	    			renderTiles.centerLon = lon;
	    			renderTiles.zoomThreshold = zoomNow;
	    			if(!renderTiles.useSnapshot) {
	    				boolean reload = true;
	    				TileMapView.Tile region = renderTiles.currentTile;
	    				if(region != null) {
	    					RectF bounds = region.bounds;
	    					float x = (float) lon;
	    					float y = (float) lat;
	    					// The region is kept only when the center lies within a third of its
	    					// width and height from the region's center. Example: width 0.3 and dx
	    					// 0.05 give ratio 6, kept; dx 0.15 gives 2, reload. A zero offset
	    					// divides to infinity, which never counts as under 3.
	    					if(renderTiles.contains(bounds, new RectF(x, y, x, y))) {
	    						float dx = region.bounds.centerX() - x;
	    						float dy = region.bounds.centerY() - y;
	    						// keep the loaded region while the center stays well inside it
	    						reload = !(!(Math.abs(region.bounds.width() / dx) < 3.0F) && !(Math.abs(region.bounds.height() / dy) < 3.0F));
	    					}
	    				}
	    				if(reload) {
	    					// The old task is flagged cancelled before the new one replaces it;
	    					// the new task starts its own thread only if it has no worker.
	    					TileMapView.TileFetchTask loader = renderTiles.fetchTask;
	    					if(loader != null) {
	    						loader.cancelled = true;
	    						renderTiles.fetchTask = null;
	    					}
	    					TileMapView.Tile newRegion = renderTiles.new Tile(null);
	    					TileMapView.TileFetchTask newLoader = renderTiles.new TileFetchTask(renderTiles, newRegion, renderTiles.centerLat, renderTiles.centerLon, renderTiles.zoomThreshold);
	    					renderTiles.fetchTask = newLoader;
	    					if(newLoader.worker == null) {
	    						new Thread(newLoader).start();
	    					}
	    				}
	    			}
	    		}
                
        	    lastTouchX = 0;
	        	lastTouchY = 0;

	            break;
        }
        
        // Any new touch stops MapAnimator and resets overlayMode.
        if(e.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(animatedDraggingThread != null) animatedDraggingThread.stopRequested = true;
            overlayMode = -1;
        }
        
        MultiTouchHelper detector = this.scaleDetector;
        // Pinch detection through reflected MotionEvent methods for pointer count and per-pointer
        // x and y. Scale is current finger distance over maxDistance, which POINTER_DOWN sets to
        // the starting distance along with baseZoom; 200px growing to 400px gives scale 2, so
        // zoomBy adds 0.6. Reflection failures other than RuntimeException are ignored.
        if(detector.reflectionSupported){
        	int pointerAction = e.getAction() & 0xFF;
        	try {
        		if((Integer) detector.pointerCountMethod.invoke(e) < 2) {
        			if(detector.pointerActive) {
        				((MapPanel) detector.listener).pinchActive = false;
        			}
        		} else {
        			Float x0 = (Float) detector.xMethod.invoke(e, 0);
        			Float x1 = (Float) detector.xMethod.invoke(e, 1);
        			Float y0 = (Float) detector.yMethod.invoke(e, 0);
        			Float y1 = (Float) detector.yMethod.invoke(e, 1);
        			float dx = x1 - x0;
        			float dy = y1 - y0;
        			float distance = (float) Math.sqrt(dy * dy + dx * dx);
        			float scale = detector.scaleFactor = distance / detector.maxDistance;
        			if(pointerAction == MotionEvent.ACTION_POINTER_DOWN) {
        				detector.lastPoint = new PointF((x0 + x1) / 2.0F, (y0 + y1) / 2.0F);
        				MapPanel panel = (MapPanel) detector.listener;
        				panel.baseZoom = panel.zoom;
        				detector.maxDistance = distance;
        				detector.pointerActive = true;
        				handled = true;
        			} else if(pointerAction == MotionEvent.ACTION_POINTER_UP) {
        				if(detector.pointerActive) {
        					((MapPanel) detector.listener).pinchActive = false;
        					detector.pointerActive = false;
        				}
        				handled = true;
        			} else if(detector.pointerActive && pointerAction == MotionEvent.ACTION_MOVE) {
        				((MapPanel) detector.listener).zoomBy(distance, scale);
        				handled = true;
        			}
        		}
        	} catch(RuntimeException ex) {
        		throw ex;
        	} catch(Exception ex) {
        	}
        }

        // Pinch events marked handled skip the gesture detector so they do not also scroll or tap.
        if(!handled) {
        	gestureDetector.onTouchEvent(e);
        }
        
        // Every event is consumed, including those nothing above acted on.
        return true;
    }

    /**
     * Releases in turn the tile loader executor, clusters, animator, sensor listeners, tracking,
     * cache, offscreen and bundled bitmaps, pending handler messages and the context reference. An
     * IllegalArgumentException anywhere in the block ends the cleanup silently.
     */
    @Override
    public void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	try{
        	TileLoader loader = tileExecutor;
        	if(loader != null) {
        		loader.executor.shutdown();
                tileExecutor = null;
        	}

            synchronized (clusterList) {
            	if(clusterList.size() > 0){
                	for (int i = 0; i < clusterList.size(); i++) {
                    	Cluster c = clusterList.get(i);
    				}
                	clusterList.clear();
            	}
    		}
            
            MapAnimator dragger = animatedDraggingThread;
            if(dragger != null) {
                dragger.stopRequested = true;
                animatedDraggingThread = null;
            }

            // compass mode's sensor listeners are released with the view
            sensorManager.unregisterListener(this);
        
            if(trackingThread != null && trackingThread.stopped == false) {
                    trackingThread.stopTracking();
                    trackingThread=null;
            }

            if(tileManager != null) tileManager.trimCache();
            
            if(landscapeBitmap != null){
            	landscapeBitmap.recycle();
            	landscapeBitmap = null;
            }
           
            if(portraitBitmap != null){
            	portraitBitmap.recycle();
            	portraitBitmap = null;
            }
            
            if(captureBitmap != null) {
                captureBitmap.recycle();
            	defaultBitmap.recycle();
              
                clusteringBitmap.recycle();
                logoBitmap.recycle();
                
                activeCanvas = null;
                defaultBitmap = null;
                logoBitmap = null;
                clusteringBitmap = null;
                captureBitmap = null;
            }

            if(emptyBitmap != null) {
            	emptyBitmap.recycle();
            }
            
            if(trackingHandler.hasMessages(SENDMESSAGE)) {
                trackingHandler.removeMessages(SENDMESSAGE);
            }
            appContext = null;
            Log.d("mapcore","call : onDetachedFromWindow : Memory release!!!");
            
    	} catch(IllegalArgumentException e){
    		
    	}
    }

    /**
     * Example: width 1080 and a 200-pixel logo give x 880 at bottom right and 440 centered; a null
     * position falls back to bottom right.
     */
    public final void drawLogo(Canvas canvas){
 		int startX = 0;
 		LogoPosition pos = logoPosition;
 		    if(pos == LogoPosition.POSITION_BOTTOMRIGHT){
 		        startX = getWidth() - logoBitmap.getWidth();
 		    }else if(pos == LogoPosition.POSITION_BOTTOMMIDDLE){
 		        startX = (getWidth() / 2) - (logoBitmap.getWidth()/2);
 		    }else if(pos == LogoPosition.POSITION_BOTTOMLEFT){
 		    	startX = 0;
 		    }else{
 		    	startX = getWidth() - logoBitmap.getWidth();
 		    }
 		 		    
 	    int startY = getHeight() - logoBitmap.getHeight();
 	    canvas.drawBitmap(logoBitmap, startX, startY, null);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
    	Context context = appContext;
    	boolean background;
    	// Foreground test: on API 21 and later this package must appear in a foreground process,
    	// before that it must own the top task. Any failure counts as background.
    	try{
    		ActivityManager manager = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
    		if(Build.VERSION.SDK_INT>20){
    			background = true;
    			List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
    			for(ActivityManager.RunningAppProcessInfo process : list){
    				if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
    					for(String pack : process.pkgList){
    						if(pack.equals(context.getPackageName())){
    							background = false;
    						}
    					}
    				}   
    			}
    		}else{
    			ComponentName top = manager.getRunningTasks(1).get(0).topActivity;
    			background = !top.getPackageName().equals(context.getPackageName());
    		}

    	}catch(Exception e){
    		background = true;
    	}

    	// In the background or while drawPaused nothing is drawn; drawPhase 1 and postInvalidate
    	// keep polling, and the first drawn frame afterwards posts one more invalidate.
    	if(!background && !drawPaused) {
            if(drawPhase == 1){

                postInvalidate();
                drawPhase = 2;
            }else{
                drawPhase = 0;
            }
            // Draw tiles (background)
            TileMapView renderTiles = tileRenderer;
            int screenWidth = getScreenWidth();
            int screenHeight = getScreenHeight();

            renderTiles.viewWidth = screenWidth;
            renderTiles.viewHeight = screenHeight;

            // Center, rounded zoom, rotation, baseZoom, pivot and tile size are copied under
            // drawLock so moveCenter cannot shift the center mid-frame; drawTiles returns the area
            // the overlays draw against.
            synchronized(drawLock)
            {
            	TileMapView.DrawState drawData = new TileMapView.DrawState();
            	drawData.lat = centerLat;
            	drawData.lon = centerLon;
            	drawData.zoom = getZoom();
            	drawData.overlayMode = this.overlayMode;
            	drawData.rotation = this.rotation;
            	drawData.tileLevel = this.baseZoom;
            	drawData.pivotX = getCenterPointX();
            	drawData.pivotY = getCenterPointY();
            	drawData.tileScale = getTileSize();
                // Draw the rest of the overlays
                drawOverlays(canvas, tileRenderer.drawTiles(canvas, drawData), false);
                drawLogo(canvas);
                return;
            }
    	}

        drawPhase = 1;
    	postInvalidate();
    }


    
    public final void drawOverlays(Canvas canvas, RectF area, boolean redraw) {
            int centerX = getCenterPointX();
            int centerY = getCenterPointY();
      		
    		if(TileMapView.canvasRotated){
    		    canvas.restore();
    		}
    		
      	    if(markerLayer != null && markerLayer.items != null){
      	    	// Software layer when there are more than 10 info boxes, hardware is not safe or
      	    	// not yet active, or any traffic line, traffic polygon or sight item exists;
      	    	// otherwise hardware.
      	    	if(markerLayer.items.size() > 10 || hardwareLayerSafe == false || !hardwareLayerActive || trafficLineLayer.styles.size() > 0 || trafficLayer.polygons.size() > 0 || sightMarker.items.size() > 0){
      	    		setLayerType(LAYER_TYPE_SOFTWARE, null);
      	    		
      	    	}else{

        	    	setLayerType(LAYER_TYPE_HARDWARE, null);
      	    	}

      	    }
		
            synchronized (clusterList) {
                for (int i = 0; i < clusterList.size(); i++) {
                    canvas.save();
                    canvas.rotate(rotation, centerX, centerY);
                    canvas.restore();
                }
        	}
	
		// Layers draw in z-order; non-clickable overlays on a canvas rotated with the map,
		// clickable ones unrotated. An IndexOutOfBoundsException skips the index if the list
		// shrinks during the loop.
		for(int i=0; i<layers.size(); i++) {
	    	try {
				Overlay overlay = layers.get(i);
				canvas.save();
				if(!overlay.isClickable()){
	            	canvas.rotate(rotation, centerX, centerY);
				}
				
				overlay.draw(canvas, area, redraw);
				canvas.restore();
			} catch (IndexOutOfBoundsException e) {
				
			}

		}
		
    	synchronized (markerMap) {
    		ArrayList<String> markerList = new ArrayList<String>(markerMap.keySet());
	    	for(int i = 0; i< markerList.size(); i++) {
	    		canvas.save();
	    		canvas.rotate(rotation, centerX, centerY);
        		MarkerItem markerItem = (MarkerItem) markerMap.get(markerList.get(i));
        		canvas.restore();
        	}
    	}
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	// Consumes the tap onSingleTapUp deferred after a pinch and clears the flag so the next
    	// tap is handled normally.
    	if(!tapPending) return false;
		if(tapPending){
           	PointF mapPoint = new PointF(e.getX(), e.getY());
           	markerLayer.onTap(mapPoint);

        	tapPending = false;
		}

        return false;
    }

	/**
	 * Copies the values under the map's lock, so callers can iterate without holding it; each
	 * value is cast to MarkerItem.
	 */
	public ArrayList<MarkerItem> getAllMarkerItems() {
		ArrayList<MarkerItem> markerItems;

			synchronized (markerMap) {
				Iterator<String> iterator = markerMap.keySet().iterator();
				markerItems = new ArrayList<MarkerItem>();
				while (iterator.hasNext()) {
					String key = iterator.next();
					MarkerItem markerItem = (MarkerItem) markerMap.get(key);
					markerItems.add(markerItem);
				}
			}

		return markerItems;
	}

	@Override
	public void drawableStateChanged() {
		// Both state hooks reset the background to light gray before the framework computes the
		// state.
		setBackgroundColor(Color.LTGRAY);
		super.drawableStateChanged();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		setBackgroundColor(Color.LTGRAY);
		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}
	
    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Height in AT_MOST mode never shrinks: 1000 then 600 keeps 1000, and 1200 later raises
        // it. In UNSPECIFIED mode the raw spec is used, which equals the size because that mode's
        // bits are zero. Width always follows the spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width, height;

        // Determine the height.
        switch(MeasureSpec.getMode(heightMeasureSpec)) {
        case MeasureSpec.EXACTLY:
            height = MeasureSpec.getSize(heightMeasureSpec);
            break;

        case MeasureSpec.AT_MOST:
            if( maxMeasuredHeight <= MeasureSpec.getSize(heightMeasureSpec) ) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                maxMeasuredHeight = height;
            } else {
                height = maxMeasuredHeight;
            }
            break;

        case MeasureSpec.UNSPECIFIED:
            height = heightMeasureSpec;
            break;

        default:
            height = 0;
            break;
        }

        // Determine the width.
        switch(MeasureSpec.getMode(widthMeasureSpec)) {
        case MeasureSpec.EXACTLY:
            width = MeasureSpec.getSize(widthMeasureSpec);
            break;

        case MeasureSpec.AT_MOST:
            width = MeasureSpec.getSize(widthMeasureSpec);
            break;

        case MeasureSpec.UNSPECIFIED:
            width = widthMeasureSpec;
            break;

        default:
            width = 0;
            break;
        }

        setMeasuredDimension(width, height);
    }
	
}
