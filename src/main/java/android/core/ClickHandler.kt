/*
 * Click listener that passes its owning dialog to CheckboxConfirmDialog.confirmAndDismiss on every
 * click.
 */
package android.core

import android.view.View

/**
 * Forwards clicks to [CheckboxConfirmDialog.confirmAndDismiss].
 */
class ClickHandler(private val owner: CheckboxConfirmDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        CheckboxConfirmDialog.confirmAndDismiss(owner)
    }
}
