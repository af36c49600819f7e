package android.core

/** A dialog with a positive button; its negative button is handed on as a click. */
interface DialogController : ActionHandler {
    fun onPositiveClick()

    companion object {
        @JvmStatic
        fun onPositiveClick(controller: DialogController) = controller.onPositiveClick()
    }
}
