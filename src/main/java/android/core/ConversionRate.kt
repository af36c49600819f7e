/*
 * Holds a symbol, an optional code, a BigDecimal rate, an optional unit and an optional
 * description, all fixed at construction. The four-argument constructor leaves description null,
 * while the five-argument one needs a non-null code and unit. The companion checks codes against
 * ConstantTable and shares one ConstantNames instance.
 */
package android.core

import java.math.BigDecimal

class ConversionRate {
    val symbol: String
    val code: String?
    val rate: BigDecimal
    val unit: String?
    val description: String?

    constructor(symbol: String, code: String?, rate: BigDecimal, unit: String?) {
        this.symbol = symbol
        this.code = code
        this.rate = rate
        this.unit = unit
        this.description = null
    }

    constructor(symbol: String, code: String, rate: BigDecimal, unit: String, description: String?) {
        this.symbol = symbol
        this.code = code
        this.rate = rate
        this.unit = unit
        this.description = description
    }

    companion object {
        /** Is [label] the code of a named constant (ConstantTable)? */
        @JvmStatic
        fun isKnown(label: String?): Boolean = ConstantTable.find(label) != null

        /**
         * Gives the same answer as isKnown under another name.
         */
        @JvmStatic
        fun isKnownCode(code: String?): Boolean = isKnown(code)

        /** Tells the names of the named constants (ConstantNames). */
        @JvmField
        val constantNames: ConstantNames = ConstantNames()
    }
}
