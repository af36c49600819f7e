/*
 * Builds a view of one or two grids of calculator key cells from the layout named by its behavior,
 * and in edit mode lets each cell open a menu. The flow is rebuild → loadData →
 * buildContentLayout. loadData picks the model, the orientation and the row lists, and
 * buildContentLayout fills each grid cell by cell through addCell. measureBaseSize computes the
 * view's size from style values and the model's counts. applyPadding sets padding on the view and
 * on its first grid. The fields table, model, rows, altRows and vertical are written only by
 * loadData and read with !!, so a rebuild must run before building, measuring or padding.
 */
package android.core

import android.content.Context
import android.content.DialogInterface
import android.graphics.PointF
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import cz.syredex.utils.RecognizeImageResult

import kotlin.math.max

/**
 * Extends BaseMeasuredLayout by supplying measureBaseSize and applyMeasuredSize; the editMode and
 * showAll flags take effect only at the next rebuild.
 */
class ResultGridView(context: Context) : BaseMeasuredLayout(context) {
    private var table: ScreenState? = null
    /**
     * Feeds the grid built by buildPrimaryGrid and is null when the model is not active; altRows
     * always feeds the grid built by buildAltGrid.
     */
    private var rows: List<List<CalcMemory>>? = null
    private var altRows: List<List<CalcMemory>>? = null
    private var model: CalcModel? = null
    /**
     * Starts from the defaults' orientation, but loadData flips it when the model has no variant
     * for that orientation, so it matches the model actually found.
     */
    private var vertical = false
    private var showAll = false
    private var editMode = false

    init { init() }

    private fun init() {}

    /**
     * Asks for the model in the default orientation and retries once with the other one; if
     * neither exists, model stays null and the next model!! throws.
     */
    fun loadData() {
        val layouts = AppSettings2.getContainer().getLayoutList()
        val name = getSettingsKey()!!
        table = layouts.findLayout(name)
        vertical = BaseMenuProvider.getDefaults().isVertical()
        model = table!!.findModel(vertical, false)
        if (model == null) {
            vertical = !vertical
            model = table!!.findModel(vertical, false)
        }
        // When usesPrimaryData is false, altRows takes the secondary lists and rows takes the alt
        // secondary lists, so both grids switch to the same side together.
        val alt = usesPrimaryData()
        altRows = if (alt) model!!.getPrimaryLists() else model!!.getSecondaryLists()
        rows = if (model!!.isActive()) {
            if (alt) model!!.getAltPrimaryLists() else model!!.getAltSecondaryLists()
        } else null
    }

    /**
     * A model that is not inverted always uses primary data; an inverted one follows showAll while
     * editing, and otherwise is true only when the renderer's source is Direction.PRIMARY. It
     * reads model, so it must run after loadData has assigned it.
     */
    private fun usesPrimaryData(): Boolean {
        return when {
            !model!!.isInverted() -> true
            editMode -> showAll
            else -> getRenderer()!!.getSource() === Direction.PRIMARY
        }
    }

    override fun setBehavior(b: BaseMenuProvider?) { super.setBehavior(b) }
    override fun getBehavior(): BaseMenuProvider? = super.getBehavior()

    /** The controller of the screen that edits this layout (the key functions screen), which the grid asks for its side. */
    fun setBehavior(listener: ControllerApi?) {
        // Only assigns renderer and does not rebuild, so the new controller is used from the next
        // rebuild on.
        renderer = listener
    }

    /**
     * The behavior is cast to NamedMenuProvider, so a behavior of another type, or none, throws;
     * loadData then requires the name to be non-null.
     */
    fun getSettingsKey(): String? {
        val b = getBehavior()
        return (b as NamedMenuProvider).getName()
    }

    /**
     * This mode is passed to every style lookup in measureBaseSize; addCell checks the same
     * isValid condition to decide whether cells get an operand label.
     */
    override val renderContext: DisplayMode get() {
        return if (model!!.isValid()) DisplayMode.LABELED else DisplayMode.PLAIN
    }

