package android.core

import android.view.View

class OwnerClickListener(@JvmField val owner: VariableListView) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.performAction(VariableListView.defaultIndex(), -1)
    }
}
