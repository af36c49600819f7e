package android.core

/** DecimalMath (the shared converter EMPTY_LISTENER) under the name some rule checks use. */
typealias Listeners = DecimalMath
