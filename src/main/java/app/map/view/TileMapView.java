/*
 * Draws a Web Mercator map onto an Android Canvas, either one source tile at a time from a tile
 * cache or by cropping a prebuilt snapshot bitmap that covers the view plus a margin of tiles.
 * drawTiles is the per-frame entry point. When useSnapshot is false and a snapshot has been
 * published, it crops one through drawPreviewTile. Otherwise it walks the visible tile grid,
 * drawing cached bitmaps, parent or child fallbacks, or placeholders, and then starts a new
 * TileRenderTask thread that warms the cache. TileFetchTask builds snapshots with loadTile and
 * stores them in currentTile, prevTile, nextTile and recentTiles, which drawTiles reads;
 * missingKeys and the static bytesDrawn are shared by the drawing path and the background tasks.
 */
package app.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Objects;

public class TileMapView {
	public MapPanel panel = null;
	public TileLoader tileLoader = null;
	public TileCache tileCache = null;
	public TileFetchTask fetchTask;
	public TileRenderTask renderTask;
	// 웹메르카토르 투영
	public WebMercator source = null;
	public TileLayer layer = null;
	/**
	 * Keys of tiles that were neither cached nor returned by a request; the contains check before
	 * each add keeps every key in the list at most once.
	 */
	public ArrayList<String> missingKeys = new ArrayList();
	/**
	 * While true, drawTiles ignores all snapshots and always takes the per-tile path.
	 */
	public boolean useSnapshot = true;
	// 3 미만이면 화면 여유 타일 없음, 4면 인접 줌 레벨도 미리 로드
	public static int renderMode = 3;
	public boolean useSimpleGrid = false;
	/**
	 * Overwritten by every drawPlaceholder call: 4 when tileMode is 1, otherwise 8.
	 */
	public int gridDivisions = 8;
	public Paint fillPaint = null;
	public Paint blackPaint = null;
	public Paint strokePaint = null;
	public Paint bitmapPaint = null;
	public int viewWidth = 0;
	public int viewHeight = 0;
	/**
	 * Mode 1 treats source tiles as 256 pixels in drawTiles and gives a coarser placeholder grid;
	 * any other value uses 512.
	 */
	public int tileMode = 2;
	public static boolean canvasRotated = false;
	/**
	 * Besides acting as the fallback threshold, holds the zoom of the previous frame: drawTiles
	 * writes drawState.zoom here only after drawing, drawPreviewTile projects at this zoom, and
	 * each render task is started with it.
	 */
	public int zoomThreshold = 15;
    /**
     * drawTiles computes the bounds it returns from these fields, not from drawState.lat and
     * drawState.lon, and also passes them to each new render task.
     */
    public double centerLat = 37.566474;
    public double centerLon = 126.985022;
	public Bitmap emptyTile = null;
	/**
	 * Snapshot published by TileFetchTask; prevTile, nextTile and recentTiles hold snapshots built
	 * at zoom - 1, zoom + 1 and zoom - 4.
	 */
	public Tile currentTile = null;
	public Tile prevTile = null;
	public Tile nextTile = null;
	public ArrayList<Tile> recentTiles = new ArrayList();

	/**
	 * Static running total of getByteCount for bitmaps drawn or loaded; drawTiles resets it each
	 * frame, but background tasks add to it too.
	 */
	public static int bytesDrawn = 0;

	/**
	 * Per-frame view parameters: pivot is the screen point used for rotation and for placing the
	 * map centre, tileScale is the on-screen edge of one tile, zoom is the integer level, and
	 * tileLevel is the value compared against zoomThreshold.
	 */
	public static class DrawState
	{
		public float pivotX = 0;
		public float pivotY = 0;
		public float tileScale = 0;
		public float rotation = 0;
		public int index = 0;
		public int zoom;
		public float tileLevel;
		public boolean ready = false;
		public double lat = 0;
		public double lon = 0;
		/**
		 * At 0, drawTiles skips tiles outside the central band of the grid; any other value draws
		 * the whole grid.
		 */
		public int overlayMode = 0;
	}

	/**
	 * Snapshot bitmap of a block of 512-pixel tiles. bounds is in degrees with top as the northern
	 * latitude, so top is greater than bottom. pixelBounds holds tile indices with rows counted
	 * from the bottom. The constructor ignores its callback argument.
	 */
	public class Tile
	{
		public Bitmap bitmap = null;
		public float zoom = 0;
		public int width = 0;
		public int height = 0;
		public boolean loaded = true;
		public RectF bounds = new RectF();
		public RectF pixelBounds = new RectF();

		public Tile(TileDownloadCallback callback)
		{
		}
	}

	public class Marker {}

