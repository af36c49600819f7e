/*
 * Shows the current editor's functions as a list and runs the actions that its rows and buttons
 * offer. Rows come from the function list of the cursor that BaseEditor.getMode() returns;
 * loadItems copies them into items, and setupView and reloadItems hand that list to a new
 * EntryAdapter. A row click goes to onItemSelected, which picks the row's function or, in PICK
 * mode, stores the resolved expression in it. isActionEnabled decides which numbered actions
 * apply, and performAction carries them out, some under the editor lock. Edits end in
 * refreshItems, which redraws on the UI thread, and saveChanges, which refreshes and flags the
 * owning CalcEditor.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import cz.syredex.AlternativeActivity
import cz.syredex.utils.decodeString
import cz.syredex.view.valueEdit.VariableEditActivity

import java.io.Serializable

class VariableListView(activity: Activity) : ListView(activity) {
    /**
     * Starts null and stays null until setMode. isActionEnabled only tests for DEFAULT, so a null
     * mode enables the full per-action checks, and onItemSelected treats null like any non-PICK
     * mode.
     */
    private var mode: ListMode? = null

    /**
     * Filled during construction, because init runs loadItems; each later loadItems replaces it
     * with a new list instead of changing the old one.
     */
    var items: MutableList<Function>? = null
    /**
     * Replaced by reloadItems, because an adapter built earlier still holds the list that
     * loadItems has since discarded.
     */
    lateinit var itemAdapter: EntryAdapter

    companion object {
        /**
         * In performAction, the branches for 0–6 work on the clicked row's function, while those
         * for 97–99 ignore it.
         */
        const val ACTION_PICK_EXPRESSION = 0
        const val ACTION_PICK_FORMULA = 1
        const val ACTION_EDIT = 2
        const val ACTION_CLEAR = 3
        const val ACTION_SET_SELECTION = 4
        const val ACTION_DELETE = 5
        const val ACTION_REMOVE = 6
        const val ACTION_NEW = 97
        const val ACTION_NEW_WITH_VALUE = 98
        const val ACTION_ASSIGN = 99

        // The actions as the rows' menus (ValueView) name them.
        const val copySymbolCommand = ACTION_PICK_EXPRESSION
        const val copyValueCommand = ACTION_PICK_FORMULA
        const val editCommand = ACTION_EDIT
        const val plainCommand = ACTION_SET_SELECTION
        const val secondPlainCommand = ACTION_REMOVE
        const val clearValueCommand = ACTION_CLEAR
        const val deleteCommand = ACTION_DELETE

        // The list's own buttons (under the variables, under the functions, at the end) and the actions they run,
        // under the names the list adapter and the buttons' listeners give them.
        @JvmStatic
        fun deleteAction(): Int = ACTION_NEW

        @JvmStatic
        fun editAction(): Int = ACTION_NEW_WITH_VALUE

        @JvmStatic
        fun getDefaultAction(): Int = ACTION_NEW_WITH_VALUE

        @JvmStatic
        fun copyAction(): Int = ACTION_ASSIGN

        @JvmStatic
        fun defaultIndex(): Int = ACTION_ASSIGN

        // The add button's choice menu (ChoiceMenuView) offers the two new-entry actions, reaching them
        // through RowModel.Companion.
        @JvmStatic
        fun getFirstChoiceId(): Int = ACTION_NEW

        @JvmStatic
        fun getSecondChoiceId(): Int = ACTION_NEW_WITH_VALUE

        val Companion: VariableListView.Companion get() = this

        // The ten actions in their order under the names RowModelValues reads them by.
        @JvmStatic fun defaultRowType(): Int = ACTION_PICK_EXPRESSION
        @JvmStatic fun headerRowType(): Int = ACTION_PICK_FORMULA
        @JvmStatic fun labelRowType(): Int = ACTION_EDIT
        @JvmStatic fun valueRowType(): Int = ACTION_CLEAR
        @JvmStatic fun resultRowType(): Int = ACTION_SET_SELECTION
        @JvmStatic fun errorRowType(): Int = ACTION_DELETE
        @JvmStatic fun separatorRowType(): Int = ACTION_REMOVE
        @JvmStatic fun emptyRowType(): Int = ACTION_NEW
        @JvmStatic fun inputRowType(): Int = ACTION_NEW_WITH_VALUE
        @JvmStatic fun footerRowType(): Int = ACTION_ASSIGN
    }

    init {
        // Runs while the view is being constructed, so findStateOwner(this) must already resolve
        // to a CalcEditor; otherwise the cast in isInsideFunction throws.
        setupView()
    }

    private fun setupView() {
        // Items must be loaded first, because the adapter takes the list itself.
        loadItems()
        itemAdapter = EntryAdapter(this, context, items)
        adapter = itemAdapter
        dividerHeight = 0

        // Forwards the row position; the flag says whether the clicked row is an ExprView.
        onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            Logger.d.log(StringDecoder.decode(""))
            this.onItemSelected(position, view is ExprView)
        }
    }

    fun isInsideFunction(): Boolean {
        // Casts the owner to CalcEditor, so any other owner type throws a ClassCastException.
        val owner = ScreenUtils.instance.findStateOwner(this)
        return (owner as CalcEditor).isInsideFunction()
    }

    /**
     * Inside a function body, only the first count() functions are copied, otherwise the whole
     * list; for example, with 5 functions and count() 3, only indices 0–2 are copied. A count()
     * larger than the list would throw.
     */
    fun loadItems() {
        val lr1 = BaseEditor.getMode()!!
        val qh1 = lr1.getCursor()!!
        val list = qh1.getFunctions().getList()
        this.items = mutableListOf()
        val i = if (isInsideFunction()) qh1.getFunctions().count() else list.size
        for (i2 in 0 until i) {
            this.items!!.add(list[i2] as Function)
        }
    }

    /**
     * loadItems swaps in a new list, so a new adapter is needed before the refresh can show the
     * change.
     */
    fun reloadItems() {
        loadItems()
        this.itemAdapter = EntryAdapter(this, context, items)
        adapter = itemAdapter
        refreshItems()
    }

    /**
     * This and the next two getters re-read the editor state on every call; nothing is cached.
     */
    fun getTotalCount(): Int {
        val lr1 = BaseEditor.getMode()!!
        val qh1 = lr1.getCursor()!!
        return qh1.getFunctions().getList().size
    }

    fun getItemCount(): Int {
        val lr1 = BaseEditor.getMode()!!
        val qh1 = lr1.getCursor()!!
        return qh1.getFunctions().count()
    }

    fun getVisibleCount(): Int {
        val lr1 = BaseEditor.getMode()!!
        val qh1 = lr1.getCursor()!!
        return qh1.getFunctions().visibleCount()
    }

    /** The variables' group (the list's first rows; a button for a new variable follows them). */
    val primaryCount: Int
        get() = getItemCount()

    /** The functions' group (after the variables; a button for a new function follows them). */
    val secondaryCount: Int
        get() = getVisibleCount() - getItemCount()

    /** Inside a function's body only a variable's symbol is offered, not its value. */
    val readOnly: Boolean
        get() = isInsideFunction()

    fun refreshItems() {
        postRefresh()
    }

    /**
     * Works from any thread, because the adapter is notified through the current activity's UI
     * thread; it throws if there is no current activity.
     */
    fun postRefresh() {
        val activity = ScreenUtils.instance.getCurrentActivity()!!
        activity.runOnUiThread { itemAdapter.notifyDataSetChanged() }
    }

    /**
     * Row positions are used directly as function indices; -1 stays -1, which callers read as no
     * function.
     */
    fun toItemPosition(i: Int): Int {
        return i
    }

    fun getMode(): ListMode? {
        return this.mode
    }

    fun setMode(m: ListMode) {
        this.mode = m
    }

    /**
     * In DEFAULT mode only the two pick actions are checked, and every other action is false.
     * Position -1 yields no function, so the pick, delete and remove checks throw on it.
     */
    fun isActionEnabled(action: Int, pos: Int): Boolean {
        synchronized(BaseEditor.getLock()) {
            if (this.mode != ListMode.DEFAULT || action == ACTION_PICK_EXPRESSION || action == ACTION_PICK_FORMULA) {
                val lr1 = ScreenUtils.instance.findStateOwner(this) as CalcEditor
                val bk1 = lr1.getCursor() as Calculator?
                val itemPosition = toItemPosition(pos)
                val ist = if (itemPosition == -1) null else bk1!!.getFunctions().getFunction(itemPosition)
                // A function that takes arguments can't be cleared or set from the selection.
                val z = ist != null && ist.hasArguments()
                when (action) {
                    ACTION_PICK_EXPRESSION -> return ist!!.isPlain() || ist.hasArguments()
                    ACTION_PICK_FORMULA -> return ist!!.expression != null || ist.isKeyword()
                    ACTION_EDIT -> return true
                    ACTION_CLEAR -> return if (z) false else Arithmetic2.instance.isSimpleValue(bk1!!.store.currentRoot())
                    // Needs the calculator to be idle and to have a default piece; ACTION_ASSIGN
                    // uses the same test.
                    ACTION_SET_SELECTION -> return if (z) false else !bk1!!.isNotIdle() && bk1.getDefaultPiece() != null
                    ACTION_DELETE -> return ist!!.expression != null && (!ist.isKeyword() || ist.name == "")
                    ACTION_REMOVE -> {
                        val name = ist!!.name
                        return name != "" && name != "" && name != ""
                    }
                    ACTION_NEW -> return true
                    ACTION_NEW_WITH_VALUE -> return true
                    ACTION_ASSIGN -> return !bk1!!.isNotIdle() && bk1.getDefaultPiece() != null
                    else -> return false
                }
            } else {
                return false
            }
        }
    }

    // Picking, assigning and unknown actions save and close the screen; the other actions return early.
    fun performAction(action: Int, pos: Int) {
        // Does nothing at all unless the owner's filter is EXPRESSION.
        val l1 = ScreenUtils.instance.findStateOwner(this) as ControllerApi

        if (l1.getFilter() == EditorMode.EXPRESSION) {
            val lr1 = l1 as CalcEditor
            val bk1 = lr1.getCursor() as Calculator?
            val itemPosition = toItemPosition(pos)
            val ist = if (itemPosition != -1) bk1!!.getFunctions().getFunction(itemPosition) else null
            when (action) {
                // The result holds the variable built from the function's name plus a flag that is
                // true here and false for formula picks; the screen then saves and closes below.
                ACTION_PICK_EXPRESSION -> {
                    val variableWithChildren = Arithmetic2.instance.variableWithChildren(ist!!.name!!)
                    Logger.d.log("" + ist.name)
                    val intent = Intent()
                    intent.putExtra(decodeString(""), variableWithChildren)
                    intent.putExtra(StringDecoder.decode(""), true)
                    (context as Activity).setResult(Activity.RESULT_OK, intent)
                }
                ACTION_PICK_FORMULA -> {
                    // Falls back to a copy of the zero node, so the result never carries a null
                    // expression.
                    val expression = ist!!.expression ?: Arithmetic2.instance.getZeroNodeAlt().copyNode(false)
                    Logger.d.log("" + ist.name)
                    val intent2 = Intent()
                    intent2.putExtra(StringDecoder.decode(""), expression)
                    intent2.putExtra(decodeString(""), false)
                    (context as Activity).setResult(Activity.RESULT_OK, intent2)
                }
                ACTION_EDIT -> {
                    // A second edit screen isn't started while one is running; like every
                    // edit-screen launch here, it uses request code 1.
                    if (AlternativeActivity.isRunning(VariableEditActivity::class.java)) {
                        return
                    }
                    val intent3 = Intent(context as Activity, VariableEditActivity::class.java)
                    intent3.putExtra("", itemPosition)
                    intent3.putExtra("", ist!!.name)
                    intent3.putExtra("", ist.expression)
                    // The argument count and list are added only for functions that take
                    // arguments.
                    if (ist.hasArguments()) {
                        intent3.putExtra("", ist.argCount)
                        intent3.putExtra("", ist.arguments as Serializable)
                    }
                    (context as Activity).startActivityForResult(intent3, 1)
                    return
                }
                ACTION_CLEAR -> {
                    // A Placeholder2 root means the editor is empty, so the stored formula is
                    // cleared instead of copying the placeholder.
                    val currentNode = bk1!!.store.currentRoot()
                    if (currentNode is Placeholder2) {
                        ist!!.setFormula(null)
                    } else {
                        ist!!.setFormula(currentNode!!.copyNode(false))
                    }
                    refreshItems()
                    saveChanges()
                    return
                }
                ACTION_SET_SELECTION -> {
                    synchronized(BaseEditor.getLock()) {
                        // If no node resolves, a dialog is shown and nothing is stored. The screen
                        // stays open here, and onItemSelected closes it after a PICK.
                        val pf1 = lr1.resolveNode(true, false)
                        if (pf1 == null) {
                            DialogStyler.instance.showScrollDialog(
                                context, decodeString(""), StringDecoder.decode("")
                            )
                        } else {
                            ist!!.setFormula(Formatter(lr1).simplifyExpression(pf1).copyNode(false))
                            refreshItems()
                            saveChanges()
                        }
                    }
                    return
                }
                ACTION_DELETE -> {
                    // The formula is cleared only after the user confirms; the function itself
                    // stays in the list.
                    DialogStyler.instance.showConfirmDialog(
                        context, decodeString(""), {
                            ist!!.setFormula(null)
                            refreshItems()
                            saveChanges()
                        }
                    )
                    return
                }
                ACTION_REMOVE -> {
                    DialogStyler.instance.showConfirmDialog(context, StringDecoder.decode(""), {
                        // Removes the entry from both the adapter and the calculator's list, so
                        // the rows and the function indices stay in step.
                        itemAdapter.remove(items!![pos])
                        bk1!!.getFunctions().getList().removeAt(itemPosition)
                        refreshItems()
                        saveChanges()
                    })
                    return
                }
                ACTION_NEW -> {
                    val intent4 = Intent(context as Activity, VariableEditActivity::class.java)
                    // Index -1 with a null name and expression asks the edit screen for a new
                    // entry.
                    intent4.putExtra("", -1)
                    intent4.putExtra("", null as String?)
                    intent4.putExtra("", null as Serializable?)
                    (context as Activity).startActivityForResult(intent4, 1)
                    return
                }
                ACTION_NEW_WITH_VALUE -> {
                    val intent5 = Intent(context as Activity, VariableEditActivity::class.java)
                    intent5.putExtra("", -1)
                    intent5.putExtra("", null as String?)
                    intent5.putExtra("", null as Serializable?)
                    // Differs from ACTION_NEW only by this extra int 1.
                    intent5.putExtra("", 1)
                    (context as Activity).startActivityForResult(intent5, 1)
                    return
                }
                ACTION_ASSIGN -> {
                    synchronized(BaseEditor.getLock()) {
                        // Writes to the function list's selected index, not to the clicked row. A
                        // null result shows a dialog and returns before the save and close below.
                        val resolveNode = lr1.resolveNode(true, false)
                        if (resolveNode == null) {
                            DialogStyler.instance.showScrollDialog(context, StringDecoder.decode(""), decodeString(""))
                            return
                        } else {
                            val simplified = Formatter(lr1).simplifyExpression(resolveNode)
                            val ml1 = bk1!!.getFunctions()
                            ml1.setSelectedNode(ml1.getSelectedIndex(), simplified)
                        }
                    }
                }
            }
            saveChanges()
            (context as Activity).finish()
        }
    }
    
    /**
     * In PICK mode, the function is set from the resolved expression if that is allowed, otherwise
     * an error is shown and the screen stays open. Any other mode picks a keyword's formula, or
     * else the function's expression. finish runs even when performAction did nothing because the
     * filter wasn't EXPRESSION.
     */
    fun onItemSelected(pos: Int, z: Boolean) {
        val i = toItemPosition(pos)
        val lr1 = BaseEditor.getMode()!!
        val qh1 = lr1.getCursor()!!
        val ih1 = qh1.getFunctions().getFunction(i)
        if (this.mode == ListMode.PICK) {
            val i2 = ACTION_SET_SELECTION
            if (isActionEnabled(i2, pos)) {
                performAction(i2, pos)
                (context as Activity).finish()
            } else {
                lr1.getLayout()?.showError(StringDecoder.decode(""), true)
            }
        } else {
            performAction(if (ih1.isKeyword()) ACTION_PICK_FORMULA else ACTION_PICK_EXPRESSION, pos)
            (context as Activity).finish()
        }
    }

    /** Puts a button row ([view]) under [layout], the rows so far being [layout2]; the rows with the button. */
    fun addActionRow(view: View, layout: LinearLayout, layout2: LinearLayout, z: Boolean): LinearLayout =
        buildRowLayout(view, layout, layout2, z)!!

    /**
     * The given view is wrapped in a vertical row with the light scheme's background, a touch
     * blocker and 10dp side padding. layout only loses its padding. When z is false, a spacer with
     * 2dp bottom padding is added. layout2 is placed above the row in a new container, so the
     * result is never null. Adding layout2 throws if it already has a parent.
     */
    fun buildRowLayout(view: View, layout: LinearLayout, layout2: LinearLayout, z: Boolean): LinearLayout? {
        val context = getContext()
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        val fda1 = ScreenUtils.instance
        val g = ColorScheme.LIGHT
        linearLayout.setBackgroundColor(fda1.getScaleStyle(g)!!.getInteger("")!!)
        linearLayout.setOnTouchListener(TouchBlocker())
        val i = fda1.dpToPx(10f).toInt()
        linearLayout.setPadding(i, 0, i, 0)

        linearLayout.addView(view)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
        linearLayout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        layout.setPadding(0, 0, 0, 0)

        if (!z) {
            val yba1 = PaddedLayout(context, ColorScheme.LIGHT)
            yba1.setPadding(0, 0, 0, fda1.dpToPx(2f).toInt())
            yba1.orientation = LinearLayout.VERTICAL
            linearLayout.addView(yba1)
        }

        val linearLayout2 = LinearLayout(context)
        linearLayout2.orientation = LinearLayout.VERTICAL
        linearLayout2.addView(layout2)
        linearLayout2.addView(linearLayout)

        return linearLayout2
    }

    fun saveChanges() {
        // Under the editor lock: refreshes the renderer's root, marks the editor modified, then
        // flushes its pending batch; it throws if the owner isn't a CalcEditor or has no renderer
        // root.
        synchronized(BaseEditor.getLock()) {
            val cx1 = ScreenUtils.instance.findStateOwner(this) as CalcEditor
            val pf1 = cx1.getRenderer()!!.root!!
            pf1.refresh(true)
            cx1.setModified(true)
            cx1.flushBatch()
        }
    }
}
