package android.core

/** The mode two nodes are compared in (see EqualityMode). */
typealias CompareMode = EqualityMode
