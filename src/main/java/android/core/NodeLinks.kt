package android.core

/** A union of intervals: the solution set of an inequality. */
typealias NodeLinks = IntervalSet

/** The intervals of the set, as the callers reach them. */
fun IntervalSet.getItems(): ArrayList<Bound> = items

fun IntervalSet.hasStart(): Boolean = hasStart
