package android.core

/**
 * Holder of a decoder of hidden texts (its companion, as most callers name it); an instance is a
 * request's scope of variable assignments (ConstraintFactory reads the request as its state).
 */
class Scope(val state: Evaluator) {
    companion object {
        // The decoder's scheme is lost: hands its input back.
        @JvmStatic
        fun decodeXor(value: Any?): String = value as String
    }
}
