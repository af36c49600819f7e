package android.core

/** The request's alignment (angle unit), as TypeRule names it. */
typealias AlignmentType = Alignment
