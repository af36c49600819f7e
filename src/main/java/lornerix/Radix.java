/*
 * Supported number bases; getRadix gives the base, e.g. HEX gives 16.
 */
package lornerix;

public enum Radix {

   BIN(2),
   OCT(8),
   DEC(10),
   HEX(16);


   private Radix(int radix) {
      this.radix = radix;
   }

   public int getRadix() {
      return radix;
   }

   int radix;

}
