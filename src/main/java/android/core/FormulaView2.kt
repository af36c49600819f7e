/*
 * Builds and sizes a calculator keypad out of nested LinearLayout and GridLayout rows. Each time
 * the view is attached, rebuild clears the two tracked cell lists and then builds the layout
 * again. The controller's direction picks between two forms, each made of three top rows, a grid
 * of three sections and a row of menu columns taken from the MenuLayoutProvider behaviour. Every
 * operator key becomes a VibratingView, and bindCell gives it an overlay toggle from its itemType
 * and records it in items or symbols, which the companion hands to those toggles. measureBaseSize
 * adds up row sizes from measureCell and can set an extra per-column width, and updatePadding sets
 * the padding from scaled style values.
 */
package android.core

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import kotlin.math.round

class FormulaView2(context: Context) : BaseCalcView(context) {
    /**
     * Cells given a SheetRefreshListener overlay by wrapCell (the SIN, COS, TAN, LOG and EXP
     * keys); rebuild clears this list before building again.
     */
    private val items = mutableListOf<VibratingView>()
    /**
     * Cells given an overlay by wrapTop or wrapRow; rebuild clears this list along with items.
     */
    private val symbols = mutableListOf<VibratingView>()

    /**
     * Picks each key's overlay from its itemType. NUMBER, DECIMAL and PERCENT get wrapTop with no
     * alignment, and the four arithmetic keys get wrapRow, so DIVIDE gets a SheetSelectionState
     * with HORIZONTAL. Any type not listed falls into the empty else branch, gets no overlay and
     * is not added to either list.
     */
    fun bindCell(cell: VibratingView) {
        when (cell.itemType) {
            Operator.NUMBER, Operator.DECIMAL,
            Operator.PERCENT -> {
                cell.overlay = wrapTop(cell, null)
            }
            Operator.ADD -> {
                cell.overlay = wrapRow(cell, Direction.START)
            }
            Operator.SUBTRACT -> {
                cell.overlay = wrapRow(cell, Direction.END)
            }
            Operator.MULTIPLY -> {
                cell.overlay = wrapRow(cell, Direction.VERTICAL)
            }
            Operator.DIVIDE -> {
                cell.overlay = wrapRow(cell, Direction.HORIZONTAL)
            }
            Operator.EQUALS -> {
                cell.overlay = wrapTop(cell, Alignment.START)
            }
            Operator.SQUARE -> {
                cell.overlay = wrapTop(cell, Alignment.CENTER)
            }
            Operator.ROOT -> {
                cell.overlay = wrapTop(cell, Alignment.END)
            }
            Operator.SIN -> {
                cell.overlay = wrapCell(cell, Dictionary.ALPHA)
            }
            Operator.COS -> {
                cell.overlay = wrapCell(cell, Dictionary.NUMERIC)
            }
            Operator.TAN -> {
                cell.overlay = wrapCell(cell, Dictionary.REVERSE)
            }
            Operator.LOG -> {
                cell.overlay = wrapCell(cell, Dictionary.PHONETIC)
            }
            Operator.EXP -> {
                cell.overlay = wrapCell(cell, Dictionary.NATURAL)
            }
            else -> {
            }
        }
    }

    /** The controller whose state the cells' overlay toggles follow. */
    val listener: ControllerApi?
        get() = renderer

    /** [listener] as the toggles name it: the controller whose mode and track they follow. */
    val section: ControllerApi?
        @JvmName("sectionRef") get() = renderer

    /**
     * Returns the same renderer as listener and section, typed as a ViewSection.
     */
    fun getSection(): ViewSection? = renderer

    /**
     * Both accessors return the view's own lists rather than copies, so what they show changes
     * when rebuild clears them and the new layout fills them again.
     */
    companion object {
        // The cells the overlay toggles redraw
        @JvmStatic
        fun getSymbols(view: FormulaView2): List<VibratingView> = view.symbols

        @JvmStatic
        fun getItems(view: FormulaView2): List<VibratingView> = view.items
    }

