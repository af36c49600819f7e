/*
 * Shows an item picker dialog and stops when the controller has no filter or is not loaded.
 */
package android.core

class ActionGate {

    fun sendIfNeeded(callbacks: CalculatorCallbacks) {
        val controller = callbacks.controller!!
        if ((controller.filter == CalcMode2.NONE) || !controller.isLoaded()) {
            val dialog = ItemPickerDialog()
            dialog.show("")
            return
        }
    }
}
