/*
 * A three-dot button whose press opens a popup with the actions that menuSource lists for
 * menuName. Icons and titles are looked up by keys built from each action's name. Item ids run 0,
 * 1, 2… in list order. accept maps an id back to its action by that index, then finishes the
 * alternative activity, if any, once the source handles the action.
 */
package android.core

import android.content.Context

class MenuDialog(context: Context?) : TripleDotView(context, Theme.m) {
    var menuName: String? = null
    var menuSource: Formula? = null

    override fun onPressed() {
        val ctx = context
        val popupmenu = PopupMenu.createMenuDialog(ctx!!, Theme.m, MenuStyle.DEFAULT)
        var id = 0
        for (action in menuSource!!.getActions(menuName)!!) {
            popupmenu.addItem(
                ctx, id, ScreenUtils.resolveDrawableId(
                    ctx, "detailGroup.menu." + action.name + ".icon"
                ), "detailGroup.menu." + action.name + ".title", this, false
            )
            id++
        }
        popupmenu.show(this, true, true)
    }

    override fun hasFill(): Boolean {
        return false
    }

    override fun accept(id: Int, payload: Any?): Boolean {
        Logger.log("MenuItem:" + menuSource!!.javaClass.name + "." + id)
        val action = getMenuItem(id)
        if (menuSource!!.handleSimpleAction(action, menuName)) {
            ScreenUtils.getAlternativeActivity()?.finish()
        }
        return true
    }

    fun getMenuItem(i: Int): Option {
        val actions = menuSource!!.getActions(menuName)!!
        // Relies on getActions returning the same list, in the same order, as when the popup was
        // built.
        return actions[i]
    }
}
