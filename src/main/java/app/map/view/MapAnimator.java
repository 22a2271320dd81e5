/*
 * Runs pan and zoom animations of a MapPanel on a worker thread that advances one frame about
 * every 30 ms. animateTo and animateZoom first set stopRequested and join any running thread. They
 * then fill the shared fields (offsets, zoom targets, phase) and start a new thread on run(). A
 * request of one kind made while the other kind is running goes into an AnimationTask thread
 * instead. That thread blocks on pendingQueue until run() finishes: run() applies the final zoom,
 * rotates toward rotationTarget through localRound, sets state back to 0 and releases one waiting
 * task per pass.
 */
package app.map.view;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * MapPanelのアニメーションを作成するスレッドクラス
 */
public class MapAnimator implements Runnable {
	public MapAnimator(MapPanel mapView)
	{
		this.mapView = mapView;
	}

	public interface RotateSource {
		public float getRotateData();
	}

	/**
	 * The field is static, so every instance shares it; it holds at most 3 tokens. Each put from
	 * run releases one AnimationTask blocked in take, and put itself blocks while three tokens are
	 * still untaken.
	 */
	public static BlockingQueue<Integer> pendingQueue = new ArrayBlockingQueue<>(3);
	
	/**
	 * This must be the animated MapPanel. animateTo, animateZoom and run cast it to MapPanel, and
	 * run draws no frames while it is null.
	 */
	public RotateSource	source		= null;
	public float			rotationTarget = 0;
	public int				targetZoom;
	public byte			returnZoomDir;
	public byte			zoomDir;
	public float			currentZoom;
	public double pendingLat = 0;
	public double pendingLon = 0;
	public float deltaX;
	public float deltaY;
	public float currentX;
	public float currentY;
	public float velocityX;
	public float velocityY;
	public long lastTime;
	/**
	 * Phase 1 pans toward deltaX/deltaY, phase 2 zooms toward targetZoom, and phase 0 zooms back
	 * toward baseZoom. Finishing phase 1 moves on to phase 2.
	 */
	public byte phase = -1;
	public int duration;
	public volatile boolean stopRequested;
	public double finalLat;
	public double finalLon;
	public boolean inertial = true;
	public volatile Thread	thread		= null;
	public MapPanel	mapView		= null;
	/**
	 * Counts AnimationTask threads that were started but not yet released; run decrements it once
	 * for each token it puts.
	 */
	public int	queueNum = 0;
	public int	baseZoom;
	/**
	 * AnimationTask loops keep waiting while this is true; run and animateZoom clear it.
	 */
	public boolean	queueFlg = false;
	public boolean smooth;

	// 0: 停止中, 1: 移動中, 2: ズーム中
	public int state = 0;
	
