/*
 * Checks once, by reflection, whether MotionEvent offers per-pointer methods. It keeps the
 * getPointerCount, getX(int) and getY(int) handles for later calls and records success in
 * reflectionSupported.
 */
package app.map.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MultiTouchHelper {
	
	public interface TouchListener {
	}
	public final TouchListener listener;
	   public Method pointerCountMethod = null;
	   public Method xMethod = null;
	   public Method yMethod = null;
	   public boolean reflectionSupported = false;
	   public boolean pointerActive = false;
	   public float maxDistance = 100.0F;
	   public float scaleFactor = 1.0F;
	   public PointF lastPoint = new PointF();
	   
	public MultiTouchHelper(Context context, MultiTouchHelper.TouchListener listener) {

	      this.listener = listener;

	      try {
	         this.pointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[0]);
	         // Looked up only to confirm it exists. If this or any other lookup is missing, the
	         // checked exception reaches the second catch, which clears reflectionSupported;
	         // runtime exceptions are rethrown.
	         MotionEvent.class.getMethod("getPointerId", new Class[]{Integer.TYPE});
	         this.xMethod = MotionEvent.class.getMethod("getX", new Class[]{Integer.TYPE});
	         this.yMethod = MotionEvent.class.getMethod("getY", new Class[]{Integer.TYPE});
	         this.reflectionSupported = true;
	      } catch (RuntimeException e) {
	         throw e;
	      } catch (Exception e) {
	         this.reflectionSupported = false;
	      }
	   }
}
