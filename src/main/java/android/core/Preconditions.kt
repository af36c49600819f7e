package android.core

/**
 * Internal consistency checks of the engine: a broken condition is a program error and throws
 * IllegalStateException. Assert names the same object.
 */
object Preconditions {

    // callers reach it also as Assert.instance
    val instance: Preconditions
        @JvmName("instanceValue") get() = this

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

    @JvmStatic
    @JvmOverloads
    fun expect(condition: Boolean, message: String? = null) = check(condition, message)

    @JvmStatic
    fun failDefault(): Nothing = failEmpty()

    @JvmStatic
    fun abort(): Nothing = failEmpty()

    @JvmStatic
    fun unreachable(): Nothing = failEmpty()

    @JvmStatic
    fun unsupported(): Nothing = throw UnsupportedOperationException()
}
