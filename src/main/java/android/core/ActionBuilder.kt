package android.core

/** The simplifier that shows a page's value in a notation (ExpressionSimplifier), under the name SelectionCursor uses. */
typealias ActionBuilder = ExpressionSimplifier
