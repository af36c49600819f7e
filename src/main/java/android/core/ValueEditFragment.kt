/*
 * Hosts the screen, inside ValueEditActivity, where the user edits one value as an expression and
 * gets it back as an activity result. onCreateView restores any saved value, builds a scroll
 * container holding an InputLineView editor in a padded grid and then a keypad layout, and
 * activates the host controller's session on that value. The editor, keypad and controller are
 * linked through the host's controller, which every method reaches via getValueEditor. Confirming
 * evaluates the session root and returns it only if it yields a plain number. Many
 * CalculatorCallbacks members only hand off to FeatureGuard.fail.
 */
package android.core

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import cz.syredex.AlternativeActivity
import cz.syredex.view.constants.ConstantsActivity
import cz.syredex.view.memory.MemoryActivity
import cz.syredex.view.resulthistory.ResultHistoryActivity
import cz.syredex.view.valueEdit.ValueEditActivity

import java.math.BigDecimal

/**
 * Open, so subclasses can override finishWithResult, restoreState and buildEditor; the
 * CalculatorCallbacks members let the keypad and controller call back into this screen.
 */
open class ValueEditFragment : Fragment, CalculatorCallbacks {
    
    /**
     * Replaced by each buildEditor call; most methods unwrap it with !!, so they need buildEditor
     * to have run first.
     */
    var editor: InputLineView? = null
    /**
     * Root view returned from onCreateView; it holds the editor grid, a frame from DialogHelper
     * and the keypad.
     */
    var container: ScrollContainer? = null
    /**
     * Keypad layout, null until the first rebuildCalcView; onResume and refreshCalcView check for
     * that.
     */
    override var calcView: BaseMeasuredLayout? = null
    /**
     * Edited expression root. It is seeded from saved state, refreshed from the session in
     * finishWithResult and onSaveInstanceState, and returned to the caller; null stands for empty
     * input.
     */
    var value: GameNode? = null
    /**
     * Set by restoreState; onCreateView passes its negation to setSessionActive.
     */
    var restored: Boolean = false

    // the argument names of the function being edited, as the argument dialog (ValueEditDialog) hands them back
    private var argumentNames: List<String?>? = null
    
    /**
     * No-argument constructor, which the framework needs to re-create the fragment; newInstance
     * uses it.
     */
    constructor()

    /** Takes the argument names the argument dialog confirmed (a JVM name of its own: the variable page's values are other). */
    @JvmName("setArgumentNames")
    fun setValues(values: List<String?>?) {
        argumentNames = values
    }
    
    /**
     * Replaces the keypad with one built for the current mode and sheet ident, keeping its slot.
     * The loop removes a BaseMeasuredLayout child and remembers its index: for children [grid,
     * frame, keypad], idx is 2 and the new keypad goes back at 2. With no keypad, idx stays -1 and
     * the new one is appended.
     */
    private fun rebuildCalcView() {
        val childCount = container!!.getChildCount()
        var idx = -1
        var i = 0
        while (i < childCount) {
            val child = container!!.getChildAt(i)
            if (child is BaseMeasuredLayout) {
                container!!.removeView(child)
                idx = i
                i++
                continue
            }
            i++
        }
        val calcMode = getCurrentMode()
        val font = SheetModel.instance.getIdent()
        val provider = BaseMenuProvider.panelFactory
        // The panel is built from the mode, the sheet ident and true, then oriented for the
        // activity before BaseMeasuredLayout wraps it.
        val raw = provider.createPanel(calcMode!!, font, true)
        DensityScaler.instance.applyOrientation(requireActivity(), raw!!, false)
        calcView = BaseMeasuredLayout.create(context, raw)
        calcView?.let { ViewHelper.configureView(it, true) }
        // The keypad renders through the host controller and uses the same EDITOR theme as the
        // editor.
        calcView!!.setRenderer(getValueEditor())
        calcView!!.setMode(FlavorTheme.EDITOR)
        if (idx != -1) {
            container!!.addView(calcView, idx)
        } else {
            container!!.addView(calcView)
        }
    }
    
