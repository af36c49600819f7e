package android.core

/** Makes the master list of ConstantsActivity: the constant tables ([ItemListFragment2]). */
class ConstantListFragment {
    companion object {
        @JvmStatic
        fun newInstance(): ItemListFragment2 = ItemListFragment2()
    }
}
