/*
 * Pauses a MediaPlayer when a call rings or is answered, and restarts it when the line goes idle,
 * but only while PlaybackController's shared playing flag is still true. PlaybackController
 * creates one listener per play and registers it for call-state events.
 */
package app.media2;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallPauseListener extends PhoneStateListener {
   public MediaPlayer player = null;

   public CallPauseListener(MediaPlayer player) {
      this.player = player;
   }

   @Override
   public void onCallStateChanged(int state, String incomingNumber) {
      try {
         // State 0 is idle: playback resumes once the call ends, unless the user paused or
         // stopped it.
         if(state == TelephonyManager.CALL_STATE_IDLE && this.player != null && PlaybackController.playing && !this.player.isPlaying()) {
            this.player.start();
            return;
         }

         // Ringing and off-hook pause only a player that is currently playing; playing stays true,
         // so the next idle state resumes it.
         if(state == TelephonyManager.CALL_STATE_RINGING && this.player != null && this.player.isPlaying() && this.player.isPlaying()) {
            this.player.pause();
            return;
         }

         if(state == TelephonyManager.CALL_STATE_OFFHOOK && this.player != null && this.player.isPlaying() && this.player.isPlaying()) {
            this.player.pause();
            return;
         }
      } catch (Exception e) {
         // A player call made in a state it does not accept throws; the exception is printed and
         // that call-state event is dropped.
         e.printStackTrace();
         return;
      }

   }
}