    // Special layouts are shown in their basic form when the sheet asks for it.
    fun getCurrentMode(): CalcMode? {
        val sheet = SheetModel.instance
        val mode = sheet.getInputMode()
        // Example: STANDARD with prefersBasicMode true gives BASIC; every other mode, including
        // the CUSTOM set by onSelectItem, passes through unchanged.
        if (mode == CalcMode.STANDARD && sheet.prefersBasicMode()) {
            return CalcMode.BASIC
        }
        return mode
    }
    
    /**
     * Returns false only when the builder has a layout and shows the not-a-number error, keeping
     * the screen open. In every other case the value goes back with RESULT_OK and the activity
     * finishes.
     */
    open fun finishWithResult(): Boolean {
        val editor = getValueEditor()!!
        val session = editor.getSession()!!
        value = session.getRoot()
        // PlaceholderNode is the empty-input marker that onCreateView and restoreState install, so
        // it is returned as null without evaluation.
        if (value is PlaceholderNode) {
            value = null
        }
        if (value != null) {
            try {
                val checker = BaseController.checker
                val builder = checker.getState()!!
                val result: ExpressionEvaluation
                // The evaluation is assembled while holding the checker's lock, so the session and
                // section read from the shared builder are taken together; evaluate itself runs
                // after the lock is released.
                synchronized(checker.lock) {
                    val grid = builder.getSession2()!!
                    val state = grid.withOptions(AngleUnit.DEFAULT, EvalFlags.DEFAULT)
                    val expr = value!!
                    val tree = expr.refresh(true)
                    val solver = builder.getSection()
                    result = ExpressionEvaluation(state, expr, solver)
                }
                result.evaluate()
                // Only the first result entry decides. A number node passes, while a null head
                // from an empty result or any other node kind is refused.
                val head = NodeUtils.firstNode(result.getEntries())

                // Only a plain number can be returned as the edited value
                if (head == null || !NodeUtils.isNumberNode(head)) {
                    val layout = builder.getLayout()
                    layout?.let {
                        it.showError(XorStringDecoder.decode(""), true)
                        // This return leaves finishWithResult with false; when getLayout is null,
                        // a non-number value falls through and is returned anyway.
                        return false
                    }
                }
            } catch (ignored: CalcException) {
            }
        }
        val result = Intent()
        result.putExtra("", value)
        // -1 is Activity.RESULT_OK.
        requireActivity().setResult(-1, result)
        requireActivity().finish()
        return true
    }
    
    /**
     * The Boolean is dropped; a refused value simply leaves the error showing and the screen open.
     */
    fun onConfirm() {
        finishWithResult()
    }
    
    /** Back leaves the screen, unless it first drops the editor's selection. */
    fun canLeave(): Boolean = editor?.tryClearSelection() != true

    fun focusEditor() {
        if (editor != null) {
            editor!!.requestFocus()
        }
    }
    
    /**
     * Hands off to FeatureGuard.fail with a decoded message and does nothing else, like the other
     * one-line FeatureGuard callbacks below.
     */
    override fun reset() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    /**
     * Reports true whatever the fragment's lifecycle state.
     */
    fun isAttached(): Boolean {
        return true
    }
    
    /**
     * Saved state is restored before the container exists, so value and restored are ready when
     * the session is activated. When the host has no controller, only the empty, focusable
     * container is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventLog.instance.log(MatchFunctionContext.decodeString(""))
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
        ViewHelper.configureView(ScrollContainer(getActivity(), FlavorTheme.EDITOR).also { this.container = it }, true)
        this.container!!.setFocusable(true)
        this.container!!.setFocusableInTouchMode(true)
        val editor = getValueEditor()
        if (editor == null) {
            return this.container
        }
        // 15 dp is converted to pixels and truncated to an Int for the top padding.
        val pad = DensityScaler.instance.dpToPx(15.0f).toInt()
        this.container!!.setPadding(0, pad, 0, 0)
        buildEditor(savedInstanceState)
        editor.setLayout(this)
        // A fresh screen starts from an empty PlaceholderNode and is activated with true; after a
        // restore, the saved value is reused with false.
        val initial = value ?: PlaceholderNode()
        editor.setSessionActive(initial, !restored)
        return this.container
    }
    
    /**
     * Saves the controller's current session, so edits made since creation survive re-creation;
     * without a controller, the last known value is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (getValueEditor() != null) {
            value = getValueEditor()!!.getSession()
        }
        outState.putSerializable("", value)
    }
    
    /**
     * A null saved value gives the session a PlaceholderNode while value stays null; the session
     * is activated with false and restored is set.
     */
    open fun restoreState(savedInstanceState: Bundle) {
        val restoredValue = savedInstanceState.getSerializable("") as GameNode?
        value = restoredValue
        val node = if (value == null) PlaceholderNode() else value
        val controller = getValueEditor()
        controller?.setSessionActive(node, false)
        restored = true
    }
    
