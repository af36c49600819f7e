/*
 * Pairs a BigInteger with an Int count; equality and hashing both use the two fields.
 */
package android.core

import java.math.BigInteger

class BigIntPair(var value: BigInteger, var count: Int) {

    override fun hashCode(): Int {
        // For example, value 2 and count 1 give 2 * 31 + 1 = 63.
        return value.hashCode() * 31 + count
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is BigIntPair) {
            return false
        }

        if (count != obj.count) {
            return false
        }
        if (!value.equals(obj.value)) {
            return false
        }
        return true
    }
}