	public void animateTo(double currentLatitude, double currentLongitude, double latitude, double longitude, int currentZoom, int zoom, int animationTime, float rotationDegree, boolean smooth)
	{
		// ズーム中はキューに積んで後で実行する
		if (state != 0 && state != 1)
		{
			queueNum++;
			queueFlg = true;
			// The task thread starts now but blocks in take until run releases it, and then it
			// replays this same call.
			new AnimationTask(pendingQueue, currentLatitude, currentLongitude, latitude, longitude, currentZoom, zoom, animationTime, rotationDegree, smooth, 1).start();
		}
		else 
		{
			state = 1;

			// Setting stopRequested makes a running loop exit; the join waits until that thread has
			// ended before the new animation fields are set. A pan's thread is named in thread as
			// it starts, so a pan started just before is joined too.
			stopRequested = true;
			while (thread != null) {
				try {
					thread.join();
				} catch (Exception e) {
				}
			}

			pendingLat = latitude;
			pendingLon = longitude;

			this.smooth = smooth;
			this.currentZoom = currentZoom;
			this.baseZoom = currentZoom;
			// Pixel gap at baseZoom between the current centre and the target, later multiplied by
			// animationTime. For example, a 100 px gap with animationTime 2 becomes 200.
			double _distX = mapView.projection.longitudeToX(this.baseZoom, currentLongitude) - mapView.projection.longitudeToX(this.baseZoom, longitude);
			double _distY = mapView.projection.latitudeToY(this.baseZoom, currentLatitude) - mapView.projection.latitudeToY(this.baseZoom, latitude);
			_distX *= animationTime;
			_distY *= animationTime;
			float distX = (float)_distX;
			float distY = (float) _distY;
			// The y offset is flipped when the layer's yDirection is negative; map must then be a
			// TileLayerData.DefaultLayer for the cast to succeed.
			boolean negative = (mapView.map !=null) && (((TileLayerData.DefaultLayer)mapView.map).yDirection < 0);
			if (negative)
				distY = -distY;

			// Rotates the offset by the map rotation. With 90 degrees, distX 100 and distY 0
			// become a deltaX of about 0 and a deltaY of 100.
			float radians = (float) Math.toRadians(rotationDegree);
			this.deltaX = (float) (distX * Math.cos(radians) - distY * Math.sin(radians));
			this.deltaY = (float) (distX * Math.sin(radians) + distY * Math.cos(radians));
			this.finalLat = latitude;
			this.finalLon = longitude;
			// currentZoom equals baseZoom here, so returnZoomDir is always -1.
			if (currentZoom < this.baseZoom) {
				this.returnZoomDir = 1;
			} else {
				this.returnZoomDir = -1;
			}
			if (this.baseZoom < zoom) {
				this.zoomDir = 1;
			} else {
				this.zoomDir = -1;
			}
			this.targetZoom = zoom;
			// The pan lasts 500 ms: each frame adds delta times the elapsed ms divided by 500.
			this.duration = 500;
			this.inertial = false;
			this.phase = 1;
			this.currentX = 0;
			this.currentY = 0;
			this.lastTime = System.currentTimeMillis();
			this.stopRequested = false;
			// source is cast to MapPanel, so it must be set and be a MapPanel before animating.
			MapPanel view = (MapPanel) source;
			view.animationTargetZoom = zoom;
			view.animationStartZoom = currentZoom;
			(thread = new Thread(this, "Animatable Moving")).start();
		}
	}
	
	/**
	 * A request made while a pan runs is queued with its start zoom rounded to an int, so 11.6
	 * becomes 12.
	 */
	public void animateZoom(float currentZoom, int zoom)
	{
		// 移動中はキューに積んで後で実行する
		if (state != 0 && state != 2)
		{
			queueNum++;
			queueFlg = true;
			new AnimationTask(pendingQueue, Math.round(currentZoom), zoom, 2).start();
		}
		else 
		{
			state = 2;

			try{
				stopRequested = true;
				queueFlg = false;

				// スレッドが終了するまで待ち続ける。
				while (thread != null) {
					try {
						thread.join();
					} catch (InterruptedException e) {
						// InterruptedException は何もしない
					}
				}
			}catch(Exception e){}
		
			this.smooth = false;
			// For example, going from 11.5 to 13 gives 1, and going from 13 to 13 gives -1.
			this.zoomDir = (byte) (currentZoom < zoom ? 1 : -1);
			this.currentZoom = currentZoom;
			this.targetZoom = zoom;
			this.phase = 2;
			this.inertial = false;
			this.lastTime = System.currentTimeMillis();
			this.stopRequested = false;
			MapPanel view = (MapPanel) source;
			view.animationTargetZoom = zoom;
			view.animationStartZoom = Math.round(currentZoom);
			// Unlike animateTo, this does not assign thread; run assigns it as its first step.
			new Thread(this, "Animatable Zooming").start();
		}
	}
	
