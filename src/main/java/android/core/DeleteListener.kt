package android.core

import android.view.View

/** The variable list's button under the variables: runs its action ([VariableListView.deleteAction]). */
class DeleteListener(private val owner: VariableListView) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.performAction(VariableListView.deleteAction(), -1)
    }
}
