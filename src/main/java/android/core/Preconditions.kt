package android.core

/** Internal consistency checks of the engine: a broken condition is a program error and throws IllegalStateException. */
object Preconditions {

    @JvmStatic
    fun checkPlain(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    @JvmStatic
    @JvmOverloads
    fun check(condition: Boolean, message: String? = null) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    @JvmStatic
    fun fail(message: String?): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun failEmpty(): Nothing = throw IllegalStateException()
}
