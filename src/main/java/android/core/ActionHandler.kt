package android.core

/** Something a click is handed on to. */
interface ActionHandler {
    fun handleClick()
}
