package android.core

/** A lost string decoder (CameraThemeStyle names it): it hands its input back. */
object ObjectCodec {
    @JvmStatic
    fun decode(encoded: Any?): String = encoded as String
}
