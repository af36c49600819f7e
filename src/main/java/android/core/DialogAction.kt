package android.core

/** A dialog's answers to its buttons and its choice spinner (the listeners call it). */
interface DialogAction {
    fun confirm()

    fun perform()

    fun onSelected()

    companion object {
        @JvmStatic
        fun perform(action: DialogAction) = action.perform()

        @JvmStatic
        fun onSelected(action: DialogAction) = action.onSelected()
    }
}
