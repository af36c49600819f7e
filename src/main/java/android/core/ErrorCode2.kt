package android.core

/** The engine's error codes under the name most of the math files use. */
typealias ErrorCode2 = ErrorCode