	/**
	 * 異なるスレッドからアニメーション作成する。
	 */
	public void run()
	{

		// Publishing the running thread lets later animateTo and animateZoom calls find and join
		// it.
		thread = Thread.currentThread();
		try {

			float currentZoom = this.currentZoom;
			// A gap of more than 2 levels uses 20 steps, otherwise 10. From 10 to 14 that is 0.2
			// per frame, and from 10 to 12 it is also 0.2.
			int numberOfSteps = Math.abs(currentZoom - this.targetZoom) > 2 ? 20 : 10; 
			float stretchStep = Math.abs(currentZoom - this.targetZoom) / (float)numberOfSteps;;
			
			boolean running = true;
			
			while (!stopRequested && running) {
				Thread.sleep(30);
				running = true;

				long timeNow = System.currentTimeMillis();
				// The real elapsed time, not the 30 ms sleep, decides how far a pan frame moves.
				int millisecondsSinceLastFrame = (int) (timeNow - lastTime);
				float panX;
				float panY;
				if (inertial && velocityX > 0) {
					panX = currentX + 0 * velocityX * millisecondsSinceLastFrame;
				} else {
					panX = currentX;
				}
				if (inertial && velocityY > 0) {
					panY = currentY + 0 * velocityY * millisecondsSinceLastFrame;
				} else {
					panY = currentY;
				}
				// animateTo and animateZoom both clear inertial, so their frames advance through
				// this branch.
				if (!inertial) {
					if (phase != 0 && phase != 2) {
						if (duration > 0) {
							// For example, deltaX 1000, duration 500 and 30 ms elapsed add 60 px.
							panX += deltaX * millisecondsSinceLastFrame / duration;
							panY += deltaY * millisecondsSinceLastFrame / duration;
							// Clamps from either side: for a positive delta once panX passes
							// deltaX, and for a zero or negative delta once panX is at or below
							// it.
							if ((deltaX > 0) == (panX > deltaX))
								panX = deltaX;
							if ((deltaY > 0) == (panY > deltaY))
								panY = deltaY;
						} 
					}
					else {
						// The step is clamped to fin, so it never overshoots. For example, going
						// down from 10.1 toward 10 with a step of 0.2 stops at 10.
						byte dir = phase == 2 ? zoomDir : returnZoomDir;
						float fin = phase == 2 ? targetZoom : baseZoom;
						float step = dir < 0 ? (currentZoom - stretchStep) : (currentZoom + stretchStep);
						currentZoom = dir < 0 ? (step < fin ? fin : step) : (step > fin ? fin : step);
					}
				}

				if (!stopRequested && source != null) {
					// Pan frames pass the previous and new offsets; zoom frames pass the zoom
					// value.
					if (inertial || phase == 1) {
						((MapPanel) source).onScrollDelta(currentX, currentY, panX, panY,
								smooth);
					} else {
						((MapPanel) source).setZoomInternal(currentZoom, smooth);
					}
				}
				lastTime = timeNow;

				if (inertial) {
					velocityX -= (0.0f * millisecondsSinceLastFrame);
					velocityY -= (0.0f * millisecondsSinceLastFrame);

					currentX = panX;
					currentY = panY;

					if (velocityX > 0.5 || velocityY > 0.5) {
						running = true;
					} else {
						running = false;
					}
				}
				else {
					switch (phase) {
					default: {
						currentX = panX;
						currentY = panY;

						// Once both offsets reach the delta, the view centre is set to the exact
						// final coordinates and the zoom phase starts.
						if (Math.abs(currentX - deltaX) < 1e-07 && Math.abs(currentY - deltaY) < 1e-07) {
							phase++;
							MapPanel view = (MapPanel) source;
							view.centerLat = finalLat;
							view.centerLon = finalLon;
							view.postInvalidate();
						}
						break;
					}
					case 2:
						this.currentZoom = currentZoom;
						// Ends when the zoom reaches targetZoom or lands back on baseZoom.
						running = Math.abs(currentZoom - baseZoom) >= 1e-07;
						if(this.targetZoom == this.currentZoom) running = false;
						break;
					case 0:
						this.currentZoom = currentZoom;
						// Back at baseZoom, the offsets reset and panning begins.
						if (Math.abs(currentZoom - baseZoom) < 1e-07 ) {
							currentX = currentY = 0;
							phase++;
						}
						break;
					}
				}

			}
			
			
			// This also runs after a stop request. Because the caller is still joining, a stopped
			// animation still snaps to its targetZoom and finishes rotating before the next one
			// begins.
			running = true;
			while ( running && source!=null ) 
			{
				// 最終ズームを反映し、ドラッグアニメーションを止める
				if (phase > 0) {
					float zoom = targetZoom;
					MapPanel view = (MapPanel) source;
					view.zoom = zoom;
					MapPanel.ZoomDisableListener listener = view.disableZoomListener;
					if (listener != null) {
						listener.onDisableScroll(zoom, view.getCenterPoint());
					}
					MapAnimator dragging = view.animatedDraggingThread;
					if (dragging != null) {
						dragging.stopRequested = true;
					}
				}
				
				// Each pass of this loop makes one rotation step and reapplies the final zoom; the
				// loop ends when localRound reports the rotation done.
				running = localRound(rotationTarget, source.getRotateData());

				state = 0;

				if(queueNum > 0) {
					// Each leftover queued request releases one waiting AnimationTask. The flag is
					// cleared first, so the released task replays once and leaves its loop.
					queueFlg = false;
					pendingQueue.put(queueNum);
					queueNum--;

				}
			}
			
		} catch (InterruptedException e) {
		}

		// Sets the pan target as the centre again at the end. A latitude or longitude of exactly 0
		// counts as nothing pending.
		if(pendingLat != 0 && pendingLon != 0) {
			mapView.setCenterPoint(pendingLon, pendingLat);
			pendingLat = 0;
			pendingLon = 0;
		}
		// Cleared last, which releases the join loops in animateTo and animateZoom.
		thread = null;
	}
	
