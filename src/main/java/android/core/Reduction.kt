package android.core

/** The simplifier's limit flags ([DefaultFlags]) under the name ConversionResult gives them. */
typealias Reduction = DefaultFlags