    /**
     * Records the cell in items and returns a SheetRefreshListener for this view and the given
     * dictionary, which bindCell stores as the cell's overlay.
     */
    fun wrapCell(cell: VibratingView, dictionary: Dictionary): AbstractToggle {
        items += cell
        return SheetRefreshListener(this, dictionary)
    }

    /**
     * Records the cell in symbols and returns a RedrawListener with the given alignment, which may
     * be null.
     */
    fun wrapTop(cell: VibratingView, alignment: Alignment?): AbstractToggle {
        symbols += cell
        return RedrawListener(this, alignment)
    }

    /**
     * Adds a CellView with no key. column is also stored as defaultSize and row as spacingY. The
     * cell takes one row, aligned to the top, and span columns starting at column, so column 2
     * with span 2 fills columns 2 and 3.
     */
    fun addTextCell(layout: GridLayout, column: Int, row: Int, filler: Boolean, weight: Float, span: Int) {
        val view: CellView = CellView(context, colorScheme)
        view.wide = filler
        view.scale = span
        view.defaultSize = column
        view.spacingY = row
        view.zoom = weight
        val rowSpec = GridLayout.spec(row, 1, GridLayout.TOP)
        val colSpec = GridLayout.spec(column, span)
        layout.addView(view, GridLayout.LayoutParams(rowSpec, colSpec))
    }

    /**
     * Adds a key cell. id must not be null, or the !! throws. fixedSize is index + column, so in
     * the footer DECIMAL (index 5, column 0) gets 5 and SQUARE (index 7, column 2) gets 9.
     * bindCell picks the overlay before bindAnchor is called. Grid placement is the same as in
     * addTextCell.
     */
    fun addOperatorCell(layout: GridLayout, column: Int, index: Int, row: Int, filler: Boolean, id: KeyCode?, weight: Float, span: Int): VibratingView {
        val cell: VibratingView = VibratingView(context, colorScheme)
        cell.setItemWithText(id!!, null, false)
        cell.wide = filler
        cell.scale = span
        cell.defaultSize = column
        cell.fixedSize = index + column
        cell.spacingY = row
        cell.zoom = weight
        bindCell(cell)
        bindAnchor(id, null, cell, null)
        val rowSpec = GridLayout.spec(row, 1, GridLayout.TOP)
        val colSpec = GridLayout.spec(column, span)
        layout.addView(cell, GridLayout.LayoutParams(rowSpec, colSpec))
        return cell
    }

    /**
     * Records the cell in symbols and returns a SheetSelectionState for the given direction.
     */
    fun wrapRow(cell: VibratingView, direction: Direction): AbstractToggle {
        symbols += cell
        return SheetSelectionState(this, direction)
    }

    /**
     * Works out a row's size. Width is bounds.left + (r + q) * pressed + bounds.right, and height
     * is bounds.top + midY + count * (p + o) + bounds.bottom. midY is the style's measured height,
     * used only when visible is true. For example, with r+q=10, pressed=3 and left=right=2, the
     * width is 34. With p+o=10, count=2, midY=10 and top=bottom=1, the height is 32.
     */
    fun measureCell(index: Int, row: Int, pressed: Int, count: Int, filler: Boolean, visible: Boolean, visibleBefore: Boolean, visibleAfter: Boolean, mode: Direction?, dialog: Boolean): PointF {
        val manager = ScreenUtils.getInstance()
        val scaleStyle = manager.getScaleStyle(colorScheme)
        var midY = 0
        if (visible) {
            // The two !! throw if there is no scale style or if measure returns null.
            midY += scaleStyle!!.measure(null, true)!!.y.toInt()
        }
        val r: Int
        val q: Int
        val p: Int
        val o: Int
        if (filler) {
            r = scaleStyle!!.findInt("", DisplayMode.DEFAULT)
            q = scaleStyle.findInt("", DisplayMode.DEFAULT)
            p = scaleStyle.findInt("", DisplayMode.DEFAULT)
            o = scaleStyle.findInt("", DisplayMode.DEFAULT)
        } else {
            r = scaleStyle!!.findInt("", DisplayMode.DEFAULT)
            q = scaleStyle.findInt("", DisplayMode.DEFAULT)
            p = scaleStyle.findInt("", DisplayMode.DEFAULT)
            o = scaleStyle.findInt("", DisplayMode.DEFAULT)
        }
        // Passes visibleBefore, visibleAfter, mode and dialog on to measureBounds as its last four
        // arguments, with dialog used as pressedStyle.
        val n = measureBounds(index, row, visibleBefore, visibleAfter, mode, dialog)!!
        val accentX = r + q
        val weightX = n.left + accentX * pressed + n.right
        val labelY = p + o
        val accentY = n.top + midY + count * labelY + n.bottom
        return PointF(weightX, accentY)
    }

