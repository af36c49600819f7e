/*
 * Base page of the conversions screen. It reads its page index from the arguments, puts a page
 * title in the host's action bar, and shows the host's current value, simplified under the
 * controller's angle mode, in a result view. Page 0 uses a fixed localized label, while page n
 * maps to unit system n - 1. A companion helper opens the value editor with the simplified value.
 * These lookups cast the host activity to ConversionsActivity.
 */
package android.core

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cz.syredex.AlternativeActivity
import cz.syredex.view.conversions.ConversionsActivity
import cz.syredex.view.valueEdit.ValueEditActivity

open class ConversionFragment : Fragment() {

    /**
     * Stays 0 unless the arguments supply a value in onCreate; the setter is private. The JVM name
     * keeps the generated getter apart from the explicit getPageIndex.
     */
    @get:JvmName("pageIndexValue")
    var pageIndex: Int = 0
        private set

    fun getPageIndex(): Int = pageIndex

    // the page's result line (the value converted); the pages set and read it in both forms
    @get:JvmName("callbackView")
    @set:JvmName("callbackViewSet")
    var callback: HintView? = null

    fun getCallback(): HintView? = callback

    fun setCallback(view: HintView?) {
        callback = view
    }

    /**
     * Page n shows unit system n - 1, for example pageIndex 3 reads unitSystems[2]. Page 0 has no
     * section, so buildTitle tests for 0 before using this.
     */
    open val currentItem: Section get() = UnitTable.unitSystems[pageIndex - 1]

    fun requireConversionsActivity(): ConversionsActivity = activity as ConversionsActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            pageIndex = requireArguments().getInt("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val host = activity as ConversionsActivity?
        val actionBar = host!!.supportActionBar!!
        actionBar.setTitle(buildTitle())
        return null
    }

    /**
     * Does nothing while no result view is set. When computing the value throws a CalcException,
     * the result view shows the error's description as its caption instead of a value.
     */
    open fun refreshResult() {
        val host = requireConversionsActivity()
        callback?.let { view ->
            try {
                val controller = BaseController.instance
                val value = host.currentValue()
                view.setSource(applyModifier(value, controller!!.computeMode()), false)
            } catch (e: CalcException) {
                view.setCaption(e.error.description, false)
            }
        }
    }

    fun applyModifier(value: GameNode?, mode: AngleMode?): GameNode {
        val controller = BaseController.instance
        val simplifier = ExpressionSimplifier(controller!!)
        simplifier.policy = mode
        return simplifier.simplifyExpanded(value!!)
    }

    /**
     * Recomputes on every resume, so the result tracks any value changed while the page was
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        refreshResult()
    }

    fun buildTitle(): String {
        val label = if (pageIndex == 0) {
            val localeText = LocaleText.instance
            localeText.format2(ItemInfo.decodeString(""))
        } else {
            val section = currentItem
            val localeText = LocaleText.instance
            localeText.format2(section.title)
        }
        val host = activity as ConversionsActivity?
        return "${host!!.getTitle()}${""}${label}"
    }

    companion object {
        @JvmField
        var launchCount = 0

        @JvmStatic
        fun launchValueEdit(fragment: ConversionFragment) {
            // Returns without launching while a ValueEditActivity is already open, so launchCount
            // counts only real launches.
            if (AlternativeActivity.isOpen(ValueEditActivity::class.java)) return
            launchCount++
            val host = fragment.requireConversionsActivity()
            val controller = BaseController.instance
            val value = host.currentValue()
            val simplifier = ExpressionSimplifier(controller!!)
            val simplified = simplifier.simplifyExpression(value!!)
            val intent = Intent(host, ValueEditActivity::class.java)
            intent.putExtra("", simplified)
            // Request code 1 sends the editor's result to the host activity, not to this fragment.
            host.startActivityForResult(intent, 1)
        }
    }
}
