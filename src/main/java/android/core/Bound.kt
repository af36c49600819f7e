package android.core

/** An interval between two nodes, each end open or closed: the "Interval" node. */
typealias Bound = Valve
