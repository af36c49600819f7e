/*
 * Builds item lists and list fragments for conversion groups. Index 0 means the units named by the
 * saved titles, and any other index i means unit system i - 1.
 */
package android.core

import android.os.Bundle

internal class GroupRepository {
    fun listGroupItems(i: Int): List<NamedValue> {
        val units = ArrayList<NamedValue>()
        if (i == 0) {
            val titles = AppSettings2.instance.getTitles()!!
            for (title in titles) {
                val unit = UnitTable.findUnit(title!!.first!!)

                // Duplicate units are skipped, so titles naming the same unit yield one entry.
                if (!units.contains(unit))
                    units.add(unit!!)
            }
        } else {
            // Only units whose isVisible is false are listed.
            for (unit in UnitTable.unitSystems[i - 1].entries) {
                if (!unit.isVisible)
                    units.add(unit)
            }
        }
        return units
    }

    fun newGroupFragment(i: Int) = ConversionListFragment().apply {
        val bundle = Bundle()
        bundle.putInt("groupId", if (i == -1) 0 else i)
        arguments = bundle
    }
}
