/*
 * Holds one shared MediaPlayer, a playing flag and the current call listener as static state.
 * playById plays a MediaStore audio item by id and playFile plays a path; both reset the player,
 * prepare it synchronously, start it, set playing and register a CallPauseListener, which reads
 * playing to decide whether to resume after a call. stopPlayback releases the player and clears
 * the flag, so the next play creates a new player.
 */
package app.media2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;

public class PlaybackController {
   /**
    * Set true when playback starts and false only in stopPlayback; CallPauseListener reads it.
    */
   public static boolean playing = false;
   public static MediaPlayer player = null;
   public static CallPauseListener listener = null;

   public static void playById(Context context, long id) {
      if(player == null) {
         player = new MediaPlayer();
      }

      Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
      if(player != null) {
         try {
            // Reset returns the player to idle so that a new data source can follow a previous
            // track.
            player.reset();
            player.setDataSource(context, uri);
            // prepare blocks until the media is ready; if it fails, the exception is dropped and
            // playing keeps its old value.
            player.prepare();
            player.start();
            playing = true;
            listenForCalls(context);
         } catch (IOException e) {
            e.getMessage();
         } catch (IllegalStateException e) {
            e.getMessage();
         }
      }
   }

   public static void playFile(Context context, String path) {
      if(player == null) {
         player = new MediaPlayer();
      }

      if(player != null) {
         try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.setLooping(false);
            player.start();
            playing = true;
            listenForCalls(context);
         } catch (IOException e) {
            e.getMessage();
         } catch (Exception e) {
            e.getMessage();
         }
      }
   }

   // Each play replaces the previous call listener with one for the current player.
   private static void listenForCalls(Context context) {
      TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if(listener != null) phone.listen(listener, PhoneStateListener.LISTEN_NONE);
      // The new listener holds the player that was current at this play.
      listener = new CallPauseListener(player);
      phone.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
   }

   public static void stopPlayback() {
      // Acts only on a player that is currently playing; a paused player is kept and playing stays
      // true.
      if(player != null && player.isPlaying()) {
         player.stop();
         player.release();
         player = null;
         playing = false;
      }
   }
}
