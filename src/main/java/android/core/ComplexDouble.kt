package android.core

/** The double-precision complex number under the name its evaluator uses (Complex.toString says ComplexDouble). */
typealias ComplexDouble = Complex