	/**
	 * 回転角を一定の速度規定された間隔で角度を変える
	 */
	private boolean localRound(  float angle , float currentAngle ) throws InterruptedException
	{
		boolean running = false;

		float diffMax;
		float diffMin;
		// 角度を変える
		float angleDiff2 = (angle - currentAngle);
		// Java's % keeps the sign of the dividend. With a target of 10 and a current angle of 350,
		// the gap -340 gives 20 and -340, so 20 is chosen.
		diffMax = (angleDiff2+360 ) % 360;
		diffMin = (angleDiff2-360 ) % 360;
		// 絶対値の小さい方向に回転する
		if( Math.abs(diffMax)<Math.abs(diffMin) )
			angleDiff2 = diffMax;
		else
			angleDiff2 = diffMin;
		
		float absDiff = Math.abs( angleDiff2 );
		// Each step waits 60 ms and then turns a tenth of the gap, so 350 toward 10 first goes to
		// 352. A gap under 1 degree snaps to the target and returns false, and a zero gap returns
		// false at once.
		if( absDiff > 0 )
		{
			Thread.sleep(60);
			if ( absDiff < 1 )
			{
				((MapPanel) source).applyRotation( angle );	// 角度が1未満の場合、角度を設定して終了
			}
			else
			{
				((MapPanel) source).applyRotation( (absDiff/10*Math.signum( angleDiff2 ) + source.getRotateData())%360 ); //角度を変える
				running = true;
			}
		}
		return running;
	}

	/**
	 * キューを待って保留中の移動、ズームのアニメーションを実行するスレッド
	 */
	public class AnimationTask extends Thread {

		public BlockingQueue<Integer> queue;
		public double currentLatitude, currentLongitude, latitude, longitude;
		public int currentZoom, zoom, animationTime;
		public float rotationDegree;
		public boolean smooth;
		public int mode;

		public void run() {
			// Each pass waits for one token and then replays the stored request. The flag is
			// checked only between passes.
			while (queueFlg) {
				try {
					queue.take();

					// Mode 2 replays a zoom and mode 1 replays a pan.
					if (mode == 2) {
						animateZoom(this.currentZoom, this.zoom);
					} else if (mode == 1) {
						animateTo(this.currentLatitude, this.currentLongitude,
								this.latitude, this.longitude, this.currentZoom, this.zoom, this.animationTime, this.rotationDegree, this.smooth);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public AnimationTask(BlockingQueue<Integer> queue, double currentLatitude,
				double currentLongitude, double latitude, double longitude,
				int currentZoom, int zoom, int animationTime,
				float rotationDegree, boolean smooth, int mode) {
			this.queue = queue;
			this.currentLatitude = currentLatitude;
			this.currentLongitude = currentLongitude;
			this.latitude = latitude;
			this.longitude = longitude;
			this.currentZoom = currentZoom;
			this.zoom = zoom;
			this.animationTime = animationTime;
			this.rotationDegree = rotationDegree;
			this.smooth = smooth;
			this.mode = mode;
		}

		/**
		 * Zoom-only request; the position fields stay 0.
		 */
		public AnimationTask(BlockingQueue<Integer> queue, int currentZoom, int zoom, int mode) {
			this.queue = queue;
			this.currentZoom = currentZoom;
			this.zoom = zoom;
			this.mode = mode;
		}
	}
}
