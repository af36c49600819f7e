package android.core

/** A user-defined function (name, argument count and body) as the engine request looks it up. */
typealias IFunction = FunctionCall
