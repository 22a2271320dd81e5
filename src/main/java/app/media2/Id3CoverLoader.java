/*
 * Extracts embedded cover art from an audio file's ID3v2 tag. The first read fills the shared
 * static buffer; after the "ID3" marker and the major version are checked, the bytes from offset
 * 10 up to 4096 are scanned for the frame id. The frame size is decoded by version, the JPEG start
 * is found, and any image bytes past the buffered ones are read from the same stream.
 * BitmapFactory then decodes the bytes. Each failure closes the stream and returns null.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Id3CoverLoader {
   /**
    * One shared buffer for every call; loadAlbumArt is synchronized so loads take turns with it.
    */
   public static byte[] buffer = new byte[100000];

   // Reads the JPEG cover from the "APIC" frame of an ID3v2 tag and scales it down to at most 200x200.
   public static synchronized Bitmap loadAlbumArt(String path) {
      File file = new File(path);
      if(!file.exists()) {
         return null;
      }

      // Files under 4096 bytes are rejected before the file is opened.
      if(file.length() < 4096L) {
         return null;
      }

      FileInputStream stream;
      try {
         stream = new FileInputStream(file);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return null;
      }

      int read;
      try {
         // A single read that may fill less than the whole buffer; read bounds both the frame scan
         // and the first image copy.
         read = stream.read(buffer);
      } catch (IOException e) {
         e.printStackTrace();

         try {
            stream.close();
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }

         return null;
      }

      int sizeLength;
      try {
         // sizeLength is how many bytes the frame size takes: 3 unless the version is 3 or 4,
         // where it becomes 4. The JPEG scan starts that many bytes past the size.
         sizeLength = 3;
         if(!new String(buffer, 0, 3, "UTF-8").equals("ID3")) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            return null;
         }
      } catch (Exception e) {
         e.printStackTrace();

         try {
            stream.close();
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }

         return null;
      }

      // Byte 3 of the tag header is the major version; versions below 2 are rejected.
      int version = buffer[3] & 255;
      if(version < 2) {
         file.getAbsolutePath();

         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         return null;
      }

      // found stays 1 unless the JPEG marker search fails; stop is set only for an unknown version
      // and ends the loop.
      int position = 10;
      int found = 1;
      int stop = 0;

      // Tag bytes beyond 4096 are never scanned, even when the buffer holds more.
      while(position < read && stop == 0 && position < 4096) {
         byte[] data = buffer;
         int next = position + 1;
         // The four id bytes are compared one after another; on a mismatch the scan resumes after
         // the bytes already compared.
         if(data[position] == 65) {
            position = next + 1;
            if(data[next] != 80) {
               continue;
            }

            next = position + 1;
            if(data[position] == 73) {
               position = next + 1;
               if(data[next] != 67) {
                  continue;
               }

               int frameSize;
               if(version != 2) {
                  int high;
                  byte low;
                  if(version != 3) {
                     if(version != 4) {
                        stop = 1;
                        continue;
                     }

                     // Version 4 sizes are synchsafe: each byte gives 7 bits, so bytes 00 00 02 01
                     // give 2 << 7 | 1 = 257.
                     high = (data[position] & 255) << 21 | (data[position + 1] & 255) << 14 | (data[position + 2] & 255) << 7;
                     low = data[position + 3];
                  } else {
                     // Version 3 sizes are plain big-endian, so the same bytes 00 00 02 01 give
                     // 513.
                     high = (data[position] & 255) << 24 | (data[position + 1] & 255) << 16 | (data[position + 2] & 255) << 8;
                     low = data[position + 3];
                  }

                  frameSize = high | low & 255;
                  sizeLength = 4;
               } else {
                  // Version 2 uses a three-byte big-endian size.
                  frameSize = (data[position] & 255) << 16 | (data[position + 1] & 255) << 8 | data[position + 2] & 255;
               }

               // look for the JPEG start marker (FF D8) within the first 100 bytes of the frame
               int start;
               int scan = start = position + sizeLength;
               int offset;
               while(true) {
                  offset = scan - start;
                  // The search gives up if no marker lies within 100 bytes of the start or before
                  // the end of the bytes read.
                  if(offset >= 100 || scan + 1 >= read) {
                     found = 0;
                     break;
                  }

                  byte[] bytes = buffer;
                  if((bytes[scan] & 255) == 255 && (bytes[scan + 1] & 255) == 216) {
                     break;
                  }

                  ++scan;
               }

               if(found == 0) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  return null;
               }

               // Example: frameSize 5000 with the marker 13 bytes past the start gives 5000 - 13 +
               // 2 = 4989 bytes to decode; lengths of zero or less, or longer than the file, are
               // rejected.
               int imageLength = frameSize - offset + 2;
               if(imageLength <= 0 || imageLength > file.length()) {
                  try {
                     stream.close();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  return null;
               }

               byte[] image;
               try {
                  // A frame size large enough to exhaust memory is caught here instead of crashing
                  // the caller.
                  image = new byte[imageLength];
               } catch (OutOfMemoryError e) {
                  try {
                     stream.close();
                  } catch (IOException closeError) {
                     closeError.printStackTrace();
                  }

                  return null;
               }

               byte[] source = buffer;
               // Counted from the bytes read, so the copy takes no stale data from a previous file.
               int available = read - scan;
               // If the whole image is already buffered, one copy is enough. Otherwise the
               // buffered part is copied and the rest is read from the stream, which is positioned
               // just past the first read.
               if(available > imageLength) {
                  System.arraycopy(source, scan, image, 0, imageLength);
               } else {
                  System.arraycopy(source, scan, image, 0, available);
                  int lastRead = 0;

                  while(available < imageLength) {
                     int remaining = imageLength - available;

                     try {
                        // Reads repeat until the array is full; end of stream before that returns
                        // null.
                        lastRead = stream.read(image, available, remaining);
                        if(lastRead < 0) {
                           try {
                              stream.close();
                           } catch (IOException closeError) {
                              closeError.printStackTrace();
                           }

                           return null;
                        }

                        available += lastRead;
                     } catch (Exception e) {
                        e.printStackTrace();

                        try {
                           stream.close();
                        } catch (IOException closeError) {
                           closeError.printStackTrace();
                        }

                        return null;
                     }
                  }
               }

               file.getAbsolutePath();

               Bitmap bitmap;
               try {
                  bitmap = BitmapFactory.decodeByteArray(image, 0, imageLength, null);
               } catch (OutOfMemoryError e) {
                  try {
                     stream.close();
                  } catch (IOException closeError) {
                     closeError.printStackTrace();
                  }

                  return null;
               }

               // Either side over 200 scales to exactly 200x200 without keeping the aspect ratio,
               // e.g. 600x300 becomes 200x200; the larger bitmap is recycled.
               if(bitmap != null && (bitmap.getWidth() > 200 || bitmap.getHeight() > 200)) {
                  try {
                     Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                     bitmap.recycle();
                     bitmap = scaled;
                  } catch (OutOfMemoryError e) {
                     try {
                        stream.close();
                     } catch (IOException closeError) {
                        closeError.printStackTrace();
                     }

                     return null;
                  }
               }

               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }

               return bitmap;
            }
         }

         // No id match at this byte, so the scan moves on by one.
         position = next;
      }

      // Reached when no frame id was found in the scanned range or the version was unknown.
      try {
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return null;
   }
}
