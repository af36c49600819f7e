/*
 * Fragment that shows one entry, chosen by an index in its arguments, together with a session
 * created from that entry. onCreate reads the arguments and onCreateView builds a padded scroll
 * container. rebuildViews then fills that container: it shows a single centered message when the
 * screen is neither locked nor inverted. Otherwise it shows a column of text rows and an editable
 * key grid wired to the host activity's listener. validateEntry checks the entry's histories
 * through showMessage, which shows a dialog and returns false when a checked history has no value
 * cells.
 */
package android.core

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cz.syredex.view.settings.KeysFunctionsActivity
import cz.syredex.view.settings.SettingsActivity

class ItemDetailFragment : Fragment() {

    @JvmField
    var session: CalcModel? = null
    @JvmField
    var entry: LocaleEntry? = null
    @JvmField
    var container: ScrollContainer? = null
    @JvmField
    var isLocked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, entry and session stay null and isLocked stays false, so rebuildViews
        // leaves the container empty.
        arguments?.let {
            val entryRow = it.getInt("")
            entry = AppContainer.tokens.getEntry(entryRow)
            session = entry!!.createSession(
                ViewSettings.isFallbackEnabled(), false)
            isLocked = it.getBoolean("")
        }
        Logger.log("" + (if (entry != null) entry!!.title else ViewHelper.decodeText("")) +
            (if (isLocked) TitleKeys.xorDecode("") else ViewHelper.decodeText("")))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The container is kept in a field so rebuildViews can clear and refill it later without
        // recreating the view.
        this.container = ScrollContainer(context, ColorScheme.DEFAULT)
        val paddingPx = DensityScaler.dpToPx(15f).toInt()
        this.container!!.setPadding(0, paddingPx, 0, 0)
        rebuildViews()
        return this.container
    }

    /**
     * Must run after onCreateView has set container. Each call clears the container first, so
     * repeated calls do not stack views.
     */
    fun rebuildViews() {
        val paddingPx = DensityScaler.dpToPx(15f).toInt()
        container!!.removeAllViews()
        val session = session ?: return

        // Not locked and not inverted gives one full-size centered text and stops here. Locked or
        // inverted goes on to build the full layout.
        if (!isLocked && !session.isInverted()) {
            val textView = TextView(context)
            textView.text = AppContext.format2(TitleKeys.xorDecode(""))
            textView.gravity = Gravity.CENTER
            textView.setPadding(paddingPx, 0, paddingPx,0)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            container!!.addView(textView, layoutParams)
            return
        }

        val textView = TextView(context)
        textView.text = AppContext.format2(
            ViewHelper.decodeText(""))
        textView.setPadding(paddingPx, 0, 0, 0)
        container!!.addView(textView)

        // This extra row appears only for a valid session.
        if (session.isValid) {
            val textView = TextView(context)
            textView.text = AppContext.format2(TitleKeys.xorDecode(""))
            textView.setPadding(paddingPx, 0, 0, 0)
            container!!.addView(textView)
        }

        val textView2 = TextView(context)
        textView2.text = AppContext.format2(
            ViewHelper.decodeText(""))
        textView2.setPadding(paddingPx, 0, 0, 0)
        container!!.addView(textView2)

        val space = DialogStyler.createFrameLayout(context,
            paddingPx, paddingPx)
        container!!.addView(space)

        // The grid comes from a custom-mode panel named after the entry title, and isLocked
        // decides whether it shows all cells.
        val submit = ViewSettings.createPanel(
            CalcMode.CUSTOM, entry!!.title, false) as KeypadSettings?
        val gridView = (BaseCalcView.create(
            context, submit) as ResultGridView?)!!
        gridView.setColorScheme(ColorScheme.DEFAULT)
        gridView.setEditMode(true)
        gridView.setShowAll(isLocked)
        gridView.setBehavior(keysFunctions)
        gridView.loadData()
        container!!.addView(gridView)
        reset()
    }

    /**
     * Read on each access, so it requires the host activity to be a KeysFunctionsActivity at that
     * moment.
     */
    val keysFunctions: EventListener
        get() = (activity as KeysFunctionsActivity?)!!.eventListener

    private fun reset() {
    }

    override fun onDestroyView() {
        Logger.log(
            ViewHelper.decodeText(""))
        SettingsActivity.clearState()
        super.onDestroyView()
    }

    /**
     * Checks stop at the first failing history, so a call shows at most one dialog. The primary
     * history is checked only for visible entries, and the secondary only for decimal entries that
     * are not enabled.
     */
    fun validateEntry(): Boolean {
        if (entry!!.isVisible())
            if (!showMessage(entry!!.primaryHistory,
                    ViewHelper.decodeText("")))
                return false
        if (entry!!.isDecimal) {
            if (!entry!!.isEnabled())
                if (!showMessage(entry!!.secondaryHistory,
                        TitleKeys.xorDecode("")))
                    return false
        }
        return true
    }

    /**
     * The dialog text formats id into a second template. The value-cell count takes isLocked as
     * its flag, so locked and unlocked screens may count differently.
     */
    fun showMessage(s: CalcModel?, id: String?): Boolean {
        if ((isLocked || s!!.isInverted()) && s!!.countMatchesIn(
                CellType.VALUE, isLocked) == 0) {
            val s2 = AppContext.format2(id!!)
            val msg = AppContext.format2(ViewHelper.decodeText(""), s2)
            DialogStyler.showMessage(requireContext(), msg)
            return false
        }
        return true
    }
}
