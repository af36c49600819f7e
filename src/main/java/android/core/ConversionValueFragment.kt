package android.core

import android.os.Bundle

/** ConversionsActivity's value page ([ConversionsFragment]): the number converted from unit [unit1]'s page at position [unit2]; -1 is the first. */
class ConversionValueFragment : ConversionsFragment() {
    companion object {
        @JvmStatic
        fun newInstance(unit1: Int, unit2: Int): ConversionValueFragment {
            val fragment = ConversionValueFragment()
            val args = Bundle()
            args.putInt("", if (unit1 == -1) 0 else unit1)
            args.putInt("", if (unit2 == -1) 0 else unit2)
            fragment.arguments = args
            return fragment
        }
    }
}
