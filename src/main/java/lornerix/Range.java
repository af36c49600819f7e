package lornerix;

import java.math.BigDecimal;

/**
 * Rozsah čísel.
 */
public class Range {

   /**
    * A fraction's whole part, numerator and denominator; public and unset by default, so each may
    * be null.
    */
   public BigDecimal whole;
   public BigDecimal numerator;
   public BigDecimal denominator;

}
