package android.core

import java.math.BigDecimal

/** An interval between two nodes, each end open or closed: the "Interval" node. */
typealias Bound = Valve

// The interval's ends as the callers read them: each end's node and whether the end is closed.

var Valve.firstClosed: Boolean
    get() = status1
    set(value) {
        status1 = value
    }

var Valve.secondClosed: Boolean
    get() = status2
    set(value) {
        status2 = value
    }

fun Valve.isFirstClosed(): Boolean = status1

fun Valve.isSecondClosed(): Boolean = status2

fun Valve.getFirst(): Node? = first

fun Valve.getSecond(): Node? = second

@JvmName("closeFirst")
fun Valve.setFirstClosed(closed: Boolean) {
    status1 = closed
}

@JvmName("closeSecond")
fun Valve.setSecondClosed(closed: Boolean) {
    status2 = closed
}

/** The ends' values where known (set by IntervalSolver.isValid). */
fun Valve.getFirstValue(): BigDecimal? = limit

fun Valve.getSecondValue(): BigDecimal? = threshold
