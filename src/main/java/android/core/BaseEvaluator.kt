package android.core

/** The base of the result pages (a source expression shown in a number base) under the name most pages use. */
typealias BaseEvaluator = Formula
