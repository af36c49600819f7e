package android.core

/** Finds the editor in use: the one it was made with, else the current one ([BaseEditor.instance]). */
class ServiceLocator(private val editor: BaseEditor?) {

    val state: BaseEditor?
        get() = editor ?: BaseEditor.instance

    /** Whether there is an editor to give. */
    fun isEnabled(): Boolean = state != null

    companion object {
        @JvmField
        val instance = ServiceLocator(null)
    }
}
