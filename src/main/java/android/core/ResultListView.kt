/*
 * A list view of result history entries that supports copying an entry back into the calculator
 * and a multi-select action mode. Rows are marked through each entry's isDirty flag. The action
 * bar title and menu item follow the count of marked rows. Finishing the mode writes the list back
 * to the controller's state. Selection flags are changed under the view's own lock, while copying
 * also holds the controller's lock.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import cz.syredex.view.resulthistory.ResultListActionModeCallback
import cz.syredex.R
import java.text.DateFormat

class ResultListView    : ListView {

    companion object {
        val dividerColor = Color.rgb(0xc4, 0xc4, 0xc4)

        fun separatorColor(): Int = dividerColor

        /** A row's check box changed: the action bar's title counts the checked rows anew. */
        fun refreshActionTitle(view: ResultListView) = view.updateActionTitle()
    }

    /**
     * Set from outside; this class only reads it through isScrolling.
     */
    var scrolling = false
    var selectionActive = false
    /**
     * Stops a second copy from starting while one is running.
     */
    var copying = false

    val isScrolling: Boolean
        get() = scrolling

    val isSelectionActive: Boolean
        get() = selectionActive

    fun getItemCount(): Int {
        // Needs items to have been set through the list constructor or setItems.
        return items!!.size
    }

    private var items: List<HistoryEntry>? = null
        private set
    var actionMode: ActionMode? = null
    var dateFormat: DateFormat? = null
    var actionMenuItem: MenuItem? = null

    /**
     * Unless this is true, startSelection does nothing, so long presses are not consumed.
     */
    internal var selectable: Boolean = false

    val actionModeCallback: ActionMode.Callback = ResultListActionModeCallback(this)

    private var currentDisplayMode: Theme = Theme.EMBEDDED

    /**
     * STANDALONE drops all padding, while the other modes reserve 12dp at the bottom. In EMBEDDED
     * mode, onDraw fills that strip.
     */
    var displayMode: Theme
        get() = currentDisplayMode
        set(mode) {
            currentDisplayMode = mode
            if (mode == Theme.STANDALONE) {
                setPadding(0, 0, 0, 0)
                setWillNotDraw(false)
            } else {
                setPadding(0, 0, 0, ScreenUtils.Companion.getInstance().dpToPx(12f).toInt())
            }
        }

    constructor(context: Context) : super(context) {
        adapter = ResultListAdapter(this, context)
        init()
    }

    constructor(context: Context, items: List<HistoryEntry>) : super(context) {
        this.items = items
        adapter = ResultListAdapter(this, context, items)
        init()
    }

    private fun init() {
        ViewHelper.configureView(this, true)
        divider = null
        dividerHeight = 0
        setOnTouchListener(ScrollBarTouchListener(this))
        setOnItemClickListener(ItemClickHandler(this))
        setWillNotDraw(false)
        // startSelection(true) clears every mark first, so the long-pressed row ends up as the
        // only checked one. Returning false when selection did not start leaves the press
        // unhandled.
        onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            startSelection(true)
            if (selectionActive) {
                toggleSelection(position)
                return@OnItemLongClickListener true
            }
            false
        }
        selectionActive = false
        copying = false
        // Assigned directly so that the initial mode applies no padding
        currentDisplayMode = Theme.EMBEDDED
    }

    /**
     * Maps an adapter position to its on-screen child. For example, with firstVisiblePosition 10
     * and 5 children, positions 10 to 14 are shown, position 12 gives child 2 and position 15
     * gives null.
     */
    fun getVisibleChild(position: Int): View? {
        val first = firstVisiblePosition
        val last = first + childCount - 1
        return if (position in first..last) {
            getChildAt(position - first)
        } else {
            null
        }
    }

    /**
     * Copies a history entry either into the embedded editor or, in standalone mode, into the
     * activity result, after which the activity is closed.
     */
    fun copyItem(position: Int, view: View) {
        synchronized(this) {
            if (copying) {
                return
            }
            copying = true
        }

        val context = ScreenUtils.Companion.getInstance().getCurrentActivity()!!
        val controller = BaseController.checker
        val cw = controller.getState()
        synchronized(controller.getLock()) {
            val entry = getAdapter().getItem(position) as HistoryEntry
            val mode = cw!!.getFilter()
            // Only in NATURAL mode does the tapped view's id select a subnode. Otherwise id 0 is
            // looked up.
            val id = if (mode == CalcMode2.NATURAL) view.getId() else 0
            var nd: SubexpressionOperation?
            nd = ExpressionHelper.findNode(entry.results, id)
            // Reads as (NATURAL and not a HintView) or no node found. In either case the whole
            // detail tree is copied instead of an evaluated subnode.
            if (mode == CalcMode2.NATURAL && view !is HintView || nd == null) {
                val detail = entry.detail
                if (detail == null || detail.root == null) {
                    // Cleared here because this path leaves before the final reset below.
                    copying = false
                    return
                }

                nd = detail.root!!.copyNode(false)
                Logger.debug.log(">Copy on display: " + nd)
                if (displayMode == Theme.EMBEDDED) {
                    (cw as CalcEditor).insertSubexpression(nd, false)
                } else {
                    val intent = Intent()
                    intent.putExtra("INSERT_EXPRESSION", true)
                    intent.putExtra("NODE", nd)
                    context.setResult(Activity.RESULT_OK, intent)
                }
            } else {
                // The found subnode is simplified and then evaluated, and the evaluated root is
                // what gets inserted, together with the entry's number display mode.
                val simplifier = ExpressionSimplifier(cw)
                val siexp = simplifier.simplifyExpression(nd)

                val eval = Evaluator.Companion.getInstance().getEvaluator()
                val result = eval.evaluate(siexp!!, false, false, simplifier)
                nd = result.getRoot()
                Logger.debug.log(">Copy on display: " + nd)
                val md = entry.type
                if (displayMode == Theme.EMBEDDED) {
                    cw.insertExpression(nd, null, md, cw.getTrack(), false, false)
                } else {
                    val intent = Intent()
                    intent.putExtra("INSERT_EXPRESSION", false)
                    intent.putExtra("NODE", nd)
                    intent.putExtra("NUMBER_DISPLAY_MODE", md)
                    context.setResult(Activity.RESULT_OK, intent)
                }
            }
            // Finishing the activity hands the result set above back to the activity that started
            // it.
            if (displayMode != Theme.EMBEDDED && ScreenUtils.Companion.getInstance().getCurrentActivity() != null) {
                val activity = ScreenUtils.Companion.getInstance().getCurrentActivity()!!
                activity.finish()
                return
            }
        }

        synchronized(this) {
            copying = false
        }

    }

    /**
     * Starts the action mode at most once, until clearSelection resets it. A checkAll of true
     * unmarks every entry. The title is refreshed and the rows redrawn outside the lock.
     */
    fun startSelection(checkAll: Boolean) {
        synchronized(this) {
            if (!selectable) {
                return
            }
            if (selectionActive) {
                return
            }
            selectionActive = true

            if (checkAll) {
                for (h in items!!) {
                    h.isDirty = false
                }
            }

            val activity = ScreenUtils.Companion.getInstance().getCurrentActivity()!!
            actionMode = activity.startActionMode(actionModeCallback)
        }
        updateActionTitle()
        invalidateViews()
    }

    /**
     * Runs after the confirm dialog. It pushes the current items back to the controller's state
     * and flags it as changed. If the list is now empty, it refreshes the history fragment. It
     * rebuilds the display views when the display has a history list, and then ends the action
     * mode.
     */
    fun finishActionMode() {
        synchronized(this) {
            if (actionMode == null) {
                return
            }
            val controller = BaseController.checker
            val cw = controller.getState()
            cw!!.setItems(items!!)
            cw!!.setChanged(true)
            invalidateViews()
            if (items!!.size == 0) {
                val activity = context as AppCompatActivity
                val f = activity.getSupportFragmentManager().findFragmentById(R.id.resulthistory_fragment)
                if (f != null) {
                    (f as HistoryFragment).refreshList()
                }
            }
            val view = ScreenUtils.Companion.getInstance().getCalculatorActivity()!!.getCalculatorView()!!.getDisplay()!!
            if (view.historyList != null) {
                view.setupViews()
            }
            actionMode!!.finish()
        }
    }

    /**
     * Counts the marked entries and formats a title chosen by whether the count is zero, one or
     * more. The menu item is shown only when at least one entry is marked.
     */
    fun updateActionTitle() {
        synchronized(this) {
            if (actionMode == null) {
                return
            }
            var count = 0
            for (h in items!!) {
                if (h.isDirty) {
                    count++
                }
            }
            val title = AppContext.getInstance().format2(when (count) {
                0 -> StringPair.unscramble("")
                1 -> FormulaParser2.unscramble("")
                else -> StringPair.unscramble("")
            }, count)
            actionMode!!.setTitle(title)
            actionMenuItem!!.isVisible = count > 0 || false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (displayMode == Theme.EMBEDDED) {
            val scaleDefaults = ScreenUtils.Companion.getInstance()
            val sc = scaleDefaults.findStyle(scaleDefaults.getScaleLabel(displayMode))
            sc!!.drawCell(canvas, getWidth(), getHeight() - paddingBottom, getHeight(), true)
        }
    }

    /**
     * The adapter gets the same list, so marks changed here are seen by the adapter.
     */
    fun setItems(items: List<HistoryEntry>?) {
        this.items = items
        val adapter = this.adapter as ResultListAdapter
        adapter.setItems(this.items)
    }

    /**
     * Flips the entry's mark and syncs the check box of its row. The position must be on screen,
     * because the row view is dereferenced.
     */
    fun toggleSelection(position: Int) {
        val h = items!![position]
        val selected = !h.isDirty
        h.isDirty = selected
        val view = getVisibleChild(position)
        val checkBox = view!!.findViewById<View>(R.id.resultListCheckBox) as CheckBox?
        checkBox?.isChecked = selected
        updateActionTitle()
    }

    /**
     * Forgets the action mode so that a later long press can start a new selection.
     */
    fun clearSelection() {
        synchronized(this) {
            selectionActive = false
            actionMode = null
        }
        invalidateViews()
    }

    fun showConfirmDialog() {
        DialogHelper.getInstance().showConfirmDialog(context, FormulaParser2.unscramble(""), { finishActionMode() })
    }

    /**
     * Runs a ListScrollTask on the UI thread after the current work is done.
     */
    fun postUpdate() {
        post(ListScrollTask(this))
    }

    fun attachScrollListener(postUpdate: Boolean) {
        // Replaces any scroll listener that was set earlier.
        setOnScrollListener(ScrollStateListener())
    }
}

/** The number of history entries the list shows. */
val ResultListView.itemCount: Int get() = count
