package android.core;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A number handed between the calculator and the activities it starts (as an intent extra).
 */
public class CalcValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal value;

    public CalcValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toPlainString();
    }
}