    /**
     * Only stores the flag; rebuild must be called for cell types, menus and listeners to change.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setShowAll(showAll: Boolean) {
        this.showAll = showAll
    }

    /**
     * Pads the view itself, then pads the first grid inside the content layout on its bottom when
     * stacked or on its right when side by side. If the content layout has no child, only the
     * outer padding is set.
     */
    private fun applyPadding() {
        val sc = ScreenUtils.getScaleFactor(getTheme())
        val scy = ScreenUtils.getScaleFactorY(getTheme())
        val s = ScreenUtils.getScaleStyle(getTheme())!!

        // px and py are left and top, bx and by right and bottom, in setPadding's order;
        // horizontal values are scaled by sc and vertical ones by scy.
        val px = (s.getInt("").toFloat() * sc).rint()
        var py = (s.getInt("").toFloat() * scy).rint()
        val bx = (s.getInt("").toFloat() * sc).rint()
        val by = (s.getInt("").toFloat() * scy).rint()

        if (vertical) {
            py += (s.getInt("").toFloat() * ScreenUtils.getScaleFactorY(getTheme())).rint()
        }

        setPadding(px.toInt(), py.toInt(), bx.toInt(), by.toInt())

        val child = getChildAt(0)
        val inner = (child as ViewGroup).getChildAt(0)
        if (inner == null) return

        if (vertical) {
            inner.setPadding(0, 0, 0, (s.getInt("").toFloat() * scy).rint().toInt())
        } else {
            inner.setPadding(0, 0, (s.getInt("").toFloat() * sc).rint().toInt(), 0)
        }
    }

