package android.core

/** The big-decimal arithmetic (one instance per precision and base) under the name most engine files use. */
typealias Arithmetic = BigRealMath
