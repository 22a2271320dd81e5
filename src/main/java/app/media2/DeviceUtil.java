/*
 * Static helpers for the sync client: the Wi-Fi MAC as bytes, big-endian packing and parsing of
 * numbers, local file paths under the sync folder, date text, free storage, Wi-Fi state and one
 * process-wide partial wake lock. buildHeader and readCommand write and read the same 16-byte
 * header layout, with the magic at bytes 0–3 and the command short at bytes 10–11. wakeLock is
 * shared static state: acquireWakeLock creates it only while the field is null, and
 * releaseWakeLock clears it so the next acquire builds a new lock.
 */
package app.media2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.format.DateFormat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;

import app.util.StringUtil;

public class DeviceUtil {
   /**
    * Null means this class holds no lock; set by acquireWakeLock and cleared by releaseWakeLock.
    */
   public static PowerManager.WakeLock wakeLock = null;

   /**
    * Parses the MAC text two hex digits per byte, e.g. "00:1a:2b:3c:4d:5e" becomes "001a2b3c4d5e"
    * and then {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e}.
    */
   public static byte[] getMacBytes(Context context) {
      byte[] bytes = new byte[6];
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      // With Wi-Fi off, the address is not read and a fixed six-byte array is returned instead.
      if(!wifiManager.isWifiEnabled()) {
         bytes[0] = -112;
         bytes[1] = -111;
         bytes[2] = -110;
         bytes[3] = -109;
         bytes[4] = -108;
         bytes[5] = -107;
         return bytes;
      } else {
         WifiInfo info = wifiManager.getConnectionInfo();
         bytes = null;
         String mac;
         if(info == null) {
            mac = null;
         } else {
            mac = info.getMacAddress();
         }

         String hex;
         if(mac != null) {
            hex = mac.replace(":", "").replace(".", "");
         } else {
            // Missing connection info or address gives twelve zero digits, so the result is six
            // zero bytes.
            hex = "000000000000";
         }

         if(hex != null && hex.length() != 0) {
            // The digit count is halved, so an odd count drops the last digit.
            bytes = new byte[hex.length() / 2];

            for(int i = 0; i < bytes.length; ++i) {
               try {
                  // A pair that does not parse as hex leaves that byte at 0 instead of failing the
                  // whole address.
                  bytes[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
               } catch (NumberFormatException e) {
               }
            }
         }

         return bytes;
      }
   }

   public static String decodeUtf16(byte[] data, int offset, int length) {
      try {
         // UTF-16LE takes two bytes per character, so length is a byte count; an empty string is
         // returned if the charset is missing.
         return new String(data, offset, length, "UTF-16LE");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Each byte is masked with 255 so a negative byte does not sign-extend over the higher bits;
    * e.g. {0x00, 0x00, 0x01, 0x02} reads as 258.
    */
   public static int readInt32(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static long readInt64(byte[] data, int offset) {
      // Masking with 0xffL widens each byte to long before shifting, which lets shifts of 32 and
      // more keep their bits.
      long value = (data[offset] & 0xffL) << 56 | (data[offset + 1] & 0xffL) << 48 | (data[offset + 2] & 0xffL) << 40
            | (data[offset + 3] & 0xffL) << 32 | (data[offset + 4] & 0xffL) << 24 | (data[offset + 5] & 0xffL) << 16
            | (data[offset + 6] & 0xffL) << 8;
      return data[offset + 7] & 0xffL | value;
   }

   /**
    * Unsigned big-endian 16-bit value in the range 0 to 65535, e.g. {0x01, 0x04} gives 260.
    */
   public static int readInt16(byte[] data, int offset) {
      return (data[offset] & 255) << 8 | data[offset + 1] & 255;
   }

   /**
    * Inverse of readInt32: 258 becomes {0, 0, 1, 2}.
    */
   public static byte[] intToBytes(int value) {
      byte[] bytes = new byte[4];
      bytes[3] = (byte)(value & 255);
      bytes[2] = (byte)(value >> 8 & 255);
      bytes[1] = (byte)(value >> 16 & 255);
      bytes[0] = (byte)(value >> 24 & 255);
      return bytes;
   }

   // Big-endian over the whole array, so two bytes read as a 16-bit and four as a 32-bit value.
   public static int bytesToInt(byte[] bytes) {
      int value = 0;
      for(byte b : bytes) {
         // Arrays longer than four bytes keep only the last four, because earlier bytes shift out
         // of the int.
         value = value << 8 | b & 255;
      }
      return value;
   }

   public static byte[] doubleToBytes(double value) {
      // ByteBuffer's default big-endian order gives the eight IEEE 754 bytes, high byte first.
      return ByteBuffer.allocate(8).putDouble(value).array();
   }

   // XOR of every byte of a frame whose checksum byte is still 0.
   public static byte checksum(byte[] packet) {
      byte sum = 0;
      for(byte b : packet) {
         sum ^= b;
      }
      return sum;
   }

   /**
    * Hex digits are not zero-padded, so 0x0a prints as "a"; exactly six bytes are read, so a
    * shorter array throws.
    */
   public static String formatMac(byte[] mac) {
      String text = Integer.toHexString(mac[0] & 255);

      for(int i = 1; i < 6; ++i) {
         text = StringUtil.joinBuilder(text, ":").append(Integer.toHexString(mac[i] & 255)).toString();
      }

      return text;
   }

   public static synchronized String formatDate(long millis) {
      return (String)DateFormat.format("yyyy-MM-dd hh:mm", new Date(millis));
   }

   // The sync folder: the "pcsync.root" property when set, else <external storage>/SimpleSync/.
   public static String syncRoot() {
      return System.getProperty("pcsync.root", Environment.getExternalStorageDirectory().getPath() + "/SimpleSync") + "/";
   }

   /**
    * Type codes map to folders as 2 Music, 1 Video, 4 Photo and 5 Files; any other code gives an
    * empty string.
    */
   public static String buildLocalPath(String name, byte type) {
      StringBuilder builder = new StringBuilder();
      if(type == 2) {
         // Each "//" in the result is replaced by "/", so a name starting with "/" still yields a
         // single separator.
         name = StringUtil.concat(builder, syncRoot() + "Music/", name).replaceAll("//", "/");
      } else if(type == 1) {
         name = StringUtil.concat(builder, syncRoot() + "Video/", name).replaceAll("//", "/");
      } else if(type == 4) {
         name = StringUtil.concat(builder, syncRoot() + "Photo/", name).replaceAll("//", "/");
      } else if(type == 5) {
         name = StringUtil.concat(builder, syncRoot() + "Files/", name).replaceAll("//", "/");
      } else {
         name = "";
      }

      return name;
   }

   public static synchronized String formatTimestamp(long seconds) {
      // Same format as formatDate, but the argument is in seconds and is multiplied by 1000 first.
      return (String)DateFormat.format("yyyy-MM-dd hh:mm", new Date(seconds * 1000L));
   }

   /**
    * Does nothing while the field is non-null, so repeated calls before a release keep one lock.
    */
   public static void acquireWakeLock(Context context) {
      if(wakeLock == null) {
         PowerManager.WakeLock lock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPNSUtil");
         wakeLock = lock;
         if(!lock.isHeld()) {
            wakeLock.acquire();
         }
      }

   }

   /**
    * Release happens only if the lock is held, but the field is cleared either way.
    */
   public static void releaseWakeLock() {
      if(wakeLock != null && wakeLock.isHeld()) {
         wakeLock.release();
      }

      wakeLock = null;
   }

   // 16-byte packet header starting with the "CPNS" magic
   public static byte[] buildHeader(int command) {
      // Layout: magic at 0–3, short 257 (bytes 01 01) at 4–5, zero int at 6–9, command short at
      // 10–11, zero int at 12–15.
      ByteBuffer buffer = ByteBuffer.allocate(16);
      buffer.put(new byte[]{(byte)67, (byte)80, (byte)78, (byte)83});
      buffer.putShort((short)257);
      buffer.putInt(0);
      buffer.putShort((short)command);
      buffer.putInt(0);
      return buffer.array();
   }

   public static void dumpHex(String tag, byte[] data, int length) {
      String line = "";

      for(int i = 0; i < length; ++i) {
         line = StringUtil.newBuilder(line).append(Integer.toHexString(data[i] & 255)).append("-").toString();
         if(i % 10 == 0 && i != 0) {
            line = "";
         }
      }

      line.length();
   }

   /**
    * Free space in bytes is available blocks times block size, for the internal data partition or
    * the external storage.
    */
   public static long getFreeStorage(boolean internal) {
      File directory = internal ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();

      StatFs stat = new StatFs(directory.getPath());
      long blockSize = stat.getBlockSize();
      return stat.getAvailableBlocks() * blockSize;
   }

   public static boolean isWifiAvailable(Context context) {
      // A device without Wi-Fi returns null here and this throws.
      return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
   }

   public static boolean isWifiConnected(Context context) {
      // Looks up the same Wi-Fi network info as isWifiAvailable.
      return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
   }

   /**
    * Returns 0 when fewer than 16 bytes lie between offset and end, when the magic does not match,
    * or when the command falls outside 1 to 1284; a header from buildHeader(5) reads back as 5.
    */
   public static short readCommand(byte[] data, int offset, int end) {
      if(end - offset < 16) {
         return 0;
      } else {
         if(data[offset] == 67 && data[offset + 1] == 80 && data[offset + 2] == 78 && data[offset + 3] == 83) {
            if(data[offset + 4] == 1) {
               byte flags = data[offset + 5];
            }

            // Casting to short makes values of 32768 and above negative, so they fail the range
            // check.
            short value = (short)readInt16(data, offset + 10);
            if(value >= 1 && value <= 1284) {
               return value;
            }
         }

         return 0;
      }
   }
}
