package cz.syredex.utils

/** Decoder of the recognition service's hidden strings; the decoding is lost, so it hands its input back. */
fun remoteServiceText(encoded: Any): String = encoded as String
