package android.core

/** A plotted expression with the pieces it is drawn from, as the point plots name it. */
typealias TransformPair = NodeSegments