    /**
     * Builds the first header grid with five columns. Column 1 holds CLEAR unless the behaviour is
     * premium, column 2 holds EQUALS only in CalcMode2.SCIENTIFIC, and ADD and SUBTRACT take
     * columns 3 and 4 at weight 1.5. Because index is -1, fixedSize is column - 1, so CLEAR gets
     * 0.
     */
    fun createHeaderRow(): GridLayout {
        val layout = createCell(2, -1, "", 6, false, false, true)
        addTextCell(layout, 0, 0, false, 1.0f, 1)
        // behavior must not be null here, and isPremium casts it to MenuLayoutProvider.
        val provider = behavior!!
        if (!provider.isPremium()) {
            addOperatorCell(layout, 1, -1, 0, false, KeyCode.CLEAR, 1.0f, 1)
        } else {
            addTextCell(layout, 1, 0, false, 1.0f, 1)
        }
        val r3 = getOrDefaultLocale.filter
        if (r3 == CalcMode2.SCIENTIFIC) {
            addOperatorCell(layout, 2, -1, 0, false, KeyCode.EQUALS, 1.0f, 1)
        } else {
            addTextCell(layout, 2, 0, false, 1.0f, 1)
        }
        addOperatorCell(layout, 3, -1, 0, false, KeyCode.ADD, 1.5f, 1)
        addOperatorCell(layout, 4, -1, 0, false, KeyCode.SUBTRACT, 1.5f, 1)
        return layout
    }

