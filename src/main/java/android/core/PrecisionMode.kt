package android.core

/** The precision mode of an evaluation request (how full an evaluation runs): the request's EvalFlags. */
typealias PrecisionMode = EvalFlags
