package android.core

/** The lock the editors change the expression model under ([BaseEditor.getLock]), as the views hold it while they read the model. */
object ModelLock {
    @JvmStatic
    fun monitor(): Any = BaseEditor.getLock()
}
