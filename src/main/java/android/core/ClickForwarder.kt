/*
 * Forwards every click, whatever the view, to the dialog's cancelSelection method.
 */
package android.core

import android.view.View

class ClickForwarder(val handler: ThemeSettingsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        handler.cancelSelection()
    }
}
