package android.core

/** The expression-tree helper (node tests, shared constant nodes) under the name most engine files use. */
typealias Arithmetic2 = ExpressionHelper
