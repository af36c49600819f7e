package android.core

import android.os.Bundle

/** ConversionsActivity's "from" column (three-column layout): the units of a page ([ConversionListFragment]); -1 is page 0. */
class UnitFromFragment : ConversionListFragment() {
    companion object {
        @JvmStatic
        fun newInstance(selectedUnit: Int): UnitFromFragment {
            val fragment = UnitFromFragment()
            val args = Bundle()
            args.putInt("", if (selectedUnit == -1) 0 else selectedUnit)
            fragment.arguments = args
            return fragment
        }
    }
}
