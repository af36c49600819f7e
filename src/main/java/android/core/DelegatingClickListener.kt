/*
 * Click listener that forwards every click to the handler's handleClick, ignoring which view was
 * clicked.
 */
package android.core

import android.view.View

class DelegatingClickListener(private val handler: ActionHandler) : View.OnClickListener {

    override fun onClick(view: View) {
        handler.handleClick()
    }
}
