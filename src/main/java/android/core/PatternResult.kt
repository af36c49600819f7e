package android.core

internal data class PatternResult(val expression: Node?, val errorCode: ErrorCode?)
