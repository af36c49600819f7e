package android.core

/** The operator between two operands of a compound term (and the prefix and suffix forms of negation and reciprocal): [Operator]. */
typealias MathMode = Operator
