package lornerix;

import java.math.BigDecimal;

/**
 * Rozsah čísel.
 */
public class Range {

   /**
    * Bounds and increment are public and unset by default, so each may be null.
    */
   public BigDecimal low;
   public BigDecimal high;
   public BigDecimal step;

}
