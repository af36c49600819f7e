package android.core

/** A union of intervals: the solution set of an inequality. */
typealias NodeLinks = IntervalSet