    /**
     * Walks rows, the secondary cells, with isPrimary false, using getSecondaryCount rows and
     * getSecondarySize columns; only the cell at row 0, column 0 can be highlighted.
     */
    private fun buildPrimaryGrid(highlight: Boolean, auto: CellType?): View {
        val gl = GridLayout(getContext())
        gl.setLayoutParams(ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        gl.setFocusableInTouchMode(false)
        
        val primCount = model!!.getSecondaryCount()
        val secCount = model!!.getSecondarySize()
        
        for (r in 0 until primCount) {
            val row = rows!![r]
            var c = 0
            while (c < secCount) {
                val mem = row[c]
                addCell(gl, false, r, c, mem, highlight && r == 0 && c == 0, auto)
                // Steps by the cell's mode, its column span: a cell spanning 2 at column 0 puts
                // the next cell at column 2, so row[1] is never read.
                c += mem.getMode()
            }
        }
        return gl
    }

    /**
     * Each model row takes two grid rows, an operand label row above the key row. When hasOp
     * holds, the key goes in 2r+1 and the label in 2r; without it, the key goes in 2r and the
     * label in 2r−1. Example: r = 2 with hasOp gives key row 5 and label row 4. withOp needs r > 0
     * when hasOp is false, which keeps the label row from being −1.
     */
    private fun addCell(
        gl: GridLayout, isPrimary: Boolean, r: Int, c: Int,
        mem: CalcMemory, highlight: Boolean, autoType: CellType?
    ) {
        val s = getTheme()!!
        val hasOp = isPrimary || model!!.hasAnyMatch() || editMode
        val withOp = model!!.isValid() && (hasOp || r > 0)
        val type = resolveCellType(mem.getFirst(), highlight, false, autoType)
        // The sub type is shown through the sub-label path only when the key resolved to OB and
        // its second type is Oa.
        val showSub = (type === CellType.OB && mem.getSecond() === CellType.Oa)
        val subType = resolveCellType(mem.getSecond(), false, showSub, autoType)

        var spanIdx = r * 2
        if (hasOp) spanIdx++

        val lp = GridLayout.LayoutParams(
            GridLayout.spec(spanIdx, 1, GridLayout.TOP),
            GridLayout.spec(c, mem.getMode())
        )

        // A cell of type a becomes a bare CalcButton with no label view; in edit mode a click
        // opens the cell menu with hip false.
        if (type === CellType.a) {
            val btn = CalcButton(getContext(), s)
            if (editMode) {
                btn.setOnClickListener(View.OnClickListener {
                    showCellMenu(btn, mem, isPrimary, r, c, false)
                })
            }
            gl.addView(btn, lp)
            return
        }

        var subView: ScalableTextView? = null
        val cell = VibratingView(getContext(), s)

        if (withOp) {
            subView = ScalableTextView(getContext(), cell, s)
            subView.bindModel(subType!!, mem.getNote())
            subView.setExpanded(isPrimary)

            val subLp = GridLayout.LayoutParams(
                GridLayout.spec(spanIdx - 1, 1, GridLayout.TOP),
                GridLayout.spec(c, mem.getMode())
            )
            gl.addView(subView, subLp)
        }

        cell.setItemWithText(type!!, mem.getLabel(), isPrimary)
        if (withOp) {
            cell.setItem(subType!!, mem.getNote())
        } else {
            cell.setItem(type, mem.getLabel())
        }
        cell.setHighlighted(isPrimary)
        cell.setRow(r)
        cell.setColumn(c)
        cell.setSpan(mem.getMode())

        // In edit mode the cell's touch listener is cleared and click and long-click listeners get
        // its position and side; otherwise bindAnchor links it to its label view, which is null
        // when withOp is false.
        if (editMode) {
            cell.setOnClickListener(ButtonClickListener2(this, cell, mem, isPrimary, r, c))
            cell.setOnTouchListener(null)
            cell.setOnLongClickListener(LongClickActionListener(
                withOp, this, cell, mem, isPrimary, r, c
            ))
        } else {
            bindAnchor(type, mem.getSecond(), cell, subView)
        }

        gl.addView(cell, lp)
    }

    /**
     * Same walk as buildPrimaryGrid but over altRows, sized by getPrimaryCount and getPrimarySize;
     * isPrimary true makes hasOp hold, so every cell here uses the label-row layout.
     */
    private fun buildAltGrid(highlight: Boolean, auto: CellType?): View {
        val main = GridLayout(getContext())
        main.setLayoutParams(ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        main.setFocusableInTouchMode(false)
        
        val primCount = model!!.getPrimaryCount()
        val secCount = model!!.getPrimarySize()

        for (r in 0 until primCount) {
            val row = altRows!![r]
            var c = 0
            while (c < secCount) {
                val mem = row[c]
                addCell(main, true, r, c, mem, highlight && r == 0 && c == 0, auto)
                c += mem.getMode()
            }
        }
        return main
    }

    /**
     * The checks run in this order. With the behavior disabled and not editing, a highlight
     * request gives v, a sub-label request gives Lb, and a RESTRICTED category gives Oa. With it
     * enabled, the auto type gives LC and an invalid type gives Oa. Example: when enabled and t
     * equals a, LC is returned even if t is invalid. Every other case, including edit mode with
     * the behavior disabled, returns t unchanged.
     */
    private fun resolveCellType(
        t: CellType?, v: Boolean, f: Boolean, a: CellType?
    ): CellType? {
        val b = getBehavior()
        val hip = b!!.isEnabled()
        
        if (!hip && !editMode && v) return CellType.v
        if (!hip && !editMode && f) return CellType.Lb
        if (!hip && !editMode && t!!.getCategory() === Operator.RESTRICTED) return CellType.Oa
        if (hip && a === t) return CellType.LC
        if (hip && !t!!.isValid()) return CellType.Oa
        
        return t
    }

    /**
     * Group E lists the current editor's functions and group D lists the screens; any other group
     * lists every CellType whose group matches, in enum order. Each item carries a CellUpdateTask
     * holding the cell's side, row, column and hip.
     */
    private fun createMenu(group: MenuGroup, top: Boolean, r: Int, c: Int, hip: Boolean): PopupMenu {
        val w = PopupMenu.getFactory().createMenuDialog(
            getContext(), Theme.MENU, MenuStyle.DEFAULT
        )
        w.setTitle("" + group.name)

        if (group === MenuGroup.E) {
            addTypeItems(w, top, r, c, hip)
            return w
        }

        if (group === MenuGroup.D) {
            addSourceItems(w, top, r, c, hip)
            return w
        }

        for (t in CellType.values()) {
            if (t.getGroup() !== group) continue
            addTypeItem(w, t, top, r, c, hip)
        }
        return w
    }

    private fun addTypeItems(w: PopupMenu, top: Boolean, r: Int, c: Int, hip: Boolean) {
        val ed = BaseEditor.getCurrent().getMode()
        val cursor = ed!!.getCursor()!!

        // Ids start at 10000 and rise by one per function added; keywords are skipped, and one
        // separator goes before the first function that has arguments, because first flips only
        // once.
        var idx = 10000
        var first = true
        for (f in cursor.getHistory().items()) {
            if (f.isKeyword()) continue
            if (f.hasArguments() && first) {
                w.addSeparator(getContext(), false)
                first = false
            }
            val name = f.getName()
            val title = "" + name + "" + name
            w.addItem(getContext(), idx, title, CellUpdateTask(this, top, r, c, hip))
            idx++
        }
    }

    /**
     * Offers Pc, then a separator, then one item per screen in the layout list, with ids counting
     * up from 20000.
     */
    private fun addSourceItems(w: PopupMenu, top: Boolean, r: Int, c: Int, hip: Boolean) {
        addTypeItem(w, CellType.Pc, top, r, c, hip)
        w.addSeparator(getContext(), false)

        var idx = 20000
        val screens = AppSettings2.getContainer().getLayoutList().getScreens()
        for (screen in screens) {
            val label = Labels.DEFAULT.labelFor(screen)
            val title = "" + label + "" + label
            w.addItem(getContext(), idx, title, CellUpdateTask(this, top, r, c, hip))
            idx++
        }
    }

    private fun addTypeItem(w: PopupMenu, t: CellType, top: Boolean, r: Int, c: Int, hip: Boolean) {
        val title = LocaleText.format2("" + t.name + "") + "  " +
                LocaleText.format2("" + t.name)
        // The item id is the type's ordinal.
        w.addItem(getContext(), t.ordinal, title, CellUpdateTask(this, top, r, c, hip))
    }

    /** Opens the menu of a cell being edited (its key, the function or layout it shows, its span). */
    fun selectCell(v: CalcButton, m: CalcMemory, top: Boolean, r: Int, c: Int, hip: Boolean) = showCellMenu(v, m, top, r, c, hip)

    /**
     * Unless hip is set, the menu offers an item for type a. It always offers Oa, then one submenu
     * per MenuGroup. Without hip it also adds a row with a label and a numeric field preset to the
     * cell's span.
     */
    private fun showCellMenu(v: CalcButton, m: CalcMemory, top: Boolean, r: Int, c: Int, hip: Boolean) {
        val cm = PopupMenu.getFactory().createMenuDialog(
            getContext(), Theme.MENU, MenuStyle.DEFAULT
        )
        cm.setTitle(if (hip) RecognizeImageResult.decode("") else XorStringDecoder2.decodeXor(""))

        if (!hip) {
            cm.addItem(
                getContext(),
                CellType.a.ordinal,
                RecognizeImageResult.decode(""),
                CellUpdateTask(this, top, r, c, hip)
            )
        }

        cm.addItem(
            getContext(),
            CellType.Oa.ordinal,
            XorStringDecoder2.decodeXor(""),
            CellUpdateTask(this, top, r, c, hip)
        )
        cm.addSeparator(getContext(), false)

        // All submenus get id −1 and are built in full each time this menu opens, so the editor
        // history and the screen list are read again on every open.
        for (g in MenuGroup.values()) {
            val sub = createMenu(g, top, r, c, hip)
            cm.addSubmenu(getContext(), -1, "" + g.name, sub)
        }

        if (!hip) {
            cm.addSeparator(getContext(), false)

            // The field's minimum width is 40 dp in pixels, and the label's right padding is half
            // of that.
            val gap = ScreenUtils.dpToPx(40f).toInt()
            val panel = LinearLayout(getContext())
            val lbl = TextView(getContext())
            lbl.setText(LocaleText.format2(RecognizeImageResult.decode("")))
            lbl.setPadding(0, 0, gap / 2, 0)
            val lblLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lblLp.weight = 1f
            panel.addView(lbl, lblLp)

            val edit = EditText(getContext())
            edit.setText(m.getMode().toString())
            edit.setInputType(InputType.TYPE_CLASS_NUMBER)
            edit.setMinWidth(gap)

            val editLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            panel.addView(edit, editLp)

            panel.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            cm.setCustomView(panel)

            // Runs on any dismissal, including after an item was chosen, so the span field is read
            // every time this menu closes.
            cm.setOnDismissListener(DialogInterface.OnDismissListener { d ->
                applyEditedValue(edit, m, d)
            })
        }

        cm.show(v, true, true)
    }

    /**
     * The text is parsed with toInt only when validateInput accepts it; only then is the span
     * stored and the whole view rebuilt, so rejected text leaves the cell unchanged.
     */
    private fun applyEditedValue(edit: EditText, m: CalcMemory, d: DialogInterface) {
        val s = edit.getEditableText().toString()
        val validator = SelectionOwner.validator
        if (validator.validateInput(
                getContext(), s, XorStringDecoder2.decodeXor(""),
                RecognizeImageResult.decode(""), false, 1, 20
            )
        ) {
            m.setMode(s.toInt())
            rebuild()
        }
    }

    /**
     * tc is chosen for exactly one tc cell, or for two when the ic count is not 1; otherwise ic if
     * any exist, then K, then v. Example: a = 2, b = 1 returns ic; a = 2, b = 0 returns tc; a = 3,
     * b = 0 falls through to K or v.
     */
    private fun choosePreferredType(top: Boolean): CellType {
        val a = model!!.countMatchesIn(CellType.tc, top)
        val b = model!!.countMatchesIn(CellType.ic, top)

        if (a == 1 || (a == 2 && b != 1)) {
            return CellType.tc
        }

        if (b != 0) return CellType.ic
        if (model!!.countMatchesIn(CellType.K, top) != 0) return CellType.K
        return CellType.v
    }

    /**
     * highlight starts true when the shown side already has a v cell, and each grid is passed
     * !highlight, so a top-left cell is marked only when no v exists. Adding the secondary grid
     * sets highlight to true, so at most one grid is marked, the secondary one when present.
     */
    private fun buildContentLayout(): LinearLayout {
        val layout = LinearLayout(getContext())
        layout.setOrientation(if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)

        val hip = getBehavior()!!.isEnabled()
        val altFirst = usesPrimaryData()
        var highlight = model!!.countMatchesIn(CellType.v, altFirst) != 0

        var autoType: CellType? = null
        // An auto type is chosen only when the behavior is enabled, the renderer is a
        // CalculatorView, edit mode is off and the shown side has no LC cell.
        if (hip) {
            val renderer = getRenderer()!!
            if (renderer.getLayout()!!.isAutoLayout() && !editMode && model!!.countMatchesIn(
                    CellType.LC, altFirst
                ) == 0
            ) {
                autoType = choosePreferredType(altFirst)
            }
        }

        if (model!!.isActive()) {
            val gv = buildPrimaryGrid(!highlight, autoType)
            if (!vertical) {
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Side by side, the secondary grid is aligned to the bottom of the row.
                lp.gravity = Gravity.BOTTOM
                layout.addView(gv, lp)
            } else {
                layout.addView(gv)
            }
            highlight = true
        }

        layout.addView(buildAltGrid(!highlight, autoType))
        return layout
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach reloads from settings and rebuilds, so changes made while the view was
        // detached are shown.
        rebuild()
    }

    /**
     * Each grid's width is its column count times the sum of two style values; for example, 4
     * columns with a sum of 30 give 120. baseW is the label row height and is 0 for an invalid
     * model. Stacked grids sum their heights plus a gap; side by side, the widths add up and the
     * taller grid sets the height.
     */
    override fun measureBaseSize(): PointF {
        val r = PointF()
        val style = ScreenUtils.getScaleStyle(getTheme())!!
        val mode = getRenderContext()

        val baseW = if (model!!.isValid()) style.findInt("", mode) else 0
        var primW = 0
        var primH = 0
        var primSize = 0

        val active = model!!.isActive()
        if (active) {
            primSize = model!!.getSecondarySize()
            val primScaleX = style.findInt("", mode)
            val primPad = style.findInt("", mode)
            val primCount: Int = model!!.getSecondaryCount()
            val csy: Int = style.findInt("", mode)
            val cs: Int = style.findInt("", mode)
            val hasOp = model!!.hasAnyMatch() || editMode
            // When stacked with hasOp false, the first secondary row has no label row, because
            // addCell needs r > 0, so 3 rows count only 2 × baseW.
            val opCount = if (vertical && !hasOp) primCount - 1 else primCount

            primW = primSize * (primScaleX + primPad)
            primH = opCount * baseW + primCount * (csy + cs)
        }

        val secSize: Int = model!!.getPrimarySize()
        val secScaleX: Int = style.findInt("", mode)
        val secPad: Int = style.findInt("", mode)
        val secCount: Int = model!!.getPrimaryCount()
        val extraY: Int = style.findInt("", mode)
        val extraX: Int = style.findInt("", mode)

        val secW = (secScaleX + secPad) * secSize
        val secH = secCount * (extraY + baseW + extraX)

        if (vertical) {
            val gap = style.findInt("", mode)
            // Example: primW 200, secW 160 and secSize 4 give a column stretch of 10. When the
            // model is inactive, primSize stays 0, so the cached height is set to 0 rather than
            // divided by it.
            if (primW > secW) {
                // stacked grids: the wider one sets the width, the narrower one stretches its columns
                setColumnStretch((primW - secW).toFloat() / secSize)
                setCachedHeight(0f)
                r.x = primW.toFloat()
            } else {
                if (active) setCachedHeight((secW - primW).toFloat() / primSize)
                else                setCachedHeight(0f)
                setColumnStretch(0f)
                r.x = secW.toFloat()
            }
            r.y = (gap + primH + secH).toFloat()
        } else {
            // side by side: widths add up, height is the taller grid
            setColumnStretch(0f)
            setCachedHeight(0f)
            r.x = (primW + secW).toFloat()
            r.y = max(primH, secH).toFloat()
        }

        // Container padding
        var px: Int = style.findInt("", mode)
        var py: Int = style.findInt("", mode)
        var bx: Int = style.findInt("", mode)
        var by: Int = style.findInt("", mode)
        r.x += (px + bx).toFloat()
        r.y += (py + by).toFloat()

        // After the padding on both sides, one more style value is added along the stacking
        // direction: to the height when vertical, to the width otherwise.
        if (vertical) {
            val padY = style.findInt("", mode)
            r.y += padY.toFloat()
        } else {
            val padX = style.findInt("", mode)
            r.x += padX.toFloat()
        }
        return r
    }

    override fun applyMeasuredSize() {
        // Padding is recomputed from the theme every time; it reads getChildAt(0), so it needs a
        // view that has already been rebuilt.
        applyPadding()
    }

    /** Clears the view and triggers a full layout rebuild. */
    fun rebuild() {
        // loadData must set model and the rows before buildContentLayout reads them, and
        // applyPadding needs the content layout as child 0.
        removeAllViews()
        setOrientation(LinearLayout.VERTICAL)
        loadData()
        addView(buildContentLayout())
        applyPadding()
    }

    /**
     * Static accessors expose the private state and showCellMenu; they return the values from the
     * last loadData, and getRows gives null for an inactive model.
     */
    companion object {
        // The rows the view shows, for the cell editors' tasks
        @JvmStatic
        fun getRows(view: ResultGridView): List<List<CalcMemory>>? = view.rows

        @JvmStatic
        fun getAltRows(view: ResultGridView): List<List<CalcMemory>>? = view.altRows

        @JvmStatic
        fun getModel(view: ResultGridView): CalcModel? = view.model

        @JvmStatic
        fun selectCell(view: ResultGridView, v: CalcButton, m: CalcMemory, top: Boolean, r: Int, c: Int, hip: Boolean) =
            view.showCellMenu(v, m, top, r, c, hip)
    }
}

/**
 * Math.rint rounds halves to the even neighbour, so 7.5 becomes 8 but 2.5 becomes 2.
 */
private fun Float.rint(): Float = Math.rint(toDouble()).toFloat()

/** The calculator's own screen marks a key of the layout by itself; the value-edit screen leaves the keys as they are. */
private fun CalculatorCallbacks.isAutoLayout(): Boolean = this is CalculatorView

/**
 * The editor of the cell menu's function list: `BaseEditor.getCurrent()` is the current editor already, and its
 * mode, as the editors' locator gives it (`BaseEditor.current.getMode()`), is that editor itself.
 */
private fun BaseEditor?.getMode(): BaseEditor? = this
