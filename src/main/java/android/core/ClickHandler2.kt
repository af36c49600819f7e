/*
 * Turns each click on its attached view into presenter.confirm().
 */
package android.core

import android.view.View

class ClickHandler2(val presenter: DialogAction) : View.OnClickListener {

    override fun onClick(v: View) {
        presenter.confirm()
    }


}
