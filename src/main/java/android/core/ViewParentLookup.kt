/*
 * Climbs the parent chain from a view to its nearest BaseCalcView ancestor and returns that
 * ancestor's cached width or height, or 0F when there is none.
 */
package android.core

import android.view.View
import android.view.ViewParent

class ViewParentLookup {
    fun getParentPadding(view: View, horizontal: Boolean) = findParentContainer(view)?.let {
        if (horizontal) {
            it.cachedWidth
        } else {
            it.cachedHeight
        }
    } ?: 0F

    fun findParentContainer(view: View): BaseCalcView? {
        var parent: ViewParent? = view.parent
        while (parent != null) {
            if (parent is BaseCalcView) {
                return parent as BaseCalcView?
            }
            parent = parent.parent
        }
        return null
    }
}
