package cz.syredex.utils

/** Decoder of a hidden message text; the decoding is lost, so it hands its input back. */
fun lookupMessage(encoded: String): String = encoded