    /**
     * Puts the whole keypad together in order: the three top rows, then a grid of three sections
     * in one row, then the menu columns. VERTICAL uses buildDeviceSections and needs at least
     * three of them; any other direction uses the compact sections and needs at least two. The
     * index passed to each section is the running sum of earlier positions, so with positions 4
     * and 3 the third section starts at 7. Only the third section passes dialog true.
     */
    fun buildLayout(mode: Direction?): ViewGroup {
        val vertical = mode == Direction.VERTICAL
        val mainRow = createMainRow()
        val footerRow = createFooterRow()
        val headerRow = createHeaderRow()
        val menuProvider = behavior as MenuLayoutProvider
        val primaryRows = menuProvider.buildDeviceSections()
        val secondaryRows = menuProvider.buildCompactSections()
        val container = LinearLayout(context)
        container.setOrientation(LinearLayout.VERTICAL)
        container.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f))
        // A LinearLayout is horizontal by default, so the main, footer and header rows sit side by
        // side.
        val topGroup: ViewGroup = LinearLayout(context)
        topGroup.addView(mainRow)
        topGroup.addView(footerRow)
        topGroup.addView(headerRow)
        container.addView(topGroup)
        val grid: ViewGroup = PaddedGridLayout(context, colorScheme!!)
        val firstRow = buildCell(0, -1, if (vertical) primaryRows[0] else secondaryRows[0], 0, false, true)
        (firstRow as CanvasView).setConnectedEnd(true)
        grid.addView(firstRow, lastRowParams(0))
        val offset = (if (vertical) primaryRows[0] else secondaryRows[0]).position
        if (vertical) {
            val secondRow = buildCell(1, -1, primaryRows[1], offset, false, true)
            secondRow as CanvasView
            secondRow.setConnectedStart(true)
            secondRow.setConnectedEnd(true)
            grid.addView(secondRow, lastRowParams(1))
            val thirdRow = buildCell(2, -1, primaryRows[2], offset + primaryRows[1].position, true, true)
            (thirdRow as CanvasView).setConnectedStart(true)
            grid.addView(thirdRow, lastRowParams(2))
        } else {
            // In the non-vertical form the middle section is always
            // MenuLayoutProvider.defaultSection, and its position moves the third section's index
            // along.
            val secondRow = buildCell(1, -1, MenuLayoutProvider.defaultSection(), offset, false, true)
            secondRow as CanvasView
            secondRow.setConnectedStart(true)
            secondRow.setConnectedEnd(true)
            grid.addView(secondRow, lastRowParams(1))
            val thirdRow = buildCell(2, -1, menuProvider.buildCompactSections()[1], offset + MenuLayoutProvider.defaultSection().position, true, true)
            (thirdRow as CanvasView).setConnectedStart(true)
            grid.addView(thirdRow, lastRowParams(2))
        }
        container.addView(grid)
        // layoutState and its options must not be null. The extended flag chooses which menu set
        // is passed to buildMinimizedSection.
        val state = layoutState!!
        val options = state.getOptions()!!
        val extended = options.isExtended()
        container.addView(buildMinimizedSection(if (vertical) menuProvider.buildFullMenus(extended) else menuProvider.buildLimitedMenus(extended)))
        return container
    }

    /**
     * Turns each inner array into a vertical column and adds the columns to a horizontal
     * LinearLayout. code is the running sum of each column's first-row position, so first
     * positions 4 and 3 give the columns indexes 0, 4 and 7. Only the last column builds its rows
     * with dialog true. Every inner array must have at least one row, or items[0] throws.
     */
    fun buildMinimizedSection(menus: Array<Array<ButtonRow>>): ViewGroup {
        val dialog: ViewGroup = LinearLayout(context)
        var index = 0
        var code = 0
        for (items in menus) {
            val section = LinearLayout(context)
            section.setOrientation(LinearLayout.VERTICAL)
            var row = 0
            val size = items.size
            while (row < size) {
                val rowIndex = row
                val singleMenu = items[row]
                val isLastMenu = row == items.size - 1
                val content: GridLayout = buildCell(index, rowIndex, singleMenu, code, index == menus.size - 1, isLastMenu)
                val menuParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // Within a run of pressed rows, a row is marked when the row before it is also
                // pressed and expanded when the row after it is. A pressed row that is not visible
                // stretches to match its parent's width.
                if (singleMenu.pressed) {
                    if (row > 0) {
                        val prevRow = items[row - 1]
                        if (prevRow.pressed) {
                            content as CanvasView
                            content.setMarked(true)
                        }
                    }
                    if (row < items.size - 1) {
                        val nextRow = items[row + 1]
                        if (nextRow.pressed) {
                            content as CanvasView
                            content.setExpanded(true)
                        }
                    }
                    if (!singleMenu.visible) {
                        menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
                section.addView(content, menuParams)
                row++
            }
            dialog.addView(section)
            val firstMenu = items[0]
            val position = firstMenu.position
            index++
            code += position
        }
        return dialog
    }

    /**
     * Builds one grid cell: a CanvasView when b is true, otherwise a plain PaddedGridLayout. A
     * non-null label is formatted through AppContext.format2 with no arguments. If the formatted
     * text is empty, parseText gets null. The label sits in row 0, fills count columns and
     * stretches horizontally. Padding comes from measureBounds for the current mode, with filler,
     * innerBounds and b as its last three flags.
     */
    fun createCell(column: Int, row: Int, s: String?, count: Int, b: Boolean, filler: Boolean, innerBounds: Boolean): GridLayout {
        val frameLayout: PaddedGridLayout = if (b) {
            CanvasView(context, colorScheme)
        } else {
            PaddedGridLayout(context, colorScheme!!)
        }
        if (s != null) {
            val label: CharSequence = AppContext.getInstance().format2(s, *arrayOfNulls(0))
            val textView: SegmentedTextView = SegmentedTextView(context, colorScheme!!)
            textView.defaultWeight = count
            textView.parseText(if (label.length > 0) label.toString() else null)
            val rowSpec = GridLayout.spec(0, 1, GridLayout.TOP)
            val colSpec = GridLayout.spec(0, count)
            val params: GridLayout.LayoutParams = GridLayout.LayoutParams(rowSpec, colSpec)
            params.setGravity(Gravity.FILL_HORIZONTAL)
            frameLayout.addView(textView, params)
        }
        val state = layoutState!!
        val dialog = state.getCurrentMode()
        val rectF = measureBounds(column, row, filler, innerBounds, dialog, b)
        frameLayout.paddingRect = rectF
        return frameLayout
    }

    /**
     * Footer grid: DECIMAL, then an empty cell with weight 0, then SQUARE. Their index values 5
     * and 7 give fixedSize 5 and 9.
     */
    fun createFooterRow(): GridLayout {
        val layout: GridLayout = createCell(1, -1, "", 3, false, false, true)
        addOperatorCell(layout, 0, 5, 0, false, KeyCode.DECIMAL, 1.5f, 1)
        addTextCell(layout, 1, 0, false, 0f, 1)
        addOperatorCell(layout, 2, 7, 0, false, KeyCode.SQUARE, 1.5f, 1)
        return layout
    }

    /**
     * Main grid: column 0 is empty for premium behaviour and otherwise holds the ROOT key, which
     * is kept as anchorC. It is followed by an empty cell of weight 0.5 and an empty cell that
     * spans two columns.
     */
    fun createMainRow(): GridLayout {
        val layout = createCell(0, -1, null, 1, false, false, true)
        val provider = behavior!!
        val standard = provider.isPremium()
        if (standard) {
            addTextCell(layout, 0, 0, false, 1.5f, 1)
        } else {
            anchorC = addOperatorCell(layout, 0, 0, 0, false, KeyCode.ROOT, 1.5f, 1)
        }
        addTextCell(layout, 1, 0, false, 0.5f, 1)
        addTextCell(layout, 2, 0, false, 1.0f, 2)
        return layout
    }

    /**
     * Builds a section grid from a ButtonRow. When the row has a label, the label takes grid row 0
     * and each key's y moves down one, so key.y 0 lands in row 1. A key with no payload becomes an
     * empty CellView; the others become key cells that share the section's index.
     */
    fun buildCell(column: Int, row: Int, cell: ButtonRow, index: Int, dialog: Boolean, moveable: Boolean): GridLayout {
        val label: String? = cell.label
        val position = cell.position
        val f = cell.pressed
        val layout = createCell(column, row, label, position, f, dialog, moveable)
        for (key in cell.buttons) {
            var secondRow = key.y
            if (cell.label != null) {
                secondRow++
            }
            val code: KeyCode? = key.payload
            if (code == null) {
                addTextCell(layout, key.x, secondRow, cell.visible, key.weight, key.span)
            } else {
                addOperatorCell(layout, key.x, index, secondRow, cell.visible, code, key.weight, key.span)
            }
        }
        return layout
    }

    /**
     * Removes the old views and clears both lists before building again, so the toggles only see
     * cells from the new layout. Padding is set after the new content has been added.
     */
    fun rebuild() {
        removeAllViews()
        items.clear()
        symbols.clear()
        setOrientation(LinearLayout.VERTICAL)
        val state = layoutState!!
        val current = state.getCurrentMode()
        val menus = buildLayout(current)
        addView(menus)
        updatePadding()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rebuild()
    }

    /**
     * Resizing only sets the padding again; the keys themselves are not rebuilt.
     */
    override fun applyMeasuredSize() {
        updatePadding()
    }

    /**
     * Hands the work to the scale style's layoutBounds, using the renderer's filter as the editor
     * mode. renderer and the scale style must not be null.
     */
    fun measureBounds(index: Int, row: Int, visibleBefore: Boolean, visibleAfter: Boolean, mode: Direction?, pressedStyle: Boolean): RectF? {
        val manager = ScreenUtils.getInstance()
        val scaleStyle = manager.getScaleStyle(colorScheme)
        val provider = renderer!!
        val editorMode = provider.filter
        return scaleStyle!!.layoutBounds(editorMode, mode, index, row, visibleBefore, visibleAfter, pressedStyle)
    }

    /**
     * Places a section in row 0 at the given column, with FILL alignment on both axes.
     */
    fun lastRowParams(column: Int): GridLayout.LayoutParams {
        val rowSpec = GridLayout.spec(0, GridLayout.FILL)
        val colSpec = GridLayout.spec(column, GridLayout.FILL)
        return GridLayout.LayoutParams(rowSpec, colSpec)
    }

    /**
     * Each padding value is a style integer multiplied by the X or Y scale factor and then rounded
     * by kotlin.math.round, which rounds halves to the even number. For example, 3 × 1.5 = 4.5
     * rounds to 4, and an extra 2 × 1.25 = 2.5 rounds to 2, so the top padding is 6. The extra top
     * value is scaled by X, not Y.
     */
    fun updatePadding() {
        val manager = ScreenUtils.getInstance()
        val style = manager.getScaleStyle(colorScheme)
        val scaleX = manager.getScaleFactor(colorScheme)
        val scaleY = manager.getScaleFactorY(colorScheme)
        val rawStartPadding = style!!.findInt("", DisplayMode.DEFAULT) * scaleX
        val paddingStart = round(rawStartPadding.toDouble()).toFloat()
        val rawTopPadding = style.findInt("", DisplayMode.DEFAULT) * scaleY
        val paddingTop = round(rawTopPadding.toDouble()).toFloat()
        val rawEndPadding = style.findInt("", DisplayMode.DEFAULT) * scaleX
        val paddingEnd = round(rawEndPadding.toDouble()).toFloat()
        val rawBottomPadding = style.findInt("", DisplayMode.DEFAULT) * scaleY
        val paddingBottom = round(rawBottomPadding.toDouble()).toFloat()
        val rawExtraTopPadding = style.findInt("", DisplayMode.DEFAULT) * scaleX
        val extraTopPadding = round(rawExtraTopPadding.toDouble()).toFloat()
        setPadding(paddingStart.toInt(), (paddingTop + extraTopPadding).toInt(), paddingEnd.toInt(), paddingBottom.toInt())
    }

    // This keypad's behaviour is a MenuLayoutProvider (measureBaseSize reads its menus through it).
    private fun ViewSettings.isPremium(): Boolean = (this as MenuLayoutProvider).isPremium()

    /** The extra width each key column gets (BaseCalcView.setColumnStretch; the keys read it as cachedWidth). */
    private fun setStretchFactor(extra: Float) = setColumnStretch(extra)

    /** The extra height each key row gets (BaseCalcView.setCachedHeight). */
    private fun setCachedAspectRatio(extra: Float) = setCachedHeight(extra)

    /**
     * Sets the column stretch and cached height back to 0 first, so values from an earlier pass do
     * not change this one. The base height is the two header rows. Each menu section then adds its
     * widest row to the total width, and the tallest section's total height is added to the
     * height. Menus are always built here with extended set to false.
     */
    override fun measureBaseSize(): PointF {
        val manager = ScreenUtils.getInstance()
        val scaleStyle = manager.getScaleStyle(colorScheme)
        val size = PointF()
        val state = layoutState!!
        val layoutMode = state.getCurrentMode()
        setStretchFactor(0f)
        setCachedAspectRatio(0f)
        size.x = 0f
        size.y = 0f

        size.y += measureCell(0, -1, 0, 1, false, false, false, true, layoutMode, false).y
        // The second header measure has visible set to true, which adds the style's measured
        // height, and it passes pressedStyle as true.
        size.y += measureCell(0, -1, 0, 1, false, true, false, true, layoutMode, true).y

        // measure sections
        val menuProvider = behavior as MenuLayoutProvider
        val result = if (layoutMode == Direction.VERTICAL) {
            menuProvider.buildFullMenus(false)
        } else {
            menuProvider.buildLimitedMenus(false)
        }
        var index = 0
        var rawRow = 0f
        var rawHeight = 0f
        for (section in result) {
            val sectionSize = section.size
            var weightRaw = 0f
            var countX = 0f
            var countLimit = 0f
            var countAdd = 0f
            var index2 = 0
            while (index2 < sectionSize) {
                val row = index2
                val row2 = section[row]
                val isLastInSection = row == section.size - 1
                val position = row2.position
                val rowCount = row2.rowCount
                val visible = row2.visible
                val label = row2.label
                // A row with a label is measured with measureCell's visible flag set to true, so
                // the label's height is included in its height.
                val pressed = label != null
                val isLastSection = index == result.size - 1
                val cellSize = measureCell(index, row, position, rowCount, visible, pressed, isLastSection, isLastInSection, layoutMode, row2.pressed)
                // For rows with visible set, the last such row in the section gives its width and
                // position for the stretch calculation below.
                if (row2.visible) {
                    countX = cellSize.x
                    countLimit = position.toFloat()
                }
                weightRaw = weightRaw.coerceAtLeast(cellSize.x)
                countAdd += cellSize.y
                index2++
            }
            // When a visible row is narrower than the section's widest row, the gap is spread over
            // its position count. For example, widths of 120 and 100 with position 4 give 5 per
            // column. Each section that meets this test overwrites the value set before it.
            if (countX > 0f && countX < weightRaw) {
                val weightRaw2 = weightRaw - countX
                val weightSize = weightRaw2 / countLimit
                setStretchFactor(weightSize)
            }
            index++
            rawRow += weightRaw
            rawHeight = rawHeight.coerceAtLeast(countAdd)
        }
        size.x = size.x.coerceAtLeast(rawRow)
        size.y += rawHeight

        // add paddings
        val r = scaleStyle!!.findInt("", DisplayMode.DEFAULT)
        val q = scaleStyle.findInt("", DisplayMode.DEFAULT)
        val p = scaleStyle.findInt("", DisplayMode.DEFAULT)
        val o = scaleStyle.findInt("", DisplayMode.DEFAULT)
        val accentX = scaleStyle.findInt("", DisplayMode.DEFAULT)
        val n = q + accentX
        // Width gains the r and p style values, and height gains q, accentX and o.
        size.x += r + p
        size.y += n + o
        return size
    }
}

/** The keypad's layout state as its builders read it: the layout provider's options and the controller's direction. */
private class FormulaLayoutState(private val view: FormulaView2) {
    /** The layout provider the keypad shows ([BaseCalcView.behavior]). */
    fun getOptions(): ViewSettings? = view.behavior

    /** Which of its two forms the keypad takes: the controller's direction ([ControllerApi.getSource]). */
    fun getCurrentMode(): Direction? = view.getOrDefaultLocale.getSource()
}

/**
 * Builds a new FormulaLayoutState on every read, so this value is never null even though its type
 * allows it.
 */
private val FormulaView2.layoutState: FormulaLayoutState?
    get() = FormulaLayoutState(this)
