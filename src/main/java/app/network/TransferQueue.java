/*
 * Keeps a static list of transfer entries identified by a string key. deactivate marks the first
 * entry with a matching key as inactive and leaves the list unchanged when no key matches.
 * TransferItem stores only its label, description, key, detail, active flag and kind.
 */
package app.network;

import java.util.ArrayList;
import java.util.List;

public class TransferQueue {
   public static List<TransferQueue.TransferItem> entries = new ArrayList<>();

   public static void deactivate(String key) {
      int size = entries.size();
      int index = 0;

      while(index < size) {
         // Only the first matching entry is changed; the loop breaks right after it.
         if(!entries.get(index).key.equals(key)) {
            ++index;
            continue;
         }

         entries.get(index).active = false;
         System.currentTimeMillis();
         int count = entries.size();

         for(int i = 0; i < count; ++i) {
            boolean active = entries.get(i).active;
         }

         break;
      }
   }

   public static class TransferItem {
      public String label;
      public String description;
      public String key;
      public String detail;
      public boolean active;
      public byte kind;

      /**
       * Only six of the fifteen arguments are stored; the codes, flags, count and the other text
       * arguments are not kept.
       */
      public TransferItem(short firstCode, short secondCode, String label, String description, String key, byte flags, String note, String detail, int count, String comment, String remark, String caption, String summary, boolean active, byte kind) {
         this.label = label;
         this.description = description;
         this.key = key;
         this.detail = detail;
         this.active = active;
         this.kind = kind;
         System.currentTimeMillis();
      }
   }
}
