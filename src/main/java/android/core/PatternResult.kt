/*
 * Pairs a parsed expression node with an error code; either one may be null.
 */
package android.core

data class PatternResult(val expression: Node?, val errorCode: ErrorCode?)
