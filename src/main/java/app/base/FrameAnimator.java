/*
 * Animates an ImageView by swapping its background through an array of drawable resource ids,
 * using a Handler runnable that reposts itself every delayMs (50 ms by default). FrameAnimator is
 * a lazily created singleton, and every FrameTask shares its looping and endNotified flags.
 * FrameTask is an inner class, so it must be created from an instance, e.g. getInstance().new
 * FrameTask(view, frames). A task runs after start() and ends on stop() or when its view is
 * collected. With looping off, it stops on the last frame and sends message 1 once to
 * MainPage.messageHandler.
 */
package app.base;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.eltara.slink.MainPage;

import java.lang.ref.SoftReference;

public final class FrameAnimator {

    public static FrameAnimator instance;

    public static FrameAnimator getInstance() {
        if (instance == null) {
            instance = new FrameAnimator();
        }
        return instance;
    }

    public class FrameTask {

        public int[] frames;
        public int index;
        public int delayMs;
        public boolean running;
        public boolean posted;
        public SoftReference<ImageView> viewRef;
        public Handler handler = new Handler();

        public FrameTask(ImageView view, int[] frames) {
            this.frames = frames;
            this.index = -1;
            this.viewRef = new SoftReference<>(view);
            this.running = false;
            this.posted = false;
            this.delayMs = 50;
        }

        public synchronized void start() {
            this.index = 0;
            this.running = true;
            // A chain that is already posted picks up the reset index and running flag, so a
            // second runnable is never posted.
            if (this.posted) {
                return;
            }
            this.posted = true;

            handler.post(new Runnable() {

                @Override
                public void run() {

                    ImageView view = viewRef.get();
                    if (!running || view == null) {
                        posted = false;
                        return;
                    }

                    posted = true;

                    // While the view is hidden the frame does not advance, but the runnable still
                    // reposts itself. With three frames and looping on, the ticks show frames 1
                    // and 2, then wrap to frame 0.
                    if (view.isShown()) {
                        int index = ++FrameTask.this.index;
                        if (index >= frames.length) {
                            if (looping) {
                                FrameTask.this.index = 0;
                            } else {
                                FrameTask.this.index = frames.length - 1;
                                stop();

                                if (endNotified == false) {
                                    Handler handler = MainPage.messageHandler;

                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);

                                    endNotified = true;
                                }
                            }
                        }

                        view.setBackgroundResource(frames[FrameTask.this.index]);
                    }

                    handler.postDelayed(this, delayMs);
                }
            });
        }

        public synchronized void stop() {
            this.running = false;
        }
    }

    public boolean looping = true;
    public boolean endNotified = false;

}
