/*
 * Forwards four default values from BaseNumber's static accessors through instance methods, so
 * callers can hold an object instead.
 */
package android.core

import java.math.BigDecimal

class ConstantsAccessor {

	fun getDefaultNode(): Node {
		return BaseNumber.getDefaultInstance()
	}

	fun getDefaultBigDecimal(): BigDecimal {
		return BaseNumber.getSmallDecimal()
	}

	fun getDefaultLimit(): BigDecimal {
		return BaseNumber.getLargeDecimal()
	}

	fun getDefaultDouble(): Double {
		return BaseNumber.getLargeValue()
	}
}
