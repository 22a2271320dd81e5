package app.media2;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;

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
         if(state == 0 && this.player != null && PlaybackController.playing && !this.player.isPlaying()) {
            this.player.start();
            return;
         }

         // States 1 (ringing) and 2 (off hook) both pause playback.
         if(state == 1 && this.player != null && this.player.isPlaying() && this.player.isPlaying()) {
            this.player.pause();
            return;
         }

         if(state == 2 && this.player != null && this.player.isPlaying() && this.player.isPlaying()) {
            this.player.pause();
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

   }
}
