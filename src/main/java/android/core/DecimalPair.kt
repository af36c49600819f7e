/*
 * An immutable pair of BigDecimal values with value-based equality and hashing, plus shared
 * constants; MAX pairs the integer maximum that Arithmetic supplies with zero.
 */
package android.core

import java.math.BigDecimal

class DecimalPair(val first: BigDecimal, val second: BigDecimal) {
    companion object {
        val ZERO = DecimalPair(BigDecimal.ZERO, BigDecimal.ZERO)
        val ONE = DecimalPair(BigDecimal.ONE, BigDecimal.ZERO)
        val TEN = DecimalPair(BigDecimal.TEN, BigDecimal.ZERO)
        val MAX = DecimalPair(Arithmetic.util.getIntMax(), BigDecimal.ZERO)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DecimalPair) {
            return false
        }
        // BigDecimal.equals also compares scale, so a first part of 1.0 and one of 1.00 make
        // unequal pairs; hashCode follows the same rule and stays consistent with equals.
        if (first != other.first) {
            return false
        }
        if (second != other.second) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return first.hashCode() * 31 + second.hashCode()
    }

    override fun toString(): String {
        val firstPart = first
        val secondPart = second
        return "" + firstPart + "" + secondPart + ""
    }
}
