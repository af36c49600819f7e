package cz.syredex.utils

/** Decoder of hidden texts that the engine nodes and list views import from here; the decoding is lost, so it hands its input back. */
fun decodeText(encoded: Any?): String = encoded as String
