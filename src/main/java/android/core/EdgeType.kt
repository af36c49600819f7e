package android.core

/** The edge of a line or selection (its START or its END), as the display code names [Side]. */
typealias EdgeType = Side
