package android.core

/** Called where a controller does not support an action: that call is a program error. */
object Unsupported {
    @JvmStatic
    fun report(): Nothing = throw UnsupportedOperationException()
}
