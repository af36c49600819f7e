package android.core

/**
 * The details a selection list (SelectionListFragment, StepListAdapter) offers: their keys in list order,
 * each with a title and a summary text; picking a row opens the detail of its key.
 */
object SelectionItem {
    /** The keys of the details, in list order. */
    val keys: MutableList<String> = ArrayList()

    /** How many details the list shows. */
    val defaultIndex: Int get() = keys.size

    fun getDetailKey(position: Int): String = keys[position]

    // the texts' keys are the detail's key with a hidden suffix
    fun getDetailTitle(key: String): String = AppContext.format2("" + key + "")

    fun getDetailSummary(key: String): String = AppContext.format2("" + key + "")

    /** The key of the detail at [position] of the list. */
    @JvmStatic
    fun fromPosition(position: Int): String = getDetailKey(position)
}
