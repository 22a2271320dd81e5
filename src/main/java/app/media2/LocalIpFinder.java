/*
 * Returns a non-loopback address of this host as text. A first pass counts non-loopback addresses
 * over all interfaces, and a second loop re-enumerates for each index up to that count, stopping
 * at the first non-empty result. With no such address, count stays 0 and null is returned.
 * Enumeration errors are swallowed, so a failure partway through counting keeps the partial count.
 */
package app.media2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class LocalIpFinder {
   public static String getLocalIpAddress() {
      int count = 0;

      try {
         Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
         count = 0;

         while(interfaces.hasMoreElements()) {
            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();

            while(addresses.hasMoreElements()) {
               if(!addresses.nextElement().isLoopbackAddress()) {
                  ++count;
               }
            }
         }
      } catch (Exception e) {
      }

      String result = null;

      for(int index = 0; index < count; ++index) {
         // takes the index-th non-loopback address, or an empty string when none is found
         search: {
            try {
               Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
               int position = 0;

               while(interfaces.hasMoreElements()) {
                  Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();

                  while(addresses.hasMoreElements()) {
                     InetAddress address = addresses.nextElement();
                     if(address.isLoopbackAddress()) {
                        continue;
                     }

                     // With index 0 the first non-loopback address is taken at once, so later
                     // indexes matter only if a search fell through.
                     if(position >= index) {
                        result = address.getHostAddress();
                        break search;
                     }

                     ++position;
                  }
               }
            } catch (Exception e) {
            }

            // Reached only when the search did not break out, after no match or an exception; the
            // empty string lets the outer loop try the next index.
            result = "";
         }

         if(result != null && result.length() > 0) {
            break;
         }
      }

      return result;
   }
}
