/*
 * Draws a route as one stroked path through style.points, then start, end and waypoint icons.
 * attach must run before draw, because draw uses the paint and mapView that attach sets and the
 * bitmaps it loads. draw holds style's monitor throughout, so code that edits style's lists under
 * the same lock cannot change them mid-drawing.
 */
package app.map.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * MapPanel上にルートを表示する画層データクラス
 *
 */
public class RouteOverlay implements Overlay {
	/**
	 * points holds the route in drawing order, with the first and last entries used for the start
	 * and end icons; passPoints holds the waypoint icon positions.
	 */
	public PathStyle style = new PathStyle();
	public	DisplayMetrics	metrics		= null;
	/**
	 * True draws each icon on a canvas counter-rotated by the map's rotation about the panel
	 * centre. False draws icons straight, with no rotation.
	 */
	public	boolean			drawMarkers	= true;
	public	Context			context		= null;
	public	Paint			paint		= null;
	public	MapPanel			mapView		= null;
	/**
	 * Each icon stays null when its asset fails to load, and every drawing branch skips a null
	 * icon.
	 */
	public Bitmap startBitmap;
	public Bitmap endBitmap;
	public Bitmap passBitmap;

	public RouteOverlay(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @return 画面上のタッチイベントを処理するかどうか
	 */
	@Override
	public boolean isClickable() {
		// This layer never takes touches.
		return false;
	}

	/**
	 * オーバーライドしたメソッドです。
	 */
	@Override
	public void draw(Canvas canvas, RectF latlngBounds, boolean drawNavigation) {

		synchronized (style) {
			/** 線のスタイルを設定する */
			paint.setColor(style.lineColor);
			// setColor also sets the paint's alpha from the colour, so setAlpha has to come after
			// it or lineAlpha would be overwritten.
			paint.setAlpha(style.lineAlpha);
			paint.setStrokeWidth(style.lineWidth);
			// Clears any path effect, so the line is drawn solid.
			paint.setPathEffect(null);
			/** パスを生成 */
			Path path = new Path();
			// Points are passed latitude first to lonToScreenXAlt/latToScreenY; the first point starts the path
			// and each later one adds a line segment.
			for (int i = 0; i < style.points.size(); i++) {
				float x = mapView.lonToScreenXAlt(style.points.get(i).latitude, style.points
						.get(i).longitude);
				float y = mapView.latToScreenY(style.points.get(i).latitude, style.points
						.get(i).longitude);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// With no points the path is empty and nothing shows; the size check below then skips
			// all icons.
			canvas.drawPath(path, paint);

			/** マーカーアイコンを描く */
			if (style.points.size() > 0) {

					// get(0) and get(size - 1) rely on the size check above. A route with a single
					// point puts the start and end icons on the same spot.
					if(drawMarkers) {

						/** 経由地アイコンを描く */
						if(passBitmap != null) {

							int passNum = style.passPoints.size();
							for(int i = 0; i < passNum; i++) {

								// lonToScreenX/latToScreenYAlt take longitude first, the reverse of the
								// calls above.
								float x = mapView.lonToScreenX(style.passPoints.get(i).longitude, style.passPoints.get(i).latitude);
								float y = mapView.latToScreenYAlt(style.passPoints.get(i).longitude, style.passPoints.get(i).latitude);

								// save and restore limit the rotation and translation to this one
								// icon, so later icons start from the unrotated canvas.
								canvas.save();
								canvas.rotate(
										-mapView.getRotateData(),
										mapView.getCenterPointX(),
										mapView.getCenterPointY());
								// Anchors the icon at its bottom centre. For a 40x60 icon at (100,
								// 200), drawing starts at (80, 140). The width is halved by
								// integer division, so a 41-pixel-wide icon shifts by 20.
								canvas.translate(x - (passBitmap.getWidth() / 2), y - (passBitmap.getHeight()));
								canvas.drawBitmap(passBitmap, 0, 0, null);
								canvas.restore();
							}
						}

						/** スタートアイコンを描く */
						if(startBitmap != null) {
							//start icon location
							float x = mapView.lonToScreenX(style.points.get(0).longitude, style.points.get(0).latitude);
							float y = mapView.latToScreenYAlt(style.points.get(0).longitude, style.points.get(0).latitude);

							canvas.save();
							canvas.rotate(
									-mapView.getRotateData(),
									mapView.getCenterPointX(),
									mapView.getCenterPointY());
							canvas.translate(x - (startBitmap.getWidth() / 2), y - (startBitmap.getHeight()));
							canvas.drawBitmap(startBitmap, 0, 0, null);
							canvas.restore();
						}

						/** ゴールアイコンを描く */
						if(endBitmap != null) {
							//end icon location
							float x = mapView.lonToScreenX(style.points.get(style.points.size() - 1).longitude, style.points.get(style.points.size() - 1).latitude);
							float y = mapView.latToScreenYAlt(style.points.get(style.points.size() - 1).longitude, style.points.get(style.points.size() - 1).latitude);

							canvas.save();
							canvas.rotate(
									-mapView.getRotateData(),
									mapView.getCenterPointX(),
									mapView.getCenterPointY());
							canvas.translate(x - (endBitmap.getWidth() / 2), y - (endBitmap.getHeight()));
							canvas.drawBitmap(endBitmap, 0, 0, null);
							canvas.restore();

						}

					} else {
						/** 経由地アイコンを描く */
						if(passBitmap != null) {
							int passNum = style.passPoints.size();
							for(int i = 0; i < passNum; i++) {
								//pass icon location
								float x = mapView.lonToScreenX(style.passPoints.get(i).longitude, style.passPoints.get(i).latitude);
								float y = mapView.latToScreenYAlt(style.passPoints.get(i).longitude, style.passPoints.get(i).latitude);

								// Without rotation, each icon is drawn directly at the same
								// bottom-centre anchor.
								canvas.drawBitmap(
										passBitmap,
										x - (passBitmap.getWidth() / 2),
										y - (passBitmap.getHeight()),
										null);
							}
						}

						/** スタートアイコンを描く */
						if(startBitmap != null) {
							//start icon location
							float x = mapView.lonToScreenXAlt(style.points.get(0).latitude, style.points.get(0).longitude);
							// In this branch the start and end icons use the lonToScreenXAlt and
							// latToScreenY pair, as the path does, while the waypoints above use
							// lonToScreenX and latToScreenYAlt.
							float y = mapView.latToScreenY(style.points.get(0).latitude, style.points.get(0).longitude);

							canvas.drawBitmap(
									startBitmap,
									x - (startBitmap.getWidth() / 2),
									y - (startBitmap.getHeight()),
									null);
						}

						/** ゴールアイコンを描く */
						if(endBitmap != null) {
							//end icon location
							float x = mapView.lonToScreenXAlt(style.points.get(style.points.size() - 1).latitude, style.points.get(style.points.size() - 1).longitude);
							float y = mapView.latToScreenY(style.points.get(style.points.size() - 1).latitude, style.points.get(style.points.size() - 1).longitude);

							canvas.drawBitmap(endBitmap,
									x - (endBitmap.getWidth() / 2),
									y - (endBitmap.getHeight()),
									null);
						}

					}
			}
		}
	}

	/**
	 * MapPanelのインスタンスが保管されて再利用される。
	 */
	@Override
	public void attach(MapPanel mapView) {
		// Each call rebuilds the metrics, the paint and all three bitmaps for the given panel.
		this.mapView = mapView;
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mapView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Icons are scaled by screen density: a 24-pixel asset at density 2.0 becomes 48 pixels.
		float frameBufferScale = metrics.density;

		paint = new Paint();
		// STROKE makes the closed route path draw as a line, not a filled shape.
		paint.setStyle(Paint.Style.STROKE);

		startBitmap = loadBitmap("start", frameBufferScale);
		endBitmap = loadBitmap("end", frameBufferScale);
		passBitmap = loadBitmap("pass", frameBufferScale);
	}

	public final Bitmap	loadBitmap(String resource_name, float scale)
	{
		AssetManager assets = this.context.getResources().getAssets();
		Bitmap bitmap = null;
		try {
			// When the asset is missing, open throws. When it cannot be decoded, decodeStream
			// returns null and getWidth throws. Both are caught, and null is returned.
			bitmap = BitmapFactory.decodeStream(assets.open(resource_name + ".png", AssetManager.ACCESS_BUFFER));
			// The int cast truncates: 25 pixels at scale 1.5 gives 37.
			int width = (int) (bitmap.getWidth() * scale);
			int height = (int) (bitmap.getHeight() * scale);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
		}
		return bitmap;
	}
}
