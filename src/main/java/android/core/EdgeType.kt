package android.core

/** The edge of a line or selection: its start or its end, as a [Side]. */
typealias EdgeType = Side
