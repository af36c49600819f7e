package android.core

/** The rounding a simplifier or formatter applies (its DefaultFlags limit), under the name the pages use. */
typealias Rounding = DefaultFlags
