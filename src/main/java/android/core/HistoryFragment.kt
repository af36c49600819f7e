/*
 * Shows the editor's built items in a ResultListView inside a LinearLayout, or a centred message
 * when there are none. The layout is wrapped in a MasterDetailLayout. onCreateView restores any
 * saved state first, then builds the container and list, then restarts selection if it was active.
 * Each setter rebuilds the list through refreshList, which does nothing until the container
 * exists.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cz.syredex.R

// Lists the editor's items, or shows a message when there are none
class HistoryFragment : Fragment() {

    companion object

    /**
     * Gives the property setter its own JVM name so that it does not clash with the setBaseType
     * function, which has the same signature.
     */
    @set:JvmName("setBaseTypeValue")
    private var baseType: Direction = Direction.DEFAULT
    private var displayMode: Ordering = Ordering.DEFAULT
    /**
     * Read from the saved bundle and used only in onCreateView, to restart selection on the new
     * adapter.
     */
    private var restoreSelection = false

    /**
     * Replaced on every refresh that finds items.
     */
    var adapter: ResultListView? = null
        private set
    private var container: LinearLayout? = null
    /**
     * Replaced by the editor's items on every refresh; it is star-projected and is cast back to
     * the entry type when an adapter is built.
     */
    private var items: MutableList<*> = ArrayList<Any?>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Logger.instance.log(EncodedText.decode(""))

        // Restoring comes before the container and list are built, so the restored values are in
        // place for them.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }

        val hostActivity: FragmentActivity? = activity
        this.container = LinearLayout(hostActivity)
        DialogStyler.instance.setViewBackground(this.container!!)
        refreshList()

        // The ?. skips this when no adapter exists.
        if (restoreSelection) {
            adapter?.startSelection(false)
        }

        val requiredActivity = requireActivity()
        return MasterDetailLayout(requiredActivity, this.container!!, false)
    }

    /**
     * A missing string keeps the current value. An unknown name makes valueOf throw, which this
     * catch does not handle. Only an OutOfMemoryError is caught, and it clears the items between
     * two GC requests.
     */
    fun restoreState(outState: Bundle) {
        try {
            val baseName = outState.getString("")
            if (baseName != null) {
                baseType = Direction.valueOf(baseName)
            }
            val modeName = outState.getString("")
            if (modeName != null) {
                displayMode = Ordering.valueOf(modeName)
            }
            restoreSelection = outState.getBoolean("")
        } catch (e: OutOfMemoryError) {
            System.gc()
            items.clear()
            System.gc()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("", baseType.name)
        outState.putString("", displayMode.name)
        // Stores false when there is no adapter.
        outState.putBoolean("", adapter?.isSelectionActive ?: false)
    }

    fun refreshList() {
        // Called before onCreateView has made the container, this returns without doing anything.
        if (container == null) return

        if (container!!.childCount > 0) {
            container!!.removeAllViews()
        }

        items = BaseEditor.instance!!.buildItems(false, true).toMutableList()
        if (items.size > 0) {
            adapter = ResultListView(requireActivity(), items as List<HistoryEntry>)
            adapter!!.scrolling = isShowingSelection()
            adapter!!.setDisplayMode(ColorScheme.DEFAULT)
            (adapter as AdapterView<*>).setSelection(items.size - 1)
            adapter!!.setSelectable(true)

            container!!.addView(adapter)
        } else {
            // When there are no items, a centred, full-size text view takes the list's place.
            val emptyView = TextView(getActivity())
            emptyView.setTextAppearance(
                getActivity(), R.style.TextAppearance_AppCompat_Medium
            )
            emptyView.setText(LocaleText.instance.format(EncodedText.decode(""), arrayOf()))
            emptyView.gravity = android.view.Gravity.CENTER
            emptyView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container!!.addView(emptyView)
        }
    }

    /**
     * This setter and the next two each store their value and then rebuild the whole list.
     */
    fun setBaseType(nBase: Direction) {
        baseType = nBase
        refreshList()
    }

    fun setItems(m: ArrayList<Any?>) {
        items = m
        refreshList()
    }

    fun setDisplayMode(g: Ordering) {
        displayMode = g
        refreshList()
    }

    /**
     * Always true, so every adapter built here has scrolling enabled.
     */
    private fun isShowingSelection(): Boolean {
        return true
    }
}
