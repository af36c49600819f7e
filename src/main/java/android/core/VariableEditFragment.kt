package android.core

/**
 * The value-edit page of VariableEditActivity: a [ValueEditFragment] that also holds which user variable or function
 * it edits (its index in the list, -1 for a new one, and its name) and, for a function, its argument count ([type])
 * and arguments ([values], their names), as VariableListView hands them over.
 */
class VariableEditFragment : ValueEditFragment() {
    var index: Int = -1
    var name: String? = null
    var type: Int = -1
    var values: List<*>? = null

    companion object {
        @JvmStatic
        fun newInstance(): VariableEditFragment = VariableEditFragment()
    }
}
