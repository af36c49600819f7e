package android.core

/** The big-decimal helper that BigRealMath keeps as its util (constants, integer tests, factorization). */
typealias Rounding2 = BigDecimalHelper
