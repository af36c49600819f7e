package cz.syredex.utils

/** Decoder of hidden strings that several screens and rules import from here; the decoding is lost, so it hands its input back. */
fun decodeString(encoded: Any?): String = encoded as String
