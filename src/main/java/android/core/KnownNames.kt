package android.core

/** The variable names the engine knows: those bound in its current request (StringOrdering.getKnownNames). */
object KnownNames {
    fun getAll(): List<String> = (Evaluator.current ?: Evaluator.DEFAULT).boundNames()
}
