package android.core

/** How far a simplifier may rewrite (its limit, [DefaultFlags]) under the name BaseEditor's history pages use. */
typealias OutputStyle = DefaultFlags
