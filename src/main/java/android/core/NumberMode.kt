package android.core

/** The number mode of an evaluation request (exact or approximate): the request's AngleUnit. */
typealias NumberMode = AngleUnit
