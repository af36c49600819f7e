package android.core

/** A lost string decoder (ParamValidationRule's binding name); it hands its input back. */
object DecoyRenderer {
    fun decodeHexInt(value: String): String = value
}
