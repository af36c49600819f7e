package android.core

/** The notation an [ExpressionView] writes its expression in (its callers hand it the editor's [Dictionary]): [Ordering]. */
typealias FormatOptions = Ordering
