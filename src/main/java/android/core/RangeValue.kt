/*
 * Holds a mutable min and max BigDecimal pair with an optional owning Evaluator; nothing here
 * keeps min at or below max.
 */
package android.core

import java.math.BigDecimal

class RangeValue(val owner : Evaluator?, var min : BigDecimal, var max : BigDecimal) {
}
