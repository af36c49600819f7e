package cz.syredex.utils

/** Decoder of the expression nodes' hidden strings; the decoding is lost, so it hands its input back. */
fun remoteString(encoded: Any): String = encoded as String