	public class TileRenderTask implements Runnable
	{
		/**
		 * Volatile so the drawing thread can read it; it is set only once run starts, so it is
		 * still null right after construction.
		 */
		public volatile Thread worker = null;
		public double lat = 0;
		public double lon = 0;
		public int zoom = 0;
		/**
		 * Set from the drawing thread, so volatile for visibility; run checks it between phases
		 * and preloadTiles checks it before every tile.
		 */
		public volatile boolean cancelled;

		public TileRenderTask(final double lat, final double lon, final int zoom)
		{
			this.lat = lat;
			this.lon = lon;
			this.zoom = zoom;
		}

		@Override
		public void run()
		{
			worker = Thread.currentThread();
			// Mode 4 warms the current zoom with widened margins and then zoom - 1 with plain
			// ones; for a view 1080 wide, round(1080/512) = 2, so the margins are 3 and 2 tiles.
			if (TileMapView.renderMode == 4) {
				if (!cancelled) {
					preloadTiles(lon, lat, zoom, this, true);
				}
				if (!cancelled) {
					preloadTiles(lon, lat, zoom - 1, this, false);
				}
			}
			else if (TileMapView.renderMode == 3 && !cancelled)
			{
				preloadTiles(lon, lat, zoom, this, true);
			}

			// 취소되지 않는 동안 화면 갱신 요청 반복
			for (int x = 0; x < 1000 && !cancelled; x++)
			{
				panel.postInvalidate();
			}
		}
	}
	/**
	 * Builds a snapshot for one position, publishes it as currentTile and requests a redraw; in
	 * mode 4 it then builds the adjacent-zoom and zoom - 4 snapshots.
	 */
	public class TileFetchTask implements Runnable
	{
		public volatile Thread worker = null;
		public TileMapView owner = null;
		/**
		 * loadTile runs on owner, but the results are stored in the fields of the enclosing
		 * instance, which can be a different object.
		 */
		public TileFetchTask(final TileMapView tilemapview, final
		Tile tile, final double lat, final double lon, final int zoom)
		{
			owner = tilemapview;
			this.tile = tile;
			this.lat = lat;
			this.lon = lon;
			this.zoom = zoom;
		}

		public double lat = 0;
		public double lon = 0;
		public int zoom = 0;
		public volatile boolean cancelled;
		public Tile tile = null;

		@Override
		public void run()
		{
			worker = Thread.currentThread();
			try
			{
				Tile tile = owner.loadTile(lon, lat, zoom, this.tile, true);
				// loadTile returns the Tile it was given, so this only fails when the constructor
				// got null; the exception is caught below.
				Objects.requireNonNull(tile);
				// Published before postInvalidate so the redraw it triggers already sees the new
				// snapshot.
				currentTile = tile;
				panel.postInvalidate();
				if (tile.loaded && TileMapView.renderMode == 4)
				{
					if (!cancelled) {
						// Each adjacent snapshot gets a fresh Tile, whose null bitmap makes
						// loadTile allocate one; the shared field is replaced only after the
						// bitmap is filled.
						Tile prevTile = new Tile(null);
						owner.loadTile(lon, lat, zoom - 1, prevTile, false);
						TileMapView.this.prevTile = prevTile;
					}
					if (!cancelled) {
						Tile nextTile = new Tile(null);
						owner.loadTile(lon, lat, zoom + 1, nextTile, false);
						TileMapView.this.nextTile = nextTile;
					}
					if (!cancelled) {
						Tile tileRecent = new Tile(null);
						owner.loadTile(lon, lat, zoom - 4, tileRecent, false);
						// 5개를 넘으면 가장 오래된 1개 제거
						if (recentTiles.size() > 5) {
							recentTiles.remove(0);
						}

						recentTiles.add(tileRecent);
					}
				}
			}
			catch (Exception dispatchEx)
			{
				// 작업 중 오류 무시
			}

			// Cleared whether the loads finished or threw, because every Exception is caught
			// above.
			worker = null;
		}
	}

	/**
	 * Builds the paints, registers a download callback bound to this view and loads the
	 * placeholder bitmap; source and layer are left null and must be set before any drawing or
	 * loading.
	 */
	public TileMapView(final Context context, final MapPanel mapview, final TileLoader
			tileloader, final TileCache tileCache)
	{
		this.panel = mapview;
		this.tileLoader = tileloader;
		this.tileCache = tileCache;

		this.useSimpleGrid = true; // 타일 미로드 시 단색 사각형 대신 빈 타일 이미지 격자 사용

		Paint fillPaint = new Paint();
		this.fillPaint = fillPaint;
		fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(Color.WHITE);

		Paint blackPaint = new Paint();
		this.blackPaint = blackPaint;
		blackPaint.setColor(Color.BLACK);
		this.blackPaint.setStyle(Paint.Style.FILL);
		this.blackPaint.setAntiAlias(true);

		Paint strokePaint = new Paint();
		this.strokePaint = strokePaint;
		strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.rgb(60, 60, 60));
		this.strokePaint.setStrokeWidth(2);
		this.strokePaint.setAntiAlias(true);

