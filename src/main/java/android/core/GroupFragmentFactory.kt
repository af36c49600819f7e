package android.core

import android.os.Bundle

/**
 * Creates a [UnitPickerFragment] with its group and unit arguments.
 */
class GroupFragmentFactory {
    fun newInstance(groupId: Int, unitIndex: Int): UnitPickerFragment {
        val g: Int = if (groupId == -1) 0 else groupId
        val f = UnitPickerFragment()
        val args = Bundle()
        args.putInt("groupId", g)
        args.putInt("unitFromIndexId", unitIndex)
        f.arguments = args
        return f
    }
}
