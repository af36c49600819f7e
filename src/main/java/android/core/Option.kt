package android.core

/** An action or presentation option of a result or selection: the same enum as [Category]. */
typealias Option = Category
