/*
 * Contract for a source that can be refreshed and that reports a price as a BigDecimal.
 */
package android.core;

import java.math.BigDecimal;

public interface PriceSource {
    void refresh();

    BigDecimal getPrice();

}
