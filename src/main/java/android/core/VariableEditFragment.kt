package android.core

/**
 * The value-edit page of VariableEditActivity: a [ValueEditFragment] that also holds which variable it edits
 * (its index and name) and, for a typed variable, its type and the values to choose among.
 */
class VariableEditFragment : ValueEditFragment() {
    var index: Int = -1
    var name: String? = null
    var type: Int = -1
    var values: List<GameNode>? = null

    companion object {
        @JvmStatic
        fun newInstance(): VariableEditFragment = VariableEditFragment()
    }
}