    /**
     * Rebuilds the whole tree: clears the container, creates a new editor bound to the controller,
     * wraps it in a grid padded from the EDITOR scale style, adds a 15 dp frame, then the keypad.
     * syncEditor runs only after editor is assigned, because it unwraps it.
     */
    open fun buildEditor(state: Bundle?) {
        val activity = requireActivity()
        val style = DensityScaler.instance
        val skin = FlavorTheme.EDITOR
        val cfg = style.getScaleStyle(skin)
        val steps = container!!
        steps.removeAllViews()
        val display = InputLineView(activity, skin)
        editor = display
        editor!!.performHaptic(true)
        editor!!.setTapToSelect(true)
        editor!!.setLayoutStyle(NumberNotation.STANDARD)
        editor!!.setEventListener(getValueEditor())
        syncEditor()
        editor!!.requestFocus()
        val dp = style.dpToPx(15.0f).toInt()
        val grid = PaddedGridLayout(activity, skin)
        grid.let { ViewHelper.configureView(it, true) }
        // Both values come from the EDITOR style config and become the grid's left and right
        // padding, with zero top and bottom.
        val start = cfg!!.getFloat("")!!
        val end = cfg.getFloat("")!!
        val pad = RectF(start, 0.0f, end, 0.0f)
        grid.setPaddingRect(pad)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        grid.addView(editor, LinearLayout.LayoutParams(-1, -2))
        container!!.addView(grid)
        val box = DialogHelper.instance
        box.addFrameLayout(container!!, dp, dp)
        // removeAllViews already dropped the old keypad, so rebuildCalcView finds none and appends
        // the new one after the frame.
        rebuildCalcView()
    }
    
    override fun onResume() {
        super.onResume()
        if (calcView != null) {
            // Sizes are recomputed and the layout requested again each time the screen resumes.
            calcView!!.resetSizes()
            DensityScaler.instance.requestLayoutTree(calcView!!)
        }
    }
    
    override fun onPause() {
        super.onPause()
        DensityScaler.instance.pauseTheme(FlavorTheme.EDITOR)
    }
    
    /**
     * Starts the result history with request code 2, passing the controller's track and source
     * names, unless that screen is already open. Returns -1 either way.
     */
    override fun getSelectedIndex(isCalculator: Boolean): Int {
        if (AlternativeActivity.isOpen(ResultHistoryActivity::class.java)) {
            return -1
        }
        val info = DensityScaler.instance
        val ctx = info.getCurrentActivity()!!
        val intent = Intent(ctx, ResultHistoryActivity::class.java)
        val controller = getValueEditor()!!
        intent.putExtra("", controller.getTrack().name)
        val view = getValueEditor()!!
        intent.putExtra("", view.getSource().name)
        ctx.startActivityForResult(intent, 2)
        return -1 as Int
    }
    
