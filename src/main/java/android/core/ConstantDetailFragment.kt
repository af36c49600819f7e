package android.core

import android.os.Bundle

/**
 * Makes the detail page of ConstantsActivity: the constants of the table picked in the list ([ItemPickerFragment]),
 * its code (the table's position) as argument; none picked yet shows the first table.
 */
class ConstantDetailFragment {
    companion object {
        @JvmStatic
        fun newInstance(id: String?): ItemPickerFragment {
            val fragment = ItemPickerFragment()
            val args = Bundle()
            args.putString("", id ?: "0")
            fragment.arguments = args
            return fragment
        }
    }
}
