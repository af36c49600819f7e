package cz.syredex.utils

/** Decoder of hidden names that the rule checks import from here; the decoding is lost, so it hands its input back. */
fun decodeName(encoded: Any?): String = encoded as String
