package android.core

/** The text parser and formatter (Formatter2) under the name its older callers use. */
typealias ExpressionParser2 = Formatter2
