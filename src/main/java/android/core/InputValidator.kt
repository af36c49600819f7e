package android.core

import android.content.Context

/**
 * Checks a whole number typed into a dialog ([ResultGridView]'s cell span, through `SelectionOwner.validator`):
 * within [min]..[max] (empty allowed when [allowEmpty]); otherwise an alert with [title] and [message] says so.
 */
object InputValidator {
    fun validateInput(context: Context, text: String?, title: String, message: String, allowEmpty: Boolean, min: Int, max: Int): Boolean {
        val s = text?.trim() ?: ""
        if (s.isEmpty() && allowEmpty) return true
        val value = s.toIntOrNull()
        if (value != null && value >= min && value <= max) return true
        DialogHelper.showAlert(context, title, message)
        return false
    }
}
