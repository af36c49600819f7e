package android.core

/** Stops an operation that a view does not support. */
object FeatureGuard {
    @JvmStatic
    fun fail(message: String): Nothing = throw UnsupportedOperationException(message)
}