		this.bitmapPaint = new Paint();
		// Filtering smooths the bitmaps that are scaled by tileScale or cropped from snapshots.
		bitmapPaint.setFilterBitmap(true);

		this.tileLoader.listeners.add(new TileDownloadCallback(this));

		this.emptyTile = mapview.loadBitmap("empty.png", true);
	}

	/**
	 * Paints the background, draws either a snapshot or the per-tile grid, and returns the view's
	 * bounds in degrees: top and bottom are latitudes, left and right are longitudes.
	 */
	public RectF drawTiles(final Canvas canvas, final DrawState state)
	{
		final DrawState drawState = state;
		int bgcolor = Color.rgb(236, 235, 233);
		canvas.drawColor(bgcolor);

		// Reset per frame, though background tasks can add to the total at any time.
		bytesDrawn = 0;

		// 현재 경위도 좌표 값에 대한 X, Y 픽셀값 구함
		float centerx = (float)this.source.longitudeToX(drawState.zoom, this.centerLon);
		float centery = (float)this.source.latitudeToY(drawState.zoom, this.centerLat);

		float pivotx = drawState.pivotX;
		float pivoty = drawState.pivotY;
		Rect clipRect = new Rect();
		clipRect.set(0, 0, this.viewWidth, this.viewHeight);
		RectF rect = new RectF();
		// computeBounds fills rect with projection coordinates at drawState.zoom, which the lines
		// below turn back into degrees.
		this.panel.computeBounds(clipRect, pivotx, pivoty, centerx, centery, rect);

		// 화면 박스 픽셀값을 위도 경도 좌표값으로 변환
		RectF bounds = new RectF();
		bounds.top = (float)this.source.mercatorYToLatitude(drawState.zoom, rect.top);
		bounds.left = (float)this.source.xToLongitude(drawState.zoom, rect.left);
		bounds.bottom = (float)this.source.mercatorYToLatitude(drawState.zoom, rect.bottom);
		bounds.right = (float)this.source.xToLongitude(drawState.zoom, rect.right);

		Tile target;
		// The snapshot path needs both useSnapshot off and a snapshot already published by
		// TileFetchTask.
		if (!this.useSnapshot && (target = this.currentTile) != null)
		{
			// 줌 레벨이 다르면 인접 레벨 스냅샷 사용
			if (target.zoom < drawState.zoom)
			{
				Tile nextTile = this.nextTile;
				if (nextTile != null)
				{
					target = nextTile;
				}
			}
			else if (target.zoom > drawState.zoom)
			{
				Tile prevTile = this.prevTile;
				if (prevTile != null)
				{
					target = prevTile;
				}
			}

			// 화면을 다 덮지 못하면 화면을 덮는 다른 스냅샷을 먼저 그림
			if (!contains(target.bounds, bounds))
			{
				Tile coverTile = null;
				Tile prevTile = this.prevTile;
				if (prevTile == null || !contains(prevTile.bounds, bounds))
				{
					for (int idx = 0; idx < this.recentTiles.size(); ++idx) {
						if (contains(((Tile) this.recentTiles.get(idx)).bounds, bounds))
						{
							coverTile = this.recentTiles.get(idx);
							break;
						}
					}
				}
				else
				{
					coverTile = this.prevTile;
				}

				if (coverTile != null)
				{
					// The cover's rotation is undone, so the target below is rotated only once.
					int saveCount = canvas.getSaveCount();
					drawPreviewTile(canvas, state, coverTile);
					// saveCount was read before the call, so restoring to it discards the save and
					// rotate that drawPreviewTile performs.
					canvas.restoreToCount(saveCount);
				}
			}

			// Drawn last so it lands on top of any cover snapshot; its own save and rotate stay on
			// the canvas.
			drawPreviewTile(canvas, state, target);
		}
		else
		{
			// When this flag is false no tiles are drawn, but a render task is still restarted
			// below.
			if (WebMercator.authorized)
			{
				if (this.tileLoader != null)
				{
					// Drops pending loader requests so that only this frame's tiles get queued.
					this.tileLoader.clearQueue();
				}

				float pixelScale = drawState.tileScale;
				int tileSize = this.tileMode == 1 ? 256 : 512;
				double posX = drawState.lon;
				double posY = drawState.lat;
				int zoom = drawState.zoom;
				float zoomLevel = zoom;

				// 현재 줌 레벨에서 현재 경위도 좌표의 픽셀 좌표 산출
				float pixelCenterX = (float)this.source.longitudeToX(zoomLevel, posX);
				float pixelCenterY = (float)this.source.latitudeToY(zoomLevel, posY);
				pivotx = drawState.pivotX;
				pivoty = drawState.pivotY;

				// This save is not restored in drawTiles, so the rotation stays on the canvas when
				// the method returns.
				canvas.save();
				canvasRotated = true;
				clipRect = new Rect();
				clipRect.set(0, 0, this.viewWidth, this.viewHeight);
				// 캔버스 회전
				canvas.rotate(drawState.rotation, pivotx, pivoty);

				try
				{
					// 렌더링 영역 계산
					rect = new RectF();
					this.panel.computeBounds(clipRect, pivotx, pivoty, pixelCenterX, pixelCenterY, rect);

					// The cast assumes any non-null layer is a DefaultLayer; a layer with no tiles
					// draws nothing but the background.
					if (this.layer == null || ((TileLayerData.DefaultLayer)this.layer).tileCount > 0)
					{
						// For rect.left 10.3 and rect.right 14.1, rowStart is 10 and rowCount is
						// ceil(4.1) = 5, covering tiles 10 to 14.
						int rowStart = (int)Math.floor(rect.left);
						int colStart = (int)Math.floor(rect.top);
						int rowCount = (int)Math.ceil(rect.right - (float)rowStart);
						int colCount = (int)Math.ceil(rect.bottom - (float)colStart);

						RectF area = new RectF();
						area.top = (float)this.source.mercatorYToLatitude(zoomLevel, rect.top);
						area.left = (float)this.source.xToLongitude(zoomLevel, rect.left);
						area.bottom = (float)this.source.mercatorYToLatitude(zoomLevel, rect.bottom);
						area.right = (float)this.source.xToLongitude(zoomLevel, rect.right);

						Rect src = new Rect();
						RectF dst = new RectF();
						if (this.layer != null)
						{
							int maxZoom = ((TileLayerData.DefaultLayer)this.layer).maxZoom;

							// 화면에 들어가는 타일 개수
							int screenCols = this.viewWidth / tileSize;
							int screenRows = this.viewHeight / tileSize;

							// Integer division runs before the float conversion; with rowCount 9
							// and a view 1080 wide holding 2 tiles, 9/2 - 2/2 = 3, so overlayMode
							// 0 keeps tx from 2 to 7.
							float startColF = rowCount / 2 - screenCols / 2;
							float startRowF = colCount / 2 - screenRows / 2;

							int startColMargin = (int) Math.ceil(startColF);
							int startRowMargin = (int) Math.ceil(startRowF);

							for (int tx = 0; tx < rowCount; tx++)
							{
								// overlayMode 가 0 이면 화면 중앙 범위(앞뒤 1개 여유) 밖의 타일은 건너뜀
								if (drawState.overlayMode != 0 || tx >= startColMargin - 1 && tx <= rowCount - startColMargin + 1)
								{
									// Rows are walked from bottom to top, so upper rows are drawn
									// over lower ones.
									for (int ty = colCount - 1; ty > -1; ty--)
									{
										if (drawState.overlayMode != 0 || ty >= startRowMargin - 1 && ty <= colCount - startRowMargin + 1)
										{
											int tileX = rowStart + tx;
											int tileY = colStart + ty;
											// Tile index minus centre index, times tileScale, plus
											// pivot; tileX 12, pixelCenterX 11.5, scale 300 and
											// pivot 540 give x = 690.
											float drawY = (tileY - pixelCenterY) * pixelScale + pivoty;
											float drawX = (tileX - pixelCenterX) * pixelScale + pivotx;
											// Counts rows from the bottom; at zoom 3, tileY 2
											// becomes 7 - 2 = 5.
											int flippedY = (int)(Math.pow(2.0, zoom) - 1.0) - tileY;
											String cacheKey = this.tileCache.tileKey(this.layer, tileX, flippedY, zoom);
											// Fallback bitmaps are used only at or below the
											// layer's maximum zoom.
											boolean canUseFallback = zoom <= maxZoom;
											Bitmap bitmap = this.tileCache.getCachedTile(cacheKey);
											if (bitmap == null)
											{
												// The placeholder goes down first so the cell is
												// covered even if no bitmap is found.
												drawPlaceholder(canvas, drawX, drawY, pixelScale);
												// Unrotated views grow the cache capacity to at
												// least the grid size, so a 5 by 4 grid lifts a
												// capacity of 16 to 20; rotated views change it only
												// when it is exactly 2.
												if (drawState.rotation == 0.0F)
												{
													TileCache cache = this.tileCache;
													int visibleCount = rowCount * colCount;
													if (cache.capacity < visibleCount)
													{
														cache.capacity = visibleCount;
													}
													if (this.tileMode == 1)
													{
														int halfCapacity = cache.capacity / 2;
													}
												}
												else
												{
													TileCache cache = this.tileCache;
													if (cache.capacity == 2)
													{
														cache.capacity = rowCount * colCount;
													}
												}

												if (zoomLevel == drawState.zoom)
												{
													// Missing tiles are requested, and the key is
													// remembered when the request returns nothing yet.
													bitmap = this.tileCache.requestTile(null, this.layer, tileX, flippedY, zoom, true);
													String requestKey = this.tileCache.tileKey(this.layer, tileX, flippedY, zoom);
													if (bitmap == null && !this.missingKeys.contains(requestKey))
													{
														this.missingKeys.add(requestKey);
													}
												}

												if (bitmap == null)
												{
													// 캐시된 인접 줌 레벨 타일로 대체
													String fallbackKey;
													// At or below the threshold the parent tile at zoom
													// - 1 is used, halving the indices so (13, 5) gives
													// (6, 2); above it, one of the four children at zoom
													// + 1 is used, at (2x+1, 2y+1).
													if (drawState.tileLevel <= this.zoomThreshold)
													{
														fallbackKey = this.tileCache.tileKey(this.layer, tileX / 2, flippedY / 2, zoom - 1);
													}
													else
													{
														fallbackKey = this.tileCache.tileKey(this.layer, tileX * 2 + 1, flippedY * 2 + 1, zoom + 1);
													}
													if (canUseFallback && fallbackKey != null)
													{
														bitmap = this.tileCache.getCachedTile(fallbackKey);
													}
													if (bitmap != null)
													{
														if (drawState.tileLevel <= this.zoomThreshold)
														{
															// Picks the parent quarter from index parity; with
															// tileSize 512, tileX 13 and tileY 4, src is (256,
															// 0, 512, 256). The row parity uses the unflipped
															// tileY.
															int srcX = tileX % 2 * tileSize / 2;
															int srcY = tileY % 2 * tileSize / 2;
															src.set(srcX, srcY, tileSize / 2 + srcX, tileSize / 2 + srcY);
															dst.set(drawX, drawY, drawX + pixelScale, drawY + pixelScale);
															canvas.drawRect(dst, this.fillPaint);
															canvas.drawBitmap(bitmap, src, dst, this.bitmapPaint);
														}
														else if (drawState.overlayMode == -1)
														{
															drawPlaceholder(canvas, drawX, drawY, pixelScale);
														}
														bytesDrawn += bitmap.getByteCount();
													}
												}
												else
												{
													// A freshly returned tile is drawn whole over a
													// white fill.
													src.set(0, 0, tileSize, tileSize);
													dst.set(drawX, drawY, drawX + pixelScale, drawY + pixelScale);
													canvas.drawRect(dst, this.fillPaint);
													canvas.drawBitmap(bitmap, src, dst, this.bitmapPaint);
													bytesDrawn += bitmap.getByteCount();
												}
											}
											else
											{
												// A cache hit is drawn directly, with no white fill
												// beneath it.
												src.set(0, 0, tileSize, tileSize);
												dst.set(drawX, drawY, drawX + pixelScale, drawY + pixelScale);
												canvas.drawBitmap(bitmap, src, dst, this.bitmapPaint);
												bytesDrawn += bitmap.getByteCount();
											}
										}
									}
								}
							}
						}
						else
						{
							// With no layer, every visible cell gets a placeholder.
							for (int tx = 0; tx < rowCount; tx++)
							{
								for (int ty = 0; ty < colCount; ty++)
								{
									drawPlaceholder(canvas, (tx + rowStart - pixelCenterX) * pixelScale + pivotx,
											(ty + colStart - pixelCenterY) * pixelScale + pivoty, pixelScale);
								}
							}
						}
					}
				}
				catch (RuntimeException dispatchEx)
				{
					throw dispatchEx;
				}
				catch (Exception localTileEx)
				{
					// 그 외 예외는 무시
				}
			}

			// Each pass through this branch cancels the previous render task and starts a new
			// thread.
			TileRenderTask currTask = this.renderTask;
			if (currTask != null)
			{
				currTask.cancelled = true;
			}

			// zoomThreshold still holds the previous frame's zoom here, because it is updated only
			// below.
			currTask = new TileRenderTask(centerLat, centerLon, zoomThreshold);
			this.renderTask = currTask;
			if (currTask.worker == null)
			{
				new Thread(this.renderTask).start();
			}
		}

		// Updated after all drawing, so during this call zoomThreshold held the previous frame's
		// zoom.
		zoomThreshold = drawState.zoom;

		return bounds;
	}

	public boolean contains(RectF tileBounds, RectF bounds)
	{
		// Matches the geographic orientation, where top is north; a snapshot spanning latitudes
		// 10.0 to 10.4 contains a view spanning 10.1 to 10.3, because 10.4 >= 10.3 and 10.0 <=
		// 10.1.
		return tileBounds.left <= bounds.left && tileBounds.right >= bounds.right && tileBounds.bottom <= bounds.bottom && tileBounds.top >= bounds.top;
	}

	/**
	 * Crops the part of a snapshot that lies inside the view and stretches it over the whole view
	 * rectangle, mapping degrees to bitmap pixels linearly. It saves and rotates the canvas
	 * without restoring it, and returns without drawing when there is no bitmap.
	 */
	public void drawPreviewTile(Canvas canvas, DrawState state, Tile tile)
	{
		if (tile == null || tile.bitmap == null)
		{
			return;
		}

		double posX = state.lon;
		double posY = state.lat;
		// Projects at the previous frame's zoom rather than state.zoom.
		int zoom = zoomThreshold;

		// 투영법 픽셀값 계산
		float pixelCenterX = (float)this.source.longitudeToX(zoom, posX);
		float pixelCenterY = (float)this.source.latitudeToY(zoom, posY);

		// 좌상단 우하단 픽셀 계산하기 위한 화면크기 설정
		Rect clipRect = new Rect();
		clipRect.set(0, 0, this.viewWidth, this.viewHeight);

		float pivotx = state.pivotX;
		float pivoty = state.pivotY;

		canvas.save();
		canvasRotated = true;
		canvas.rotate(state.rotation, pivotx, pivoty);

		// 렌더링 영역 계산
		RectF rect = new RectF();
		this.panel.computeBounds(clipRect, pivotx, pivoty, pixelCenterX, pixelCenterY, rect);

		// 화면 박스 픽셀값을 위도 경도 좌표값으로 변환
		RectF bounds = new RectF();
		bounds.top = (float)this.source.mercatorYToLatitude(zoom, rect.top);
		bounds.left = (float)this.source.xToLongitude(zoom, rect.left);
		bounds.bottom = (float)this.source.mercatorYToLatitude(zoom, rect.bottom);
		bounds.right = (float)this.source.xToLongitude(zoom, rect.right);

		Rect src = new Rect(0, 0, this.viewWidth, this.viewHeight);
		Rect dst = new Rect(0, 0, this.viewWidth, this.viewHeight);
		// Offset within the snapshot's span, scaled to pixels; with a span from 10.0 to 10.2, a
		// width of 1536 and the view's left edge at 10.05, this gives 1536 * 0.05 / 0.2 = 384.
		src.left = (int)((float)tile.width * (bounds.left - tile.bounds.left) / tile.bounds.width());
		// height() is bottom minus top, which is negative here because top is north, so negating
		// it gives the positive span.
		src.top = (int)(tile.height * (tile.bounds.top - bounds.top) / -tile.bounds.height());
		src.right = (int)(tile.width * (bounds.right - tile.bounds.left) / tile.bounds.width());
		src.bottom = (int)(tile.height * (tile.bounds.top - bounds.bottom) / -tile.bounds.height());
		// When the view starts before the snapshot's edge, the missing part becomes a gap in dst;
		// with src from -100 to 900 and a destination 1080 wide, dst.left becomes 1080/1000 * 100
		// = 108. src.width() is read before src.left is reset.
		if (src.left < 0)
		{
			float reduction = Math.abs(src.left);
			dst.left = (int)((float)dst.width() / src.width() * reduction);
			src.left = 0;
		}
		if (src.top < 0)
		{
			float reduction = Math.abs(src.top);
			dst.top = (int)((float)dst.height() / src.height() * reduction);
			src.top = 0;
		}
		// A right-side overflow pulls dst.right in from the view edge by the same proportion.
		if (src.right > tile.width)
		{
			float reduction = src.right - tile.width;
			dst.right = this.viewWidth - (int)((float)dst.width() / src.width() * reduction);
			src.right = tile.width;
		}
		if (src.bottom > tile.height)
		{
			float reduction = src.bottom - tile.height;
			dst.bottom = this.viewHeight - (int)((float)dst.height() / src.height() * reduction);
			src.bottom = tile.height;
		}
		canvas.drawBitmap(tile.bitmap, src, dst, this.bitmapPaint);
	}

	/**
	 * Renders a snapshot into tile and returns the same Tile. It allocates an RGB_565 bitmap if
	 * there is none yet, clears it to white, sets bounds and pixelBounds, and draws each 512-pixel
	 * tile that is cached or returned by getTile into its grid slot.
	 */
	public Tile loadTile(double posX, double posY, int zoom, Tile tile, boolean scan)
	{
		if (this.tileLoader != null)
		{
			this.tileLoader.clearQueue();
		}

		float centerx = (float)this.source.longitudeToX(zoom, posX);
		float centery = (float)this.source.latitudeToY(zoom, posY);

		Objects.requireNonNull(tile);
		tile.zoom = zoom;

		// 화면 크기 기준 512px 타일 여유 개수
		int exRight = (int)Math.round(this.viewWidth / 512F);
		int exBottom = (int)Math.round(this.viewHeight / 512F);
		int scanRight = (int)(exRight * 0.5) + exRight;
		int scanBottom = (int)(exBottom * 0.5) + exBottom;
		if (scan)
		{
			exRight = scanRight;
			exBottom = scanBottom;
		}

		if (renderMode < 3)
		{
			exRight = 0;
			exBottom = 0;
		}

		Bitmap bitmap = tile.bitmap;
		// An existing bitmap is reused, so its size stays as first allocated even if the margins
		// later change.
		if (bitmap == null)
		{
			int bmpLen = 1;
			tile.width = (bmpLen + exRight * 2) * 512;
			tile.height = (bmpLen + exBottom * 2) * 512;
			tile.bitmap = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.RGB_565);
		}

		Canvas graphics = new Canvas(tile.bitmap);
		// White clears the previous content of a reused bitmap; slots with no tile stay white.
		graphics.drawColor(Color.WHITE);
		Rect rect = new Rect();
		RectF target = new RectF();
		Rect rectClip = new Rect();
		rectClip.set(0, 0, this.viewWidth, this.viewHeight);

		try
		{
			if (this.layer == null || ((TileLayerData.DefaultLayer)this.layer).tileCount > 0)
			{
				int max_y = (int)(Math.pow(2, (double)zoom) - 1);

				// The truncated centre gives the tile containing the position; the range of centre
				// plus or minus the margin, inclusive, gives 2*ex + 1 tiles, matching the bitmap
				// width.
				int minTileX = (int)centerx - exRight;
				int minTileY = (int)centery - exBottom;
				int maxTileX = (int)centerx + exRight;
				int maxTileY = (int)centery + exBottom;

				// Rows are flipped with max_y, so pixelBounds.top is numerically larger than
				// pixelBounds.bottom.
				tile.pixelBounds.set(minTileX, max_y - minTileY, maxTileX, max_y - maxTileY);

				// Bottom and right use the index plus 1 so that the far edge of the last tile is
				// included.
				tile.bounds.top = (float)this.source.mercatorYToLatitude(zoom, minTileY);
				tile.bounds.left = (float)this.source.xToLongitude(zoom, minTileX);
				tile.bounds.bottom = (float)this.source.mercatorYToLatitude(zoom, maxTileY + 1);
				tile.bounds.right = (float)this.source.xToLongitude(zoom, maxTileX + 1);

				int minTileXI = (int)tile.pixelBounds.left;
				int minTileYI = (int)tile.pixelBounds.top;
				// Inclusive counts: a margin of 3 around centre index 100 spans 97 to 103, which
				// is 7 tiles.
				int tileXCnt = (int)tile.pixelBounds.right - (int)tile.pixelBounds.left + 1;
				int tileYCnt = (int)tile.pixelBounds.top - (int)tile.pixelBounds.bottom + 1;
				if (this.layer != null)
				{
					int maxZoom = ((TileLayerData.DefaultLayer)this.layer).maxZoom;
					for (int tx = 0; tx < tileXCnt; tx++) {
						for (int ty = 0; ty < tileYCnt; ty++) {
							int tileXIdx = tx + (int)minTileXI;
							// The flipped row index decreases as ty grows, so ty 0, the
							// northernmost row, lands at the top of the bitmap.
							int tileYIdx = (int)minTileYI - ty;
							float posXPixel = (float)tx * 512;
							float posYPixel = (float)ty * 512;

							String cacheKey = this.tileCache.tileKey(this.layer, tileXIdx, tileYIdx, zoom);
							Bitmap bitmapCache = this.tileCache.getCachedTile(cacheKey);
							if (bitmapCache == null)
							{
								bitmapCache = this.tileCache.getTile(null, this.layer, tileXIdx, tileYIdx, zoom, true, true, true);
								if (bitmapCache == null)
								{
									if (!this.missingKeys.contains(cacheKey))
									{
										this.missingKeys.add(cacheKey);
									}
								}
							}

							if (bitmapCache != null)
							{
								rect.set(0, 0, 512, 512);
								target.set(posXPixel, posYPixel, posXPixel + (float)512, posYPixel + (float)512);
								graphics.drawBitmap(bitmapCache, rect, target, this.bitmapPaint);
								bytesDrawn += bitmapCache.getByteCount();
							}
						}
					}
				}
			}
		}
		catch (RuntimeException dispatchEx)
		{
			throw dispatchEx;
		}
		catch (Exception localTileEx)
		{
			// 그 외 예외는 무시
		}

		return tile;
	}

	/**
	 * Runs the same grid computation as loadTile but draws nothing. It warms the cache through
	 * requestTile, records misses and adds the sizes of the bitmaps it got to bytesDrawn,
	 * returning as soon as the task is cancelled.
	 */
	public void preloadTiles(double posX, double posY, int zoom, TileRenderTask task, boolean scan)
	{
		if (this.tileLoader != null)
		{
			this.tileLoader.clearQueue();
		}

		float centerx = (float)this.source.longitudeToX(zoom, posX);
		float centery = (float)this.source.latitudeToY(zoom, posY);

		int exRight = (int)Math.round(this.viewWidth / 512F);
		int exBottom = (int)Math.round(this.viewHeight / 512F);
		int scanRight = (int)(exRight * 0.5) + exRight;
		int scanBottom = (int)(exBottom * 0.5) + exBottom;
		if (scan)
		{
			exRight = scanRight;
			exBottom = scanBottom;
		}

		if (renderMode < 3)
		{
			exRight = 0;
			exBottom = 0;
		}

		Rect clips = new Rect();
		RectF target = new RectF();
		clips.set(0, 0, this.viewWidth, this.viewHeight);
		try
		{
			if (this.layer == null || ((TileLayerData.DefaultLayer)this.layer).tileCount > 0)
			{
				int max_y = (int)(Math.pow(2, (double)zoom) - 1);

				int minTileX = (int)centerx - exRight;
				int minTileY = (int)centery - exBottom;
				int maxTileX = (int)centerx + exRight;
				int maxTileY = (int)centery + exBottom;

				target.set(minTileX, max_y - minTileY, maxTileX, max_y - maxTileY);

				int minTileXI = (int)target.left;
				int minTileYI = (int)target.top;
				int tileXCnt = (int)target.right - (int)target.left + 1;
				int tileYCnt = (int)target.top - (int)target.bottom + 1;
				if (this.layer != null)
				{
					TileLayerData.DefaultLayer spec = (TileLayerData.DefaultLayer)this.layer;
					for (int tx = 0; tx < tileXCnt; tx++) {
						for (int ty = 0; ty < tileYCnt; ty++) {
							// Checked before every tile, so cancellation takes effect within one
							// tile request.
							if (task.cancelled)
							{
								return;
							}
							int tileXIdx = tx + (int)minTileXI;
							int tileYIdx = (int)minTileYI - ty;

							String cacheKey = this.tileCache.tileKey(this.layer, tileXIdx, tileYIdx, zoom);
							Bitmap bitmapCache = this.tileCache.getCachedTile(cacheKey);
							if (bitmapCache == null)
							{
								bitmapCache = this.tileCache.requestTile(null, this.layer, tileXIdx, tileYIdx, zoom, true);
								if (bitmapCache == null)
								{
									if (!this.missingKeys.contains(cacheKey))
									{
										this.missingKeys.add(cacheKey);
									}
									// A miss adds nothing to bytesDrawn.
									continue;
								}
							}

							bytesDrawn += bitmapCache.getByteCount();
						}
					}
				}
			}
		}
		catch (RuntimeException dispatchEx)
		{
			throw dispatchEx;
		}
		catch (Exception localTileEx)
		{
			// 그 외 예외는 무시
		}
	}

	/**
	 * Fills a square cell of the given width, either as one white rectangle or, when useSimpleGrid
	 * is set, as a grid of white sub-squares, each with emptyTile drawn at its natural size at the
	 * sub-square's corner; a width of 300 with 8 divisions gives 64 cells of 37.5.
	 */
	public void drawPlaceholder(Canvas canvas, float x, float y, float width)
	{
		if (this.tileMode == 1)
		{
			this.gridDivisions = 4;
		}
		else
		{
			this.gridDivisions = 8;
		}
		if (!this.useSimpleGrid)
		{
			canvas.drawRect(x, y, x + width, y + width, this.fillPaint);
		}
		else
		{
			float subWidth = width / this.gridDivisions;
			for (int j = 0; j < this.gridDivisions; ++j)
			{
				for (int k = 0; k < this.gridDivisions; ++k)
				{
					canvas.drawRect(x + j * subWidth, y + k * subWidth, x + (float)j * subWidth + subWidth, y + (float)k * subWidth + subWidth, this.fillPaint);
					canvas.drawBitmap(this.emptyTile, x + (float)j * subWidth, y + (float)k * subWidth, null);
				}
			}
		}
	}
}
