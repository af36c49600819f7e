package android.core

import android.os.Bundle

/**
 * ConversionsActivity's "to" column: the units to convert into ([UnitPickerFragment]) for the unit picked in
 * page [unitGroup]; -1 picks the first.
 */
class UnitToFragment : UnitPickerFragment() {
    companion object {
        @JvmStatic
        fun newInstance(selectedUnit: Int, unitGroup: Int): UnitToFragment {
            val fragment = UnitToFragment()
            val args = Bundle()
            args.putInt("", if (unitGroup == -1) 0 else unitGroup)
            args.putInt("", if (selectedUnit == -1) 0 else selectedUnit)
            fragment.arguments = args
            return fragment
        }
    }
}
