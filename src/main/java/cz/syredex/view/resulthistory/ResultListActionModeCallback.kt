package cz.syredex.view.resulthistory

import android.core.FormulaParser2
import android.core.ResultListView
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * The action bar of the result history while rows are selected: one action (delete the checked rows, after
 * the list's confirmation); closing the bar ends the selection.
 */
class ResultListActionModeCallback(private val list: ResultListView) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, FormulaParser2.unscramble(""))
        item.setIcon(android.R.drawable.ic_menu_delete)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        list.actionMenuItem = item
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        list.showConfirmDialog()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        list.clearSelection()
    }
}
