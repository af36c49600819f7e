/*
 * Holds mutable lower and upper BigDecimal bounds for the PlotView2 it was created with. Both
 * bounds start null until set, and nothing here checks their order.
 */
package android.core;

import java.math.BigDecimal;

public final class DecimalRange {
    public BigDecimal lower;
    public BigDecimal upper;
    public final PlotView2 source;

    public final BigDecimal getLower() {
        return lower;
    }

    public final void setLower(BigDecimal bigDecimal) {
        lower = bigDecimal;
    }

    public final BigDecimal getUpper() {
        return upper;
    }

    public final void setUpper(BigDecimal bigDecimal) {
        upper = bigDecimal;
    }

    public DecimalRange(PlotView2 plotView2) {
        source = plotView2;
    }
}