    override fun setBusy(visible: Boolean) {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    fun onCheck(): Boolean {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
        return false as Boolean
    }
    
    /**
     * Shows the context menu unless the host reports itself blocked; the cast requires a
     * ValueEditActivity host.
     */
    override fun openPanel() {
        val activity = getActivity()
        val block = (activity as ValueEditActivity).isBlocked()
        if (block) {
            return
        }
        val menu = MainMenuPresenter(this)
        menu.showContextMenu()
    }
    
    /**
     * Maps each menu operator to its MainMenuPresenter menu; nothing happens while the host is
     * finishing, or for operators not listed.
     */
    override fun handleKey(action: Operator) {
        val activity = getActivity()
        val finishing = (activity as ValueEditActivity).isFinishing
        if (finishing) {
            return
        }
        val menu = MainMenuPresenter(this)
        when (action) {
            Operator.MEMORY -> menu.showMemoryMenu()
            Operator.TOOLS -> {
                val sheet = calcView!!
                val ctx = sheet.getBehavior()!!
                val isPortrait = DensityScaler.instance.isPortrait()
                val editor = getValueEditor()!!
                // The tools flags depend on orientation and on whether the controller's source is
                // PRIMARY, as resolved by the keypad's behavior.
                val keypadFlags = ctx.resolveTools(isPortrait, editor.getSource() == Direction.PRIMARY)
                menu.showToolsMenu(keypadFlags)
            }
            Operator.SELECTION -> menu.showSelectionMenu()
            Operator.DISPLAY -> menu.showDisplayMenu()
            Operator.VIEW -> menu.showViewMenu()
            Operator.LAYOUT -> menu.showLayoutMenu()
            Operator.FORMULA -> menu.showFormulaMenu()
            Operator.ADVANCED -> menu.showAdvancedMenu()
            Operator.FORMAT -> menu.showFormatMenu()
            Operator.HELP -> menu.showHelpMenu()
            Operator.EXTRA -> menu.showExtraMenu()
            Operator.ITEM_GROUPS -> menu.showItemGroups()
            else -> {
            }
        }
    }
    
    /**
     * Builds the style menu unless the host is blocked.
     */
    fun onEditorCancel() {
        val activity = getActivity()
        val block = (activity as ValueEditActivity).isBlocked()
        if (block) {
            return
        }
        val menu = MainMenuPresenter(this)
        menu.buildStyleMenu()
    }
    
    fun onClose() {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    /**
     * Whatever the flag, this only redraws the keypad.
     */
    override fun setMenuVisible(enabled: Boolean) {
        refreshCalcView()
    }
    
    override fun refresh() {
    }
    
    fun onPair(left: String, right: String) {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    override fun notifyChange(change: ChangeType) {
        // Every change kind just redraws the editor, and nothing happens before the editor exists.
        editor?.invalidate()
    }

    /**
     * Only PRIMARY and SECONDARY re-bind the editor to the controller; every mode then resets
     * paint and layout, which needs an existing editor.
     */
    fun onStateChange(mode: DisplayMode) {
        if (mode == DisplayMode.PRIMARY || mode == DisplayMode.SECONDARY) {
            syncEditor()
        }
        val editor = this.editor!!
        editor.resetPaint()
        editor.refreshLayout()
    }
    
    fun onSwap() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    override fun onStart() {
        super.onStart()
        // Re-binds the editor's model, display mode and cursor mode each time the fragment starts.
        syncEditor()
    }
    
    /**
     * Switches to CUSTOM mode only when a locale entry's title equals itemName, then rebuilds this
     * keypad and reloads the calculator activity's keypad if one exists. The first match wins; an
     * unknown name changes nothing.
     */
    fun onSelectItem(itemName: String) {
        val sheet = SheetModel.instance
        val localeList = sheet.getTokens()
        for (entry in localeList.getLocales()) {
            if (entry.title != itemName) {
                continue
            }
            sheet.setInputMode(CalcMode.CUSTOM)
            sheet.setIdent(itemName)
            rebuildCalcView()
            val scaler = DensityScaler.instance
            if (scaler.getCalculatorActivity() != null) {
                val activity = scaler.getCalculatorActivity()!!
                val actions = activity.getActions()
                actions?.loadKeypad()
            }
            break
        }
    }
    
    fun getTitle(): String? {
        return AppTitles.instance.getTitle()
    }
    
    fun getFrame(): Any? {
        return container
    }

    /**
     * Menus anchor to the root container.
     */
    override val anchorView: Any?
        get() = getFrame()
    
    fun getCalcViewAsObject(): Any? {
        return calcView
    }
    
    override fun showFailure(error: String, err: Throwable) {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    override fun update(listener: Update) {
        // Any update re-binds the editor to the controller.
        syncEditor()
    }
    
    override val controller: ControllerApi?
        get() = getValueEditor()

    /**
     * Every controller access goes through the host; it must be an attached ValueEditActivity, or
     * the cast or !! fails.
     */
    fun getValueEditor(): ControllerApi? {
        val host = getActivity() as ValueEditActivity?
        val controller = host!!.getController()
        return controller
    }
    
    /**
     * Copies three controller settings into the editor: the renderer becomes the model, the source
     * the display mode and the schedule the cursor mode.
     */
    fun syncEditor() {
        val controller = getValueEditor()!!
        val editor = this.editor!!
        val renderer = controller.getRenderer()
        editor.setModel(renderer)
        val editor2 = this.editor!!
        val display = controller.getSource()
        editor2.setDisplayMode(display)
        val editor3 = this.editor!!
        val tracker = controller.getSchedule()
        editor3.setCursorMode(tracker)
    }
    
    override fun refreshView() {
        refreshCalcView()
    }

    /**
     * Invalidates the keypad tree; before the first build, this does nothing.
     */
    fun refreshCalcView() {
        if (calcView != null) {
            val scaler = DensityScaler.instance
            val calc = calcView!!
            scaler.invalidateTree(calc)
        }
    }
    
    fun onOpen() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    override fun showError(text: String, immediate: Boolean) {
        DensityScaler.instance.showToast(text, immediate)
    }
    
    fun onSettle() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    fun onAbort() {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    override fun goForwardView() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    fun onClear() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    fun onExport() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    override fun goBackView() {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    fun onLoad() {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    /**
     * Same as onStateChanged: rebuilds everything, then focuses the new editor.
     */
    override fun refreshAll() {
        buildEditor(null)
        val editor = this.editor!!
        editor.requestFocus()
    }
    
    fun onMore(): Boolean {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
        return false as Boolean
    }
    
    fun hasFocus(): Boolean {
        val editor = this.editor!!
        return editor.isFocused()
    }
    
    /**
     * Starts the constants screen with request code 1 unless it is already open; null is returned
     * in both cases.
     */
    override fun getConversion(): ConversionRate? {
        if (AlternativeActivity.isOpen(ConstantsActivity::class.java)) {
            return null
        }
        val ctx = getActivity()!!
        val intent = Intent(ctx, ConstantsActivity::class.java)
        ctx.startActivityForResult(intent, 1)
        return null
    }
    
    override fun setText(text: String) {
        AppTitles.instance.setTitle(text)
    }
    
    override fun onStateChanged() {
        buildEditor(null)
        editor!!.requestFocus()
    }
    
    fun onValue(): BigDecimal? {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
        return null as BigDecimal?
    }
    
    /**
     * Passes the flag and the controller to the editor's click handling; nothing happens without
     * an editor.
     */
    fun setEditorEnabled(enabled: Boolean) {
        if (editor != null) {
            editor!!.handleClick(enabled, getValueEditor()!!)
        }
    }
    
    /**
     * Always false, so this screen never reports itself busy.
     */
    override fun isBusy(): Boolean {
        return false
    }
    
    override fun getSavedText(): String? {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }

    fun onPaste() {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    /**
     * Opens the memory screen with request code 1, the same code the constants screen uses, unless
     * it is already open.
     */
    fun openMemory() {
        if (AlternativeActivity.isOpen(MemoryActivity::class.java)) {
            return
        }
        val host = getActivity()!!
        val intent = Intent(host, MemoryActivity::class.java)
        intent.putExtra("", MatchFunctionContext.decodeString(""))
        host.startActivityForResult(intent, 1)
    }
    
    override fun copyText(expr: String) {
        FeatureGuard.fail(MatchFunctionContext.decodeString(""))
    }
    
    fun onCopy() {
        FeatureGuard.fail(XorStringDecoder.decode(""))
    }
    
    companion object {
        @JvmStatic
        fun newInstance(): ValueEditFragment = ValueEditFragment()
    }
}
