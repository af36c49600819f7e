package android.core

import android.os.Bundle

/** ConversionsActivity's first page: the unit list of page 0 (the recently used units), a [ConversionListFragment]. */
class UnitGroupFragment : ConversionListFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): UnitGroupFragment {
            val fragment = UnitGroupFragment()
            val args = Bundle()
            args.putInt("", 0)
            fragment.arguments = args
            return fragment
        }
    }
}
