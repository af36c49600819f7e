/*
 * Decodes a String given as Object into a String of equal length.
 */
package android.core;

public abstract class XorCodec {
   // Walks the string from its end, alternating two XOR keys.
   public static String decode(Object text) {
      String source = (String)text;
      int size = source.length();
      char[] dst = new char[size];
      int i = size - 1;
      while (i >= 0) {
         char current = source.charAt(i);
         int next = i - 1;
         dst[i] = (char)(current ^ 1);
         // Only odd lengths end here, at index 0. Length 3 gets keys 1, 93, 1 from index 0, while
         // length 2 gets 93, 1.
         if (next < 0) {
            break;
         }

         i -= 2;
         dst[next] = (char)(source.charAt(next) ^ 93);
      }

      return new String(dst);
   }
}
