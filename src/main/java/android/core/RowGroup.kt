package android.core

/** A function's node ([GroupNode2]: name, arguments, closing bracket shown while enabled) as the function box names it. */
typealias RowGroup = GroupNode2
