package android.core

/** A union of intervals: the solution set of an inequality. */
typealias NodeLinks = IntervalSet

/** The intervals of the set, as the callers reach them. */
fun IntervalSet.getItems(): ArrayList<Bound> = items

fun IntervalSet.hasStart(): Boolean = hasStart

/** The period of periodic solutions (the set's start). */
fun IntervalSet.getPeriod(): Node? = start

fun IntervalSet.duplicate(): IntervalSet = deepCopy()

fun IntervalSet.deepCopyFrom(other: IntervalSet) = copyBoundsFrom(other)
