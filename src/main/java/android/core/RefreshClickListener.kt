/*
 * Clicks run the presenter's default action with -1 as its second argument.
 */
package android.core

import android.view.View

class RefreshClickListener(private val presenter: RowModel) : View.OnClickListener {
    override fun onClick(v: View) {
        presenter.performAction(RowModel.getDefaultAction(), -1)
    }
}
