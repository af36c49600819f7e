/*
 * Turns evaluated Formula nodes into Android view trees for a results screen. createViewFor holds
 * the editor lock and picks one builder per result kind. Each builder stacks a title from
 * buildTitledSection and one or more value fields into a vertical ClipLinearLayout, using
 * addSeparator between rows and wrapIndented for a 10dp indent. Value fields come from
 * createValueField or createLinkField, which register a ScreenshotShare handler on the node under
 * a tag; wrapWithActions then uses the same tag to ask the node for its actions and adds menu or
 * arrow buttons. buildListContainer groups many nodes under shared headers, and bindChildren later
 * rebinds switch-list fields through the view ids that buildSwitchListView gave them.
 */
package android.core

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cz.syredex.R
import java.util.ArrayList

/**
 * Holds no fields of its own, so every builder creates fresh views on each call and the same node
 * can be rendered more than once. Every builder reads the current activity from ScreenUtils with a
 * !! assertion, so it throws a NullPointerException when no activity is current.
 */
class NodeViewFactory {

    /**
     * Shared access point. Nothing shown here creates a factory, so instance stays null until some
     * caller assigns one. isEligible needs no instance.
     */
    companion object {
        @JvmStatic
        var instance: NodeViewFactory? = null

        /** The shared factory ([instance]) under the name the eligibility check uses. */
        var sharedInstance: NodeViewFactory?
            get() = instance
            set(value) {
                // Writes straight through to instance, so reads through either property return the
                // same object.
                instance = value
            }

        /**
         * Decides whether a titled node gets arrow buttons; buildTitledSection passes the result
         * as withArrows. A node with no pending unit qualifies only if its state is a
         * BackgroundServiceStub. Any node that passes that gate qualifies unless its result kind
         * is EvalMode.f. Example: a node with a pending unit and kind EvalMode.c gives true. A
         * node with no pending unit and another state type gives false, and its kind is never
         * checked.
         */
        fun isEligible(node: Formula): Boolean {
            if (node.getPendingUnit() == null) {
                if (node.getState() !is BackgroundServiceStub) {
                    return false
                }
            }

            return node.getResultKind() != EvalMode.f
        }
    }

    /**
     * Appends an optional divider and a bold title to wrapper. When wrapper is null it appends
     * them to a new vertical ClipLinearLayout instead, and returns that layout so the caller can
     * attach it. canRemove marks a major title: larger text, different padding, no left indent,
     * and, together with plain, a divider above it. When node is non-null the title goes through
     * wrapWithActions with the untagged actions; hepMenu becomes withMenu and isEligible(node)
     * becomes withArrows.
     */
    fun buildTitledSection(
        wrapper: ClipLinearLayout?,
        text: String,
        plain: Boolean,
        node: Formula?,
        canRemove: Boolean,
        hepMenu: Boolean = true
    ): ClipLinearLayout {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!

        val wrapperToUse = wrapper ?: ClipLinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

        val label = LocaleText.format2("" + text + "")

        val topPad = sc.dpToPx(25f).toInt()
        // Worked values: a major title (canRemove true) gets 2dp above and 5dp below, a minor one
        // 15dp above and 2dp below. topPad (25dp) is used only as the divider's top padding.
        val titleTopPad = sc.dpToPx(if (canRemove) 2f else 15f).toInt()
        val titleBottomPad = sc.dpToPx(if (canRemove) 5f else 2f).toInt()

        // A divider above the title is drawn only for major titles that ask for it
        if (canRemove && plain) {
            val divider = Divider(activity)
            divider.setColorScheme(ColorScheme.MAIN)
            divider.setOpacity(0.7f)
            divider.setTintKey("")
            divider.setPadding(0, topPad, 0, 0)
            // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the divider spans the
            // full width. The same pair of values appears throughout this class.
            divider.layoutParams = LinearLayout.LayoutParams(-1, -2)
            wrapperToUse.addView(divider)
        }

        val labelView = TextView(activity)
        labelView.text = label
        labelView.textSize = if (canRemove) 18f else 16f
        // Bold is passed both to loadTypeface and as the style argument of setTypeface.
        labelView.setTypeface(sc.loadTypeface("", Typeface.BOLD), Typeface.BOLD)

        val scheme = sc.getScaleStyle(ColorScheme.MAIN)
        // The color key depends on canRemove. Both the MAIN scale style and the looked-up color
        // must exist, or the !! assertions throw.
        labelView.setTextColor(scheme!!.getInteger(if (canRemove) "" else "")!!)
        // Every title label gets the same id. A container holding several titles therefore has
        // several views with R.id.st, and findViewById on it returns the first one it reaches.
        labelView.id = R.id.st

        var result: View = labelView
        if (node != null) {
            // wrapWithActions returns labelView itself when the node has no untagged actions.
            // result is therefore either the bare label or a FrameLayout holding the label plus
            // its buttons.
            result = wrapWithActions(labelView, node, true, null, hepMenu, isEligible(node))
        }
        // The padding goes on result, so when actions were added it pads the whole FrameLayout
        // rather than the label. Minor titles get a 10dp left indent; major titles get none.
        result.setPadding(if (!canRemove) sc.dpToPx(10f).toInt() else 0, titleTopPad, 0, titleBottomPad)
        wrapperToUse.addView(result)
        return wrapperToUse
    }

    /**
     * Always passes plain = true. Its fourth argument fills buildTitledSection's canRemove slot
     * and its fifth fills hepMenu. So isFirst = true gives the large title with a divider, and
     * canRemove (default true) controls whether the title's action wrapper shows a menu button.
     */
    fun buildTitledSectionPlain(
        wrapper: ClipLinearLayout?,
        text: String,
        node: Formula?,
        isFirst: Boolean,
        canRemove: Boolean = true
    ): ClipLinearLayout {
        return buildTitledSection(wrapper, text, true, node, isFirst, canRemove)
    }

    /**
     * Builds a major plain title with a menu, the same as buildTitledSectionPlain(wrapper, text,
     * node, true). The returned layout is wrapper itself, so the return value is dropped.
     */
    fun buildTitledSectionAlt(
        wrapper: ClipLinearLayout,
        text: String,
        node: Formula?
    ) {
        buildTitledSection(wrapper, text, true, node, true, true)
    }

    /**
     * Whether the page's title was built before the page had its actions ([ResultContainer] then wraps
     * it with them once the page is ready): the page offers actions now.
     */
    fun isEmptyChoice(node: Formula): Boolean {
        // Asks for the untagged actions (tag null). Returns true only when that list is non-null
        // and holds at least one entry.
        val actions = node.getActions(null)
        return actions != null && actions.isNotEmpty()
    }

    /**
     * Returns content unchanged when node is null or has no actions for tag. Otherwise it returns
     * a full-width FrameLayout with content at the start and the buttons at the right, both
     * vertically centered, and content's layout params are always replaced in that case. Without
     * arrows only a menu button is added, whatever withMenu says. With arrows, withMenu decides
     * whether a menu follows the two arrows.
     */
    fun wrapWithActions(
        content: View,
        node: Formula?,
        isTitle: Boolean,
        tag: String?,
        withMenu: Boolean = true,
        withArrows: Boolean = false
    ): View {
        if (node == null) {
            return content
        }

        val actions = node.getActions(tag)
        // The same tag is later handed to every button, so each button works on the action set
        // checked here.
        if (actions != null && actions.size != 0) {

            val sc = ScreenUtils
            val activity = sc.getCurrentActivity()!!

            val container = FrameLayout(activity)
            // Clipping is turned off on the container, so content and buttons may draw beyond its
            // bounds and padding.
            container.clipChildren = false
            container.clipToPadding = false

            // 32dp is kept free to the right of the content, because the button area shares the
            // same FrameLayout cell.
            val reserve = sc.dpToPx(32f)

            val contentParams = FrameLayout.LayoutParams(-2, -2)
            // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL (8388611 + 16).
            contentParams.gravity = 8388627
            contentParams.rightMargin = reserve.toInt()
            content.layoutParams = contentParams

            container.addView(content)

            // Kept nullable so that the refresh calls at the end touch only the buttons this
            // branch actually created.
            var leftBtn: ArrowButton? = null
            var rightBtn: ArrowButton? = null
            var menuBtn: MenuDialog? = null

            if (withArrows) {
                val pair = LinearLayout(activity)
                pair.orientation = LinearLayout.HORIZONTAL

                leftBtn = ArrowButton(activity, false)
                bindToggleButton(leftBtn, node, tag, isTitle)
                pair.addView(leftBtn)

                rightBtn = ArrowButton(activity, true)
                bindToggleButton(rightBtn, node, tag, isTitle)
                pair.addView(rightBtn)

                // Each arrow keeps a reference to the other. The references are set only after
                // both arrows exist.
                leftBtn.pair = rightBtn
                rightBtn.pair = leftBtn

                // When present, the menu is added last, to the right of the two arrows in the same
                // horizontal row.
                if (withMenu) {
                    menuBtn = MenuDialog(activity)
                    bindActionButton(menuBtn, node, tag, isTitle)
                    pair.addView(menuBtn)
                }

                val pairParams = FrameLayout.LayoutParams(-2, -2)
                // 21 is Gravity.RIGHT | Gravity.CENTER_VERTICAL, which pins the button row to the
                // right edge.
                pairParams.gravity = 21
                container.addView(pair, pairParams)
            } else {
                menuBtn = MenuDialog(activity)
                bindActionButton(menuBtn, node, tag, isTitle)
                // Added without explicit params because bindActionButton has already given the
                // button right-center FrameLayout params.
                container.addView(menuBtn)
            }

            val containerParams = LinearLayout.LayoutParams(-1, -2)
            container.layoutParams = containerParams

            // Refresh runs after owner, label and colors are bound and the views are attached, so
            // each button sees its final configuration.
            menuBtn?.refresh()
            leftBtn?.refresh()
            rightBtn?.refresh()
            return container
        }

        return content
    }

    /**
     * Binds an arrow to its node and action tag, and picks its color and tint keys by whether it
     * sits on a title. It also gives the arrow right-center FrameLayout params.
     */
    fun bindToggleButton(button: ArrowButton, node: Formula?, tag: String?, isTitle: Boolean) {
        button.owner = node
        button.label = tag
        val color = if (isTitle) "" else ""
        val tint = if (isTitle) "" else ""
        button.setColorKeys(color, tint)
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = 21
        button.setLayoutParams(params)
    }

    /**
     * Does the same binding as bindToggleButton, but on a MenuDialog, through menuSource and
     * menuName.
     */
    fun bindActionButton(button: MenuDialog, node: Formula?, tag: String?, isTitle: Boolean) {
        button.menuSource = node
        button.menuName = tag
        val color = if (isTitle) "" else ""
        val tint = if (isTitle) "" else ""
        button.setColorKeys(color, tint)
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = 21
        button.setLayoutParams(params)
    }

    /**
     * Builds a gesture-enabled, auto-scrolling ExprView. Its display direction comes from node, or
     * from the editor state when node is null; in that case BaseEditor.getState() must not be
     * null. When node is given, a ScreenshotShare for the view is registered on it under tag, the
     * same way createValueField does for HintView fields.
     */
    fun createLinkField(node: Formula?, tag: String? = null): ExprView {
        val state = BaseEditor.getState()
        val activity = ScreenUtils.getCurrentActivity()!!

        val view = ExprView(activity, ColorScheme.MAIN)
        val direction = if (node != null) node.getDirection() else state!!.getDirection()
        view.setDisplayMode(direction)
        view.layoutStyle = NumberNotation.DEFAULT
        view.setGesturesEnabled(true)
        view.setAutoScroll(true)

        val params = LinearLayout.LayoutParams(-2, -2)
        view.setLayoutParams(params)

        if (node != null) {
            node.putHandler(tag, ScreenshotShare(view))
        }

        return view
    }

    /**
     * Main entry point: builds the whole view for one node by dispatching on its result kind. It
     * holds BaseEditor's lock for the entire build, the same lock bindChildren takes. Each branch
     * casts node to the class it expects, so a node whose class does not match its kind throws
     * ClassCastException. Kinds not listed return null. Several kinds share a builder: six go to
     * buildSelectorView and three to buildItemView, where EvalMode.Q is the only one built
     * indented.
     */
    fun createViewFor(node: Formula): View? {
        val activity = ScreenUtils.getCurrentActivity()!!
        synchronized(BaseEditor.getLock()) {
            // Holds a blank View only on DeviceType.LIMITED, and only the EvalMode.S branch uses
            // it, in place of the condition view. On other devices it is null.
            val composeHost = if (AppSettings.getDeviceType() == DeviceType.LIMITED) View(activity) else null
            return when (node.getResultKind()) {
                EvalMode.c -> buildLookupList(node as ItemListModel)
                EvalMode.W -> buildMultiValueView(node as FormulaNode)
                EvalMode.Z -> buildChipListView(node as MultiSolutionSearch)
                // The SelectionRule's flag becomes buildSectionList's isActive, which is applied
                // to every row through setVisible2.
                EvalMode.D -> buildSectionList(node, (node as SelectionRule).getFlag())
                EvalMode.i -> buildSimpleItemView(node as DictionaryResolver)
                EvalMode.j -> buildLabeledItemView(node as LabeledItem)
                EvalMode.I -> buildImageRowView(node as ResultResolver)
                EvalMode.l -> buildMultiChoiceView(node as ListNode)
                EvalMode.E -> buildSelectorView(node as PatternRule)
                EvalMode.z -> buildGroupedListView(node as SolverResultView)
                EvalMode.p -> buildSelectorView(node as FunctionPlot)
                EvalMode.x -> buildSelectorView(node as RangeFunction)
                EvalMode.B -> buildTransformControls(node as ExpressionNode)
                EvalMode.o -> buildSelectorView(node as PatternPlot)
                EvalMode.a -> buildSelectorView(node as PointListFigure)
                EvalMode.h -> buildSelectorView(node as PointsFunction)
                EvalMode.P -> buildFlView(node)
                EvalMode.J -> buildGfView(node)
                EvalMode.d -> buildPlainView(node)
                EvalMode.v -> buildSwitchListView(node as SelectionCursor)
                EvalMode.O -> buildDefaultView(node)
                EvalMode.A -> buildItemView(node, true)
                EvalMode.HiPER -> buildExpressionView(node as PatternFunction)
                EvalMode.m -> buildPairView(node as FractionNode)
                EvalMode.k -> buildItemView(node, true)
                EvalMode.Q -> buildItemView(node, false)
                EvalMode.S -> composeHost ?: buildConditionView(node as RoundedNode)
                EvalMode.e -> buildTextNode(node)
                EvalMode.M -> buildAlertView(node as SwapAction)
                EvalMode.K -> buildActionView(node as ReduceFunction)
                EvalMode.g -> buildPlotView(node)
                EvalMode.C -> buildHgaView(node as RootValue)
                EvalMode.b -> buildCollectionView(node as CollectionNode)
                EvalMode.F -> buildRangeView(node)
                EvalMode.f -> buildTextValueView(node)
                EvalMode.L -> buildOptionList(node as HistoryResultProvider)
                EvalMode.H -> buildMultiFieldView(node as MultiField)
                else -> null
            }
        }
    }

    /**
     * Builds a title named after the result kind and one value field showing node.page. flat is
     * passed as buildTitledSectionPlain's isFirst. Flat items therefore get the large title with a
     * divider and an unindented field, while non-flat items get the small title and a
     * 10dp-indented field. node is cast to FormulaNode unconditionally, so every kind routed here
     * must be one.
     */
    fun buildItemView(node: Formula, flat: Boolean): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        // The title is wrapped with node's untagged actions, and createValueField registers the
        // field's handler under the null tag as well.
        buildTitledSectionPlain(layout, node.getResultKind().name, node, flat)

        val field = createValueField(node)
        field.setSource(node.page, false)
        // Only SECONDARY-scoped nodes pass their screen percent to setVisible2; for other nodes
        // the field keeps its default.
        if ((node as FormulaNode).scope == EntryKind.SECONDARY) {
            field.setVisible2(node.getScreenPercent())
        }

        if (flat) {
            layout.addView(field)
            return layout
        }
        layout.addView(wrapIndented(field))
        return layout
    }

    /**
     * Builds one row: an IndexLabelView carrying label, then a link field showing target through a
     * new ExprHolder, both vertically centered. There is 10dp under the row and 12dp between the
     * label and the field. createLinkField gets null, so no handler is registered and the
     * direction comes from the editor state, which must therefore exist.
     */
    fun buildIconRow(label: String, target: GameNode?): ClipLinearLayout {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val spacing = sc.dpToPx(10f).toInt()
        val wrapper = ClipLinearLayout(activity)

        val icon: View = IndexLabelView(activity, ColorScheme.MAIN, label)
        icon.setPadding(0, 0, sc.dpToPx(12f).toInt(), 0)

        val iconParams = LinearLayout.LayoutParams(-2, -2)
        iconParams.gravity = Gravity.CENTER_VERTICAL
        wrapper.addView(icon, iconParams)

        val field = createLinkField(null)
        field.setModel(ExprHolder(target, false))

        wrapper.setPadding(0, 0, 0, spacing)

        val fieldParams = LinearLayout.LayoutParams(-2, -2)
        fieldParams.gravity = Gravity.CENTER_VERTICAL
        wrapper.addView(field, fieldParams)

        return wrapper
    }

    /**
     * Builds one value field per entry of getValues(), taking each source by index from
     * getChildren(). Each row is tagged with its index ("0", "1", ...) for its handler and
     * actions. A title appears only when RootValue.isPlain rejects the evaluator and result, and
     * it carries no node, so it never has actions.
     */
    fun buildCollectionView(node: CollectionNode): View {
        val activity = ScreenUtils.getCurrentActivity()!!

        val layout = ClipLinearLayout(activity)
        var addedAny = false
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(-1, -2)
        layout.layoutParams = params

        val evaluator = node.getEvaluator()

        if (!RootValue.isPlain(evaluator, node.getResult())) {
            val title =
                "" + (if (evaluator.isNegative()) TextDecoder.decode("") else StringDecoder.decode(""))
            buildTitledSectionPlain(layout, title, null, true)
        }

        val items = node.getValues()
        val childList = node.getChildren()
        // count follows getValues(), not getChildren(); ExpressionHelper.getItemAt reads the child
        // at the same index. items!! throws when getValues() returns null.
        val count = items!!.size
        var index = 0
        while (index < count) {
            // addedAny puts a separator before every row but the first. For example, three values
            // give row, separator, row, separator, row.
            if (addedAny) {
                addSeparator(layout)
            } else {
                addedAny = true
            }

            // createValueField registers this field under the null tag. The registration that
            // follows adds it again under the row's index tag.
            val fieldView = createValueField(node)
            fieldView.setDirection(Direction.DEFAULT)
            val child = ExpressionHelper.getItemAt(childList, index)
            fieldView.setSource(child, false)

            // Tags are decimal indexes. This is the same tag that wrapWithActions passes to
            // getActions for the row.
            val tag = index.toString()
            node.putHandler(tag, ScreenshotShare(fieldView))
            val rowView = wrapWithActions(fieldView, node, false, tag)
            index++
            layout.addView(rowView)
        }

        return layout
    }

    /**
     * The title uses the designator name and is plain but minor, with no node, so it has no
     * divider and no actions. With no default, the row is a value field sourced from
     * copyNode(false) of the page. With a default, the row is a medium-text placeholder, and its
     * handler is registered on the item directly because no createValueField call registers it.
     */
    fun buildLabeledItemView(item: LabeledItem): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSection(layout, "" + item.getDesignator().name, true, null, false)

        val container: ViewGroup = layout
        val rowView: View
        if (item.getDefault() == null) {
            val wrapper = createValueField(item)
            rowView = wrapper
            val root = item.page
            // page is asserted non-null only in this branch.
            wrapper.setSource(root!!.copyNode(false), false)
        } else {
            val placeholder = TextView(activity)
            rowView = placeholder
            placeholder.setTextAppearance(
                activity,
                android.R.style.TextAppearance_DeviceDefault_Medium
            )
            placeholder.text = LocaleText.format2(TextDecoder.decode(""))
            item.putHandler(null, ScreenshotShare(rowView))
        }

        // The row is indented first and then wrapped with the item's untagged actions, so the
        // buttons sit in the FrameLayout outside the indented block.
        container.addView(wrapWithActions(wrapIndented(rowView), item, false, null))
        return container
    }

    /**
     * Builds a title with actions, a link field showing a copy of the page, and then one indented
     * value field per item code. A known conversion code shows the rate's description or code, its
     * decimal rate and its unit. Any other code is looked up by name in the cursor session's
     * history and shows that entry's expression. Every value passes through one
     * ExpressionSimplifier built with fixed settings rather than the editor's current ones.
     */
    fun buildLookupList(list: ItemListModel): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val state = BaseEditor.getState()

        // state!! throws when there is no editor state. session is dereferenced only for codes
        // that are not conversion codes.
        val session = state!!.getCursor()

        val layout = ClipLinearLayout(activity)
        var firstDivider = true
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSection(layout, list.getResultKind().name, false, list, true)

        val linkField = createLinkField(list)
        val holder = ExprHolder()
        val root = list.page
        holder.setRoot(root!!.copyNode(false))
        linkField.setModel(holder)
        layout.addView(linkField)

        val items = list.getItems()
        val count = items!!.size
        val currentState = BaseEditor.getState()
        val evaluator = currentState!!.getSession2()

        val simplifier = ExpressionSimplifier(
            evaluator!!,
            Direction.DEFAULT,
            EntryKind.PRIMARY,
            Dictionary.L,
            DefaultFlags.DEFAULT,
            Alignment.d
        )
        // The simplifier is set inactive before use, and all items share this one instance.
        simplifier.setActive(false)

        for (i in 0 until count) {
            // Each item must be a String, or the cast throws ClassCastException.
            var code = items[i] as String

            val entry: FunctionCall?
            val unit: String?
            val source: GameNode

            if (ConversionRate.isKnownCode(code)) {
                val rate = ConstantTable.find(code)
                // The description wins over the code when present, so a rate whose description is
                // null is labelled by its code. The !! throws only if both are null.
                code = (if (rate!!.description != null) rate.description else rate.code)!!
                source = ExpressionHelper.numberFromDecimal(rate.rate)
                unit = rate.unit
                entry = null
            } else {
                entry = session!!.getHistory().findByName(code)
                // Unknown names and entries without an expression are skipped: they add no row and
                // do not trigger the header. A list where every lookup fails therefore shows only
                // the title and the link field.
                if (entry == null || entry.getExpression() == null) continue

                source = entry.getExpression()!!
                unit = null
            }

            // The section header is added once, before the first listed value
            if (firstDivider) {
                buildTitledSection(layout, TextDecoder.decode(""), false, null, false)
                firstDivider = false
            }

            val simplified = simplifier.simplifyExpanded(source)
            if (entry != null) {
                // The history entry's own name replaces the searched code as the row's subtitle.
                code = entry.getName()
            }
            val titleRawString = code + ""

            // With a null node, no handler is registered for these rows and the direction comes
            // from the editor state.
            val valueField = createValueField(null)
            valueField.setSubtitle(titleRawString, false)
            valueField.setSource(simplified, false)
            if (unit != null) {
                valueField.setCaption(unit, false)
            }

            LinearLayout.LayoutParams(-2, -2).gravity = Gravity.CENTER_VERTICAL
            layout.addView(wrapIndented(valueField))
        }

        return layout
    }

    /**
     * Builds a major title without actions, then two rows from getDerivedA and getDerivedB in that
     * order, with a separator between them.
     */
    fun buildPairView(pair: FractionNode): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionPlain(layout, StringDecoder.decode(""), null, true)
        layout.addView(buildToggleRow(pair, true))
        addSeparator(layout)
        layout.addView(buildToggleRow(pair, false))
        return layout
    }

    /**
     * Builds one row: a wrapping caption chosen by first, then the value field. The field's
     * handler and actions both use the tag literal chosen by first, so each half of the shared
     * FractionNode has its own registration and action set.
     */
    fun buildToggleRow(pair: FractionNode, first: Boolean): ClipLinearLayout {
        val activity = ScreenUtils.getCurrentActivity()!!
        val row = ClipLinearLayout(activity)

        val label = HintView(activity, ColorScheme.MAIN)
        label.layoutStyle = NumberNotation.DEFAULT
        label.setWrapText(true)
        label.setCaption(
            LocaleText.format2(
                "" + (if (first) StringDecoder.decode("") else TextDecoder.decode(""))
            ) + "", false
        )

        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(label, labelParams)

        val tag = if (first) "" else ""
        val node = createValueField(pair, tag)
        node.setDirection(Direction.DEFAULT)
        pair.getChunkList()

        // first picks which derived part is shown, matching the caption and tag chosen above.
        node.setSource(if (first) pair.getDerivedA() else pair.getDerivedB(), false)
        row.addView(wrapWithActions(node, pair, false, tag))
        return row
    }

    /**
     * A node that is not negated opens with its own major title. A negated node gets only a
     * separator, so it follows the previous view without a header. The caption text also depends
     * on isNegated. The value shows node.page and carries the untagged actions.
     */
    fun buildConditionView(node: RoundedNode): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        if (!node.isNegated()) {
            buildTitledSectionPlain(
                layout,
                TextDecoder.decode(""),
                null,
                true
            )
        } else {
            addSeparator(layout)
        }

        val row = ClipLinearLayout(activity)
        val label = HintView(activity, ColorScheme.MAIN)
        label.layoutStyle = NumberNotation.DEFAULT
        label.setWrapText(true)
        label.setCaption(
            LocaleText.format2(
                "" + (if (node.isNegated()) StringDecoder.decode("") else TextDecoder.decode(""))
            ) + "", false
        )

        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(label, labelParams)

        val value = createValueField(node)
        value.setDirection(Direction.DEFAULT)
        value.setSource(node.page, false)
        row.addView(wrapWithActions(value, node, false, null))

        layout.addView(row)
        return layout
    }

    /**
     * Builds the title, then either a single handle column or, for EvalMode.E, a toggle row above
     * a DualViewLayout that switches between the handle column and the family column. The classes
     * createViewFor sends here are PatternRule subtypes, as the call sites require. The handler is
     * registered on whichever view ends up in the layout.
     */
    fun buildSelectorView(node: PatternRule): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val spacing = sc.dpToPx(10f).toInt()
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        var label = node.getResultKind().name
        // For FunctionPlot nodes, arity 2 or more adds one suffix regardless of operand count.
        // Otherwise exactly one operand adds one of two suffixes, picked by getKind().
        if (node is FunctionPlot) {
            if (node.getArity() >= 2) {
                label = label + ""
            } else if (node.getOperandCount() == 1) {
                label = if (node.getKind() == Constants.DEFAULT) {
                    label + ""
                } else {
                    label + ""
                }
            }
        }

        buildTitledSectionPlain(layout, label, node, true)

        val listMode = EvalMode.E
        var toggleFirst: ToggleView? = null
        var toggleSecond: ToggleView? = null
        // Only EvalMode.E gets the toggles. The same check is repeated below to choose between the
        // pager and the plain column.
        if (node.getResultKind() == listMode) {
            val row = LinearLayout(activity)
            row.setPadding(0, 0, 0, spacing)
            toggleFirst = ToggleView(activity, false)
            applyStyle(toggleFirst)
            row.addView(toggleFirst)

            toggleSecond = ToggleView(activity, true)
            applyStyle(toggleSecond)
            row.addView(toggleSecond)
            // The links are set both ways, and only after both toggles exist.
            toggleFirst.setLinked(listOf(toggleSecond))
            toggleSecond.setLinked(listOf(toggleFirst))

            val rowParams = LinearLayout.LayoutParams(-2, -2)
            rowParams.gravity = Gravity.CENTER_HORIZONTAL
            layout.addView(row, rowParams)
        }

        // The width -1 (MATCH_PARENT) becomes the chart width in each column.
        val left = buildHandleColumn(node, -1, activity)
        if (node.getResultKind() == listMode) {
            val pager = DualViewLayout(activity)
            pager.setPrimaryView(left)
            // Each column is both assigned its role on the pager and added to it as a child.
            pager.addView(left)

            val right = buildFamilyColumn(node, -1, activity)
            pager.setAlternateView(right)
            pager.addView(right)

            // The toggles are non-null here because they were created under the same EvalMode.E
            // check. Both drive the same pager.
            toggleFirst!!.setDualView(pager)
            toggleSecond!!.setDualView(pager)
            // The pager's starting side comes from ScalableConstants.isAlternateDefault().
            pager.setFlag(ScalableConstants.isAlternateDefault())
            layout.addView(pager)
            node.putHandler(null, ScreenshotShare(pager))
            return layout
        } else {
            layout.addView(left)
            node.putHandler(null, ScreenshotShare(left))
            return layout
        }
    }

    /**
     * Builds a vertical column: numbered item rows, a PolarPlotView at the given width, and a
     * right-aligned strip of three buttons wired to the plot. The ToolbarButton is pinned to the
     * parent's right edge (rule 11, ALIGN_PARENT_RIGHT). The grid sits to its left (rule 0,
     * LEFT_OF R.id.b3), and the zoom-out button sits left of the grid. The ids set here are what
     * those rules refer to.
     */
    fun buildFamilyColumn(node: PatternRule, width: Int, context: Context): LinearLayout {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL

        val children = node.getItems()
        // getItems() must be non-null. A single item gives no numbered rows.
        if (children!!.size > 1) {
            addNumberedItems(node, column)
        }

        val sc = ScreenUtils
        val plotView = PolarPlotView(sc.getCurrentActivity(), node, true)
        val plotParams = LinearLayout.LayoutParams(width, -2)
        plotView.layoutParams = plotParams
        column.addView(plotView)

        val controls = RelativeLayout(context)
        val button = ToolbarButton(context)
        button.id = R.id.b3
        button.setTarget(plotView)
        applyStyle(button)
        val buttonParams = RelativeLayout.LayoutParams(-2, -2)
        buttonParams.addRule(11)
        controls.addView(button, buttonParams)

        val grid = GridIconView(context)
        grid.id = R.id.b2
        grid.listener = plotView
        applyStyle(grid)
        val gridParams = RelativeLayout.LayoutParams(-2, -2)
        gridParams.addRule(0, R.id.b3)
        controls.addView(grid, gridParams)

        val zoomOut = ZoomOutButton(context)
        zoomOut.setTarget(plotView)
        applyStyle(zoomOut)
        val zoomOutParams = RelativeLayout.LayoutParams(-2, -2)
        zoomOutParams.addRule(0, R.id.b2)
        controls.addView(zoomOut, zoomOutParams)

        val controlsParams = LinearLayout.LayoutParams(-2, -2)
        controlsParams.gravity = Gravity.RIGHT
        controlsParams.topMargin = sc.dpToPx(5f).toInt()
        column.addView(controls, controlsParams)
        return column
    }

    /**
     * Builds a vertical column: an optional header, kind-specific extras, a ChartView, and a
     * right-aligned row of four buttons all bound to that chart. The header shows getHeaderText()
     * when operands are flagged, otherwise getVariable() when the node is complete, and nothing in
     * any other case.
     */
    fun buildHandleColumn(node: PatternRule, width: Int, context: Context): LinearLayout {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL

        val sc = ScreenUtils
        val margin = sc.dpToPx(10f).toInt()
        if (node.hasFlaggedOperands()) {
            addTextHeader(context, column, node.getHeaderText(), 0, margin)
        } else if (node.isComplete()) {
            addTextHeader(context, column, node.getVariable(), 0, margin)
        }

        val list = EvalMode.p
        // The chart is told to add a spacer for every kind except EvalMode.p.
        val addSpacer = node.getResultKind() != list

        val chart = ChartView(sc.getCurrentActivity(), node, addSpacer)
        // At most one kind-specific branch runs. x sets the chart range from the two loaded pages,
        // and p shows the grid and the numbered items. o, a and h show the grid and one icon row
        // for the first item, so they need at least one item. E lists numbered items only when
        // there are at least two.
        if (node.getResultKind() == EvalMode.x) {
            val rangeNode = node as RangeFunction
            chart.setRange2(rangeNode.loadPageSafely(), rangeNode.ensureLoadedPage())
        } else if (node.getResultKind() == list) {
            chart.showGrid()
            addNumberedItems(node, column)
        } else if (node.getResultKind() == EvalMode.o) {
            chart.showGrid()
            val children = node.getItems()
            column.addView(buildIconRow("", (children!![0] as NodeSegments).node))
        } else if (node.getResultKind() == EvalMode.a || node.getResultKind() == EvalMode.h) {
            chart.showGrid()
            val children = node.getItems()
            column.addView(buildIconRow("", (children!![0] as NodeSegments).node))
        } else if (node.getResultKind() == EvalMode.E) {
            val children = node.getItems()
            if (children!!.size > 1) {
                addNumberedItems(node, column)
            }
        }

        val chartParams = LinearLayout.LayoutParams(width, -2)
        chart.layoutParams = chartParams
        column.addView(chart)

        // Buttons are added left to right in this order: same scale, cross mark, grid, toolbar.
        val controls = ClipLinearLayout(context)
        controls.orientation = LinearLayout.HORIZONTAL

        val sameScale = SameScaleAction(context)
        sameScale.setListener(chart)
        applyStyle(sameScale)
        controls.addView(sameScale)

        val cross = CrossMarkView(context)
        cross.callback = chart
        applyStyle(cross)
        controls.addView(cross)

        val grid = GridIconView(context)
        grid.listener = chart
        applyStyle(grid)
        controls.addView(grid)

        val toolbar = ToolbarButton(context)
        toolbar.setTarget(chart)
        applyStyle(toolbar)
        controls.addView(toolbar)

        val controlsParams = LinearLayout.LayoutParams(-2, -2)
        controlsParams.gravity = Gravity.RIGHT
        controlsParams.topMargin = sc.dpToPx(5f).toInt()

        column.addView(controls, controlsParams)
        return column
    }

    /**
     * Adds a medium-size header line whose template is filled with one of two decoded mode texts,
     * chosen by whether alignment is Alignment.d. The top and bottom margins are applied as
     * padding.
     */
    fun addModeHeader(context: Context, column: LinearLayout, alignment: Alignment, topMargin: Int, bottomMargin: Int) {
        val scheme = ScreenUtils.getScaleStyle(ColorScheme.MAIN)
        val header = TextView(context)
        val mode = LocaleText.format2(
            if (alignment == Alignment.d) TextDecoder.decode("") else StringDecoder.decode("")
        )
        header.text = LocaleText.format2(TextDecoder.decode(""), mode)
        header.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        header.setPadding(0, topMargin, 0, bottomMargin)
        header.setTextColor(scheme!!.getInteger("")!!)
        column.addView(header)
    }

    /**
     * Uses the same styling as addModeHeader, inserting the caller's text into a single template.
     */
    fun addTextHeader(context: Context, column: LinearLayout, text: String, topMargin: Int, bottomMargin: Int) {
        val scheme = ScreenUtils.getScaleStyle(ColorScheme.MAIN)
        val header = TextView(context)
        header.text = LocaleText.format2(StringDecoder.decode(""), text)
        header.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        header.setPadding(0, topMargin, 0, bottomMargin)
        header.setTextColor(scheme!!.getInteger("")!!)
        column.addView(header)
    }

    /**
     * The title uses the kind name as a minor title with no actions. Each item then gets an
     * indented horizontal row whose value field fills the remaining width (width 0, weight 1).
     * createValueField registers each field under its index tag before wrapWithActions looks up
     * that tag's actions. No layout params are set on the returned layout.
     */
    fun buildChipListView(list: MultiSolutionSearch): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val label = list.getResultKind().name
        buildTitledSection(layout, label, false, null, false)

        val items = list.getItems()
        var isFirst = true
        var index = 0
        // items!! throws when getItems() is null, and any item that is not a GameNode fails at the
        // cast.
        for (item in items!!) {
            if (isFirst) isFirst = false else addSeparator(layout)

            val wrapper = wrapIndented(null)
            wrapper.orientation = LinearLayout.HORIZONTAL

            val tag = index.toString()
            val field = createValueField(list, tag)
            field.setSource(item as GameNode, false)
            field.setWrapText(true)

            val fieldParams = LinearLayout.LayoutParams(0, -2, 1f)
            wrapper.addView(field, fieldParams)

            val rowView = wrapWithActions(wrapper, list, false, tag)
            index++
            layout.addView(rowView)
        }

        return layout
    }

    /**
     * Builds one of three layouts for a DerivativeOperation. Kind Formula2.g hands off to
     * addMetaSection. A non-null chunk list gives a title without actions and one indented,
     * index-tagged row per chunk. Otherwise the view gets a title with actions and one indented
     * field showing the page, plus an extra text line when the kind is Formula2.L and the node is
     * simple.
     */
    fun buildFlView(node: Formula): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val statistic = node as DerivativeOperation
        if (statistic.getStatisticKind() == Formula2.g) {
            addMetaSection(statistic, layout)
            return layout
        }

        if (statistic.getChunkList() != null) {
            buildTitledSection(layout, "" + statistic.getStatisticKind().name, true, null, false)
            val children = statistic.getChunkList()
            var index = 0
            for (child in children!!) {
                val tag = index.toString()
                val valueField = createValueField(node, tag)
                valueField.setSource(child.copyNode(false), false)
                val rowView = wrapWithActions(wrapIndented(valueField), node, false, tag)
                index++
                layout.addView(rowView)
            }
        } else {
            buildTitledSection(layout, "" + statistic.getStatisticKind().name, true, statistic, false)
            val root = statistic.page
            val valueField = createValueField(node)
            valueField.setSource(root!!.copyNode(false), false)
            val wrapped = wrapIndented(valueField)
            // The indented wrapper is registered under the null tag, after createValueField
            // registered the field itself under that same tag.
            node.putHandler(null, ScreenshotShare(wrapped))
            layout.addView(wrapped)

            if (statistic.getStatisticKind() == Formula2.L && statistic.isSimple()) {
                val scheme = sc.getScaleStyle(ColorScheme.MAIN)
                val statTitle = TextView(activity)
                statTitle.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
                statTitle.setTextColor(scheme!!.getInteger("")!!)
                statTitle.setTypeface(null, Typeface.NORMAL)
                statTitle.text = LocaleText.format2(StringDecoder.decode(""))
                layout.addView(wrapIndented(statTitle))
            }
        }

        return layout
    }

    /**
     * The title suffix depends only on whether there is exactly one item. The title is major and
     * plain but gets no node, so it has no actions; each row has index-tagged actions instead. The
     * index-tagged handler goes on the row wrapper, while createValueField(node) registers each
     * field under the null tag.
     */
    fun buildMultiFieldView(node: MultiField): View {
        val activity = ScreenUtils.getCurrentActivity()!!

        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val values = node.getItems()
        val count = values.size

        val label = node.getResultKind().name + if (count == 1) {
            TextDecoder.decode("")
        } else {
            StringDecoder.decode("")
        }
        buildTitledSection(layout, label, true, null, true, false)

        var isFirst = true
        var index = 0
        for (value in values) {
            if (isFirst) {
                isFirst = false
            } else {
                addSeparator(layout)
            }

            val wrapper = wrapIndented(null)
            wrapper.orientation = LinearLayout.HORIZONTAL

            val field = createValueField(node)
            field.setSource(value as GameNode, false)
            field.setWrapText(true)

            val fieldParams = LinearLayout.LayoutParams(0, -2, 1f)
            wrapper.addView(field, fieldParams)

            val tag = index.toString()
            node.putHandler(tag, ScreenshotShare(wrapper))
            val rowView = wrapWithActions(wrapper, node, false, tag)
            index++
            layout.addView(rowView)
        }

        return layout
    }

    /**
     * Builds one DetailContainerView per item and makes it the item's listener. Items of seven
     * kinds are grouped: the first item of a kind creates a ResultContainer with its own header at
     * that position, and later items of that kind join the group even when other items came in
     * between. Example: kinds O, v, O, c give group A holding both O containers, then group G,
     * then the c container added directly. A text label with id R.id.cl always ends the list.
     */
    fun buildListContainer(items: List<Formula>): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        var groupA: ResultContainer? = null
        var groupB: ResultContainer? = null
        var groupC: ResultContainer? = null
        var groupD: ResultContainer? = null
        var groupE: ResultContainer? = null
        var groupF: ResultContainer? = null
        var groupG: ResultContainer? = null

        for (item in items) {
            // The item reports to its container, and each grouped container reports to its group
            // through setListener.
            val container = DetailContainerView(activity, item)
            item.setListener(container)
            when (item.getResultKind()) {
                EvalMode.O -> {
                    if (groupA == null) {
                        val host = buildTitledSectionPlain(null, StringDecoder.decode(""), null, true)
                        groupA = ResultContainer(activity, host)
                        layout.addView(groupA)
                    }
                    groupA.addView(container)
                    container.setListener(groupA)
                }
                EvalMode.D -> {
                    if (groupB == null) {
                        val host = buildTitledSectionPlain(null, TextDecoder.decode(""), null, true)
                        groupB = ResultContainer(activity, host)
                        layout.addView(groupB)
                    }
                    groupB.addView(container)
                    container.setListener(groupB)
                }
                EvalMode.j -> {
                    if (groupC == null) {
                        val host = buildTitledSectionPlain(null, StringDecoder.decode(""), null, true)
                        groupC = ResultContainer(activity, host)
                        layout.addView(groupC)
                    }
                    groupC.addView(container)
                    container.setListener(groupC)
                }
                EvalMode.P -> {
                    if (groupD == null) {
                        val host = buildTitledSectionPlain(null, TextDecoder.decode(""), null, true)
                        groupD = ResultContainer(activity, host)
                        layout.addView(groupD)
                    }
                    groupD.addView(container)
                    container.setListener(groupD)
                }
                EvalMode.J -> {
                    if (groupE == null) {
                        val host = buildTitledSectionPlain(null, StringDecoder.decode(""), null, true)
                        val scheme = ScreenUtils.getScaleStyle(ColorScheme.MAIN)
                        val statTitle = TextView(activity)
                        statTitle.setTextAppearance(
                            activity,
                            android.R.style.TextAppearance_DeviceDefault_Medium
                        )
                        statTitle.setTextColor(scheme!!.getInteger("")!!)
                        statTitle.setTypeface(null, Typeface.NORMAL)
                        // This label depends only on the first EvalMode.J item, because the group
                        // and its header are built once. Later J items do not change it.
                        val label = if ((item as GalleryNode).isFlagged()) StringDecoder.decode("")
                        else TextDecoder.decode("")
                        statTitle.text = LocaleText.format2(label)
                        host.addView(wrapIndented(statTitle))
                        groupE = ResultContainer(activity, host)
                        layout.addView(groupE)
                    }
                    groupE.addView(container)
                    container.setListener(groupE)
                }
                EvalMode.d -> {
                    if (groupF == null) {
                        val host = buildTitledSectionPlain(null, StringDecoder.decode(""), null, true)
                        groupF = ResultContainer(activity, host)
                        layout.addView(groupF)
                    }
                    groupF.addView(container)
                    container.setListener(groupF)
                }
                EvalMode.v -> {
                    if (groupG == null) {
                        val host = buildTitledSectionPlain(null, TextDecoder.decode(""), null, true)
                        groupG = ResultContainer(activity, host)
                        layout.addView(groupG)
                    }
                    groupG.addView(container)
                    container.setListener(groupG)
                }
                else -> {
                    layout.addView(container)
                }
            }
        }

        // Added after all items, even when items is empty. Nothing here changes its visibility.
        val emptyLabel = TextView(activity)
        emptyLabel.id = R.id.cl
        emptyLabel.text = LocaleText.format2(StringDecoder.decode(""))
        emptyLabel.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
        val emptyPad = ScreenUtils.dpToPx(25f).toInt()
        emptyLabel.setPadding(0, emptyPad, 0, emptyPad)
        emptyLabel.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(emptyLabel)
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)
        return layout
    }

    /**
     * Titles the node with its mode name and its actions, then shows an indented field built from
     * copyNode(false) of its page. node must be a FunctionApplication.
     */
    fun buildPlainView(node: Formula): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val world = node as FunctionApplication
        val subtitle = "" + world.mode.name
        buildTitledSection(layout, subtitle, true, world, false)

        val current = world.page
        val valueField = createValueField(node)
        valueField.setSource(current!!.copyNode(false), false)
        val wrapped = wrapIndented(valueField)
        node.putHandler(null, ScreenshotShare(wrapped))
        layout.addView(wrapped)
        return layout
    }

    /**
     * Builds the title, a header (only when isValidState()), a full-width PlotView, and a
     * RelativeLayout of seven buttons that all drive the plot. The left group starts with move at
     * the parent's left, then zoom and rotate, each right of the previous one by id. The right
     * group starts with the ToolbarButton pinned to the parent's right, then filled, resize and
     * refresh, each placed left of the previous one by id. Rotate and refresh get no id because no
     * rule positions anything against them.
     */
    fun buildTransformControls(node: ExpressionNode): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val root = ClipLinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL

        val spacing = sc.dpToPx(10f).toInt()
        root.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionPlain(root, node.getResultKind().name, node, true)

        if (node.isValidState()) {
            addTextHeader(activity, root, node.getHeaderText(), 0, spacing)
        }

        val plot = PlotView(activity, node)
        plot.layoutParams = LinearLayout.LayoutParams(-1, -2)
        root.addView(plot)

        val controls = RelativeLayout(activity)
        // The three ItemLoadTask buttons share this one list as childViews. It fills as each
        // button is created, so once rotate is added every one of them sees all three.
        val group = ArrayList<ItemLoadTask>()

        val move = ItemLoadTask(activity, ChartEvent.MOVE_XY, R.drawable.ic_move_xy).apply {
            id = R.id.b1
            listener = plot
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
            childViews = group
        }
        group.add(move)
        val moveParams = RelativeLayout.LayoutParams(-2, -2)
        // 9 is ALIGN_PARENT_LEFT. The later rules 1 (RIGHT_OF), 11 (ALIGN_PARENT_RIGHT) and 0
        // (LEFT_OF) chain the other buttons from the ids set in each apply block.
        moveParams.addRule(9)
        controls.addView(move, moveParams)

        val zoom = ItemLoadTask(activity, ChartEvent.MOVE_SZ, R.drawable.ic_move_sz).apply {
            id = R.id.b2
            listener = plot
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
            childViews = group
        }
        group.add(zoom)
        val zoomParams = RelativeLayout.LayoutParams(-2, -2)
        zoomParams.addRule(1, R.id.b1)
        controls.addView(zoom, zoomParams)

        val rotate = ItemLoadTask(activity, ChartEvent.ROTATE, R.drawable.ic_rotate).apply {
            listener = plot
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
            childViews = group
        }
        group.add(rotate)
        val rotateParams = RelativeLayout.LayoutParams(-2, -2)
        rotateParams.addRule(1, R.id.b2)
        controls.addView(rotate, rotateParams)

        val grid = ToolbarButton(activity).apply {
            id = R.id.b4
            setTarget(plot)
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
        }
        val gridParams = RelativeLayout.LayoutParams(-2, -2)
        gridParams.addRule(11)
        controls.addView(grid, gridParams)

        val filled = IconToolbarButton(activity).apply {
            id = R.id.b5
            setListener(plot)
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
        }
        val filledParams = RelativeLayout.LayoutParams(-2, -2)
        filledParams.addRule(0, R.id.b4)
        controls.addView(filled, filledParams)

        val resize = CrossMarkView(activity).apply {
            id = R.id.b6
            callback = plot
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
        }
        val resizeParams = RelativeLayout.LayoutParams(-2, -2)
        resizeParams.addRule(0, R.id.b5)
        controls.addView(resize, resizeParams)

        val refresh = SameScaleAction(activity).apply {
            setListener(plot)
            setColorKeys("", null)
            setFillColorKey("")
            density = 1.3f
        }
        val refreshParams = RelativeLayout.LayoutParams(-2, -2)
        refreshParams.addRule(0, R.id.b6)
        controls.addView(refresh, refreshParams)

        val controlsParams = LinearLayout.LayoutParams(-1, -2)
        controlsParams.gravity = Gravity.RIGHT
        controlsParams.topMargin = sc.dpToPx(5f).toInt()
        root.addView(controls, controlsParams)

        // The screenshot handler covers only the plot, not the title or the buttons.
        node.putHandler(null, ScreenshotShare(plot))
        return root
    }

    /**
     * Builds the GalleryNode counterpart of buildPlainView: a title from getMode() with actions,
     * and an indented field built from copyNode(false) of the page.
     */
    fun buildGfView(node: Formula): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val gallery = node as GalleryNode
        buildTitledSection(layout, "" + gallery.getMode().name, true, gallery, false)

        val root = gallery.page
        val valueField = createValueField(node)
        valueField.setSource(root!!.copyNode(false), false)
        val wrapped = wrapIndented(valueField)
        node.putHandler(null, ScreenshotShare(wrapped))
        layout.addView(wrapped)
        return layout
    }

    /**
     * On a wide layout (see isWideLayout) the gauge fills the parent width with no left padding.
     * Otherwise it wraps its content and gets a 30dp left inset. addMinRow and addMaxRow then add
     * two labeled values below the gauge. The handler covers the body but not the title.
     */
    fun buildRangeView(node: Formula): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val wide = isWideLayout()
        val width = if (wide) -1 else -2

        val angular = node as AngularValue
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, StringDecoder.decode(""), node)

        val body = ClipLinearLayout(activity)
        body.setPadding(0, sc.dpToPx(10f).toInt(), 0, 0)
        body.orientation = LinearLayout.VERTICAL
        body.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val chart = GaugeView(activity)
        chart.setData(angular)

        val leftPadding = if (wide) 0 else sc.dpToPx(30f).toInt()
        chart.setPadding(leftPadding, 0, 0, 0)

        val chartParams = LinearLayout.LayoutParams(width, -2)
        chart.layoutParams = chartParams
        body.addView(chart)

        addMinRow(body, angular)
        addMaxRow(body, angular)

        node.putHandler(null, ScreenshotShare(body))
        layout.addView(body)
        return layout
    }

    /**
     * Used for kind Formula2.g: a title with actions, then an indented block with a rich-text
     * header and three value fields for the node's first, second and third parts. The fields get a
     * null node, so only the whole block is registered as the handler, and the fields take their
     * direction from the editor state.
     */
    fun addMetaSection(node: DerivativeOperation, layout: ClipLinearLayout) {
        buildTitledSection(
            layout,
            "" + node.getStatisticKind().name,
            true,
            node,
            false
        )

        val wrapper = wrapIndented(null)
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!

        val headerRaw = LocaleText.format2(StringDecoder.decode(""))

        val textSizePx = sc.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
        val richText = RichTextLayout(
            ColorScheme.MAIN,
            headerRaw,
            "", "", "",
            textSizePx,
            "",
            null,
            0
        )
        // A comma is the delimiter passed to RichTextLayout here; buildExpressionView uses ';'.
        richText.setDelimiter(',')

        val header = ContextActionBase(activity, ColorScheme.MAIN)
        header.setDefaults(richText)
        val headerParams = LinearLayout.LayoutParams(-2, -2)
        header.layoutParams = headerParams

        val pad = sc.dpToPx(10f).toInt()
        header.setPadding(0, pad, 0, pad)
        wrapper.addView(header)

        node.page
        val fieldA = createValueField(null)
        fieldA.setSource(node.getFirstPart(), false)
        wrapper.addView(fieldA)

        val fieldB = createValueField(null)
        fieldB.setSource(node.getSecondPart(), false)
        wrapper.addView(fieldB)

        val fieldC = createValueField(null)
        fieldC.setSource(node.getThirdPart(), false)
        wrapper.addView(fieldC)

        node.putHandler(null, ScreenshotShare(wrapper))
        layout.addView(wrapper)
    }

    /**
     * Builds a minor titled list from a SelectionRule's kind, with one indented row per chunk.
     * Each row shows copyNode(false) of its chunk and is tagged by index for its handler and
     * actions. isActive goes to every row's setVisible2. getChunkList() must be non-null.
     */
    fun buildSectionList(node: Formula, isActive: Boolean): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val flagged = node as SelectionRule
        val label = "" + flagged.getKind().name
        buildTitledSection(layout, label, true, null, false)

        val container: ViewGroup = layout

        val children = flagged.getChunkList()
        var index = 0
        for (child in children!!) {
            val tag = index.toString()
            val valueField = createValueField(node, tag)
            valueField.setSource(child.copyNode(false), false)
            valueField.setVisible2(isActive)

            val rowView = wrapWithActions(wrapIndented(valueField), node, false, tag)
            index++
            container.addView(rowView)
        }

        return container
    }

    /**
     * Shows one formatted line: the coefficient and term at node.getDegree(), then the operand
     * count, are filled into a template in that order. The line is drawn through RichTextLayout
     * with ';' as the delimiter. The title is major and carries the node's actions.
     */
    fun buildExpressionView(node: PatternFunction): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionPlain(layout, StringDecoder.decode(""), node, true)

        val degree = node.getDegree()
        val term = node.getTerm(degree).toString()
        val coefficient = node.getCoefficient(degree).toString()
        val count = node.getOperandCount().toString()

        val textValue = LocaleText.format2(
            TextDecoder.decode(""),
            coefficient,
            term,
            count
        )

        val sizePx = sc.getAttrDimensionPixels(android.R.attr.textAppearanceMedium)
        val richText = RichTextLayout(
            ColorScheme.MAIN,
            textValue,
            "", "", "",
            sizePx,
            "",
            null,
            0
        )
        richText.setDelimiter(';')

        val field = ContextActionBase(activity, ColorScheme.MAIN)
        field.setDefaults(richText)
        field.layoutParams = LinearLayout.LayoutParams(-2, -2)
        layout.addView(field)

        node.putHandler(null, ScreenshotShare(field))
        return layout
    }

    /**
     * Shows a RootChartView under the title. The layout's params are set twice and the second set
     * wins, so the whole layout, title included, is MATCH_PARENT wide only on a wide layout and
     * WRAP_CONTENT otherwise. The chart follows the same width. The handler covers the whole
     * layout, including the title.
     */
    fun buildHgaView(node: RootValue): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        var width = -1
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, StringDecoder.decode(""), node)

        val wide = isWideLayout()
        if (!wide) {
            width = -2
        }

        val params = LinearLayout.LayoutParams(width, -2)
        layout.layoutParams = params

        val view: View = RootChartView(activity, node)
        view.layoutParams = LinearLayout.LayoutParams(width, -2)

        val leftPadding = if (wide) 0 else sc.dpToPx(30f).toInt()
        view.setPadding(leftPadding, sc.dpToPx(10f).toInt(), 0, 0)

        layout.addView(view)
        node.putHandler(null, ScreenshotShare(layout))
        return layout
    }

    /**
     * Lists the node's chunk values. When neither the placeholder flag nor the one flag is set,
     * the label is the kind name, with a suffix when locked. Otherwise prefix gets a fixed suffix
     * and the label adds one of two suffixes, depending on whether count is 1. With zero or one
     * value the title carries the node's actions; with more, the title has none and each row gets
     * its own index-tagged actions.
     */
    fun buildMultiValueView(node: FormulaNode): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val values = node.getChunkList()
        // A null chunk list counts as zero values and leads to the placeholder branch.
        val count = values?.size ?: 0
        val kind = node.getResultKind().name

        val label: String
        val prefix: String
        if (!node.isPlaceholderFlag() && !node.isOneFlag()) {
            label = if (node.isLocked2()) kind + "" else kind
            prefix = label
        } else {
            prefix = kind + ""
            label = prefix + (if (count == 1) TextDecoder.decode("") else StringDecoder.decode(""))
        }

        if (count <= 1) {
            buildTitledSectionPlain(layout, label, node, true)
        } else {
            buildTitledSection(layout, label, true, null, true, false)
        }

        // With no values, the field shows the node's output text as a placeholder and nothing else
        // is added.
        if (count == 0) {
            val wrapper = createValueField(node)
            wrapper.setPlaceholder(node.getOutput().getText(), false)
            layout.addView(wrapper)
            return layout
        }

        var first = true
        var index = 0
        for (value in node.getChunkList()!!) {
            if (first) {
                first = false
            } else {
                addSeparator(layout)
            }

            val field = createValueField(node)
            // Zero-valued entries are shown as caption text built from prefix and the value's
            // display text, not as an expression source. They also skip setVisible2.
            if (ExpressionHelper.isZeroValued(value)) {
                val caption = "" + prefix + "" + ExpressionHelper.toDisplayText(value)
                field.setCaption(LocaleText.format2(caption), false)
            } else {
                field.setSource(value, false)
                if (node.scope == EntryKind.SECONDARY) {
                    field.setVisible2(node.getScreenPercent())
                }
            }

            // Only lists with several values get per-row handlers and actions; a single value
            // relies on the title's actions.
            if (count > 1) {
                val tag = index.toString()
                node.putHandler(tag, ScreenshotShare(field))
                val rowView = wrapWithActions(field, node, false, tag)
                layout.addView(rowView)
            } else {
                layout.addView(field)
            }

            // index grows for every value, zero-valued ones included, so each tag matches its
            // value's position.
            index++
        }

        return layout
    }

    /**
     * Titles the node and shows its TextNode text as a caption. node must be a TextNode.
     */
    fun buildTextValueView(node: Formula): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, TextDecoder.decode(""), node)

        val valueField = createValueField(node)
        valueField.setCaption((node as TextNode).getText(), false)
        layout.addView(valueField)
        return layout
    }

    /**
     * A node whose result is not constant shows its page as an expression. A constant result is
     * shown as plain text instead. Its value reference goes through Math.toIntExact, which throws
     * ArithmeticException outside the Int range. The builder is then passed to
     * DecimalFormatter.appendInBase, and the text fills a template.
     */
    fun buildTextNode(node: Formula): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, StringDecoder.decode(""), node)

        if (!(node as SimplifiableExpression).isResultConstant()) {
            val root = node.page
            val valueField = createValueField(node)
            valueField.setSource(root, false)
            valueField.layoutStyle = NumberNotation.DEFAULT
            layout.addView(valueField)
            return layout
        }

        val title = TextView(activity)
        title.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
        val sb = StringBuilder()
        val rootChild = node.getResult().getValue()
        sb.append(Math.toIntExact(ExpressionHelper.getValueRef(rootChild!!)))
        DecimalFormatter.getInstance().appendInBase(sb, null, false)
        title.text = LocaleText.format2(StringDecoder.decode(""), sb.toString())
        layout.addView(title)
        node.putHandler(null, ScreenshotShare(title))
        return layout
    }

    /**
     * A leading major title appears only when getToSide() is Alignment.d. The second title is
     * minor and carries the event's actions. The field's caption comes from the alignment through
     * setCategoryText. wrapWithActions receives null as node here, so it returns the indented
     * field unchanged and the row has no buttons.
     */
    fun buildAlertView(event: SwapAction): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        if (event.getToSide() == Alignment.d) {
            buildTitledSectionPlain(
                layout,
                TextDecoder.decode(""),
                null,
                true
            )
        }

        buildTitledSectionPlain(layout, "" + event.getToSide(), event, false)

        val container: ViewGroup = layout
        val field = createValueField(event)
        field.setDirection(Direction.DEFAULT)
        field.setSource(event.page, false)
        setCategoryText(field, event.getToSide())

        container.addView(wrapWithActions(wrapIndented(field), null, false, null))
        return container
    }

    /**
     * Mirrors buildAlertView for a ReduceFunction, keyed on getMode() instead of getToSide().
     */
    fun buildActionView(action: ReduceFunction): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        if (action.getMode() == Alignment.d) {
            buildTitledSectionPlain(
                layout,
                StringDecoder.decode(""),
                null,
                true
            )
        }

        buildTitledSectionPlain(layout, "" + action.getMode(), action, false)

        val container: ViewGroup = layout
        val field = createValueField(action)
        field.setDirection(Direction.DEFAULT)
        field.setSource(action.page, false)
        setCategoryText(field, action.getMode())

        container.addView(wrapWithActions(wrapIndented(field), null, false, null))
        return container
    }

    /**
     * Follows the same title and row rules as buildMultiValueView, over getChildren(), without the
     * zero-value caption case. The scope is checked through getScope().
     */
    fun buildMultiChoiceView(node: ListNode): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val values = node.getChildren()
        val count = values?.size ?: 0
        val label = node.getResultKind().name

        if (count <= 1) {
            buildTitledSectionPlain(layout, label, node, true)
        } else {
            buildTitledSection(layout, label, true, null, true, false)
        }

        if (count == 0) {
            val wrapper = createValueField(node)
            wrapper.setPlaceholder(node.getOutput().getText(), false)
            layout.addView(wrapper)
            return layout
        }

        var first = true
        var index = 0
        for (value in node.getChildren()!!) {
            if (first) {
                first = false
            } else {
                addSeparator(layout)
            }

            val field = createValueField(node)
            field.setSource(value, false)
            if (node.getScope() == EntryKind.SECONDARY) {
                field.setVisible2(node.getScreenPercent())
            }

            if (count > 1) {
                val tag = index.toString()
                node.putHandler(tag, ScreenshotShare(field))
                val rowView = wrapWithActions(field, node, false, tag)
                layout.addView(rowView)
            } else {
                layout.addView(field)
            }

            index++
        }

        return layout
    }

    /**
     * Groups entries by consecutive type: a minor title is inserted whenever an entry's type
     * differs from the previous one. For example, types X, X, Y give title X, row, separator, row,
     * separator, title Y, row, and a type that returns later gets a second title. Each row sits in
     * an AdaptiveLinearLayout with a 10dp indent and has index-tagged actions.
     */
    fun buildGroupedListView(node: SolverResultView): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val values = node.getItems()
        var lastType: ValueKind? = null
        var index = 0
        var first = true

        for (item in values!!) {
            val entry = item as SolutionEntry
            if (first) {
                first = false
            } else {
                addSeparator(layout)
            }

            if (lastType != entry.getType()) {
                val title = node.getResultKind().name + "" + entry.getType()
                buildTitledSection(layout, title, false, null, false)
                lastType = entry.getType()
            }

            val group = wrapWithPadding(null)

            val tag = index.toString()
            val field = createValueField(node, tag)
            field.setDirection(Direction.DEFAULT)
            field.setWrapText(true)

            // An entry without an arg shows its raw value plus an extra caption. With an arg, the
            // value is formatted through formatWithBase using Constants.DEFAULT and that arg.
            if (entry.getArg() == null) {
                field.setSource(entry.getValue(), false)
                field.setCaption(LocaleText.format2(TextDecoder.decode("")), false)
            } else {
                val source = ExpressionHelper.formatWithBase(
                    entry.getValue(),
                    Constants.DEFAULT,
                    entry.getArg()
                )
                field.setSource(source, false)
            }

            val fieldParams = LinearLayout.LayoutParams(-2, -2)
            fieldParams.gravity = Gravity.CENTER_VERTICAL
            group.addView(field, fieldParams)

            val rowView = wrapWithActions(group, node, false, tag)
            index++
            layout.addView(rowView)
        }

        return layout
    }

    /**
     * Uses the same layout as buildMultiFieldView, for a HistoryResultProvider's items.
     */
    fun buildOptionList(node: HistoryResultProvider): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val items = node.getItems()
        val count = items.size

        val label = node.getResultKind().name + if (count == 1) {
            TextDecoder.decode("")
        } else {
            StringDecoder.decode("")
        }
        buildTitledSection(layout, label, true, null, true, false)

        var isFirst = true
        var index = 0
        for (value in items) {
            if (isFirst) {
                isFirst = false
            } else {
                addSeparator(layout)
            }

            val wrapper = wrapIndented(null)
            wrapper.orientation = LinearLayout.HORIZONTAL

            val field = createValueField(node)
            field.setSource(value as GameNode, false)
            field.setWrapText(true)

            val fieldParams = LinearLayout.LayoutParams(0, -2, 1f)
            wrapper.addView(field, fieldParams)

            val tag = index.toString()
            node.putHandler(tag, ScreenshotShare(wrapper))
            val rowView = wrapWithActions(wrapper, node, false, tag)
            index++
            layout.addView(rowView)
        }

        return layout
    }

    /**
     * Shows a TickRulerView built from the node's intervals, which must be non-null, and its
     * compact flag. It follows the same width and 30dp inset rules as buildRangeView. The handler
     * covers the image block but not the title.
     */
    fun buildImageRowView(node: ResultResolver): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!

        val wide = isWideLayout()
        val width = if (wide) -1 else -2

        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, StringDecoder.decode(""), node)

        val imageLayout = ClipLinearLayout(activity)
        imageLayout.orientation = LinearLayout.VERTICAL

        val sidePadding = if (wide) 0 else sc.dpToPx(30f).toInt()
        imageLayout.setPadding(sidePadding, sc.dpToPx(10f).toInt(), 0, 0)

        val layoutParams = LinearLayout.LayoutParams(width, -2)
        imageLayout.layoutParams = layoutParams

        val tickView = TickRulerView(activity)
        val intervals = node.getIntervals()
        tickView.setData(intervals!!, node.isCompact())

        val tickParams = LinearLayout.LayoutParams(width, -2)
        tickView.layoutParams = tickParams

        imageLayout.addView(tickView)
        node.putHandler(null, ScreenshotShare(imageLayout))
        layout.addView(imageLayout)
        return layout
    }

    /**
     * Lists a SelectionCursor's chunks. When mode is Dictionary.L the list is plain: no title and
     * no row indent. Otherwise a minor title carries the node's actions, with a menu button only
     * when there is exactly one value. Each field gets its index as view id, which bindChildren
     * uses later to rebind values without rebuilding the views.
     */
    fun buildSwitchListView(provider: SelectionCursor): View? {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val children = provider.getChunkList()
        // children!! throws when getChunkList() is null. count drives both the title choice and
        // the tagging below.
        val count = children!!.size
        val plain = provider.mode == Dictionary.L
        if (!plain) {
            if (count == 1) {
                buildTitledSectionPlain(layout, "" + provider.mode, provider, false, true)
            } else {
                buildTitledSectionPlain(layout, "" + provider.mode, provider, false, false)
            }
        }

        val values = provider.getChunkList() ?: return null

        var first = true
        var index = 0
        for (value in values) {
            if (first) {
                first = false
            } else {
                addSeparator(layout)
            }

            // A single value is registered under the null tag and added bare. Several values get
            // index tags and their own actions.
            val tag = if (count > 1) index.toString() else null
            val field = createValueField(provider, tag)
            var rowView: View = field
            // The id goes on the field before any wrapping, so a lookup by id finds the HintView
            // itself.
            rowView.id = index
            field.setTypeface(provider.mode)
            if (provider.getPolicy() == EntryKind.SECONDARY) {
                field.setVisible2(provider.getScreenPercent())
            }
            field.setSource(value, false)

            if (!plain) {
                rowView = wrapIndented(rowView)
            }

            if (count > 1) {
                layout.addView(wrapWithActions(rowView, provider, false, tag))
            } else {
                layout.addView(rowView)
            }

            index++
        }

        return layout
    }

    /**
     * Sets the field's caption to the alignment's string form inside a localized template.
     */
    fun setCategoryText(field: HintView, alignment: Alignment) {
        field.setCaption(LocaleText.format2("" + alignment + ""), false)
    }

    /**
     * Gives the chart toolbar buttons their common look: fixed color and fill keys and density
     * 1.3. buildTransformControls applies the same settings inline.
     */
    fun applyStyle(button: BaseButton) {
        button.setColorKeys("", null)
        button.setFillColorKey("")
        button.density = 1.3f
    }

    /**
     * True only for a LARGE or XLARGE configuration held in portrait. Every other case, including
     * large screens in landscape, gets the narrow sizing.
     */
    fun isWideLayout(): Boolean {
        val holder = ConfigHolder
        return (holder.getCurrentConfig() == LayoutMode.LARGE || holder.getCurrentConfig() == LayoutMode.XLARGE) &&
            ScreenUtils.isPortrait()
    }

    /**
     * Adds a labeled row for the node's getSecondary() value.
     */
    fun addMinRow(layout: ClipLinearLayout, node: AngularValue) {
        addLabeledValueRow(
            layout,
            "",
            TextDecoder.decode(""),
            node.getSecondary()
        )
    }

    /**
     * Counterpart of addMinRow for getArgument(), with its own title template.
     */
    fun addMaxRow(layout: ClipLinearLayout, node: AngularValue) {
        addLabeledValueRow(
            layout,
            "",
            StringDecoder.decode(""),
            node.getArgument()
        )
    }

    /**
     * Adds a minor title from title, then an indented horizontal row with the italic caption first
     * and the simplified value after it. The simplifier here is configured from the editor's
     * current direction, policy, track and cursor status, unlike the fixed one in buildLookupList.
     * value must be non-null, and the editor state, session, policy and track must all exist, or
     * the !! assertions throw.
     */
    fun addLabeledValueRow(layout: ClipLinearLayout, caption: String, title: String, value: GameNode?) {
        val sc = ScreenUtils
        val scheme = sc.getScaleStyle(ColorScheme.MAIN)
        val activity = sc.getCurrentActivity()!!

        buildTitledSection(layout, "" + title, false, null, false)

        val field = createValueField(null)
        val state = BaseEditor.getState()
        val evaluator = state!!.getSession2()
        val session = state.getCursor()
        val simplifier = ExpressionSimplifier(
            evaluator!!,
            state.getDirection(),
            state.getPolicy()!!,
            state.getTrack()!!,
            DefaultFlags.DEFAULT,
            session!!.getStatus()
        )
        field.setSource(simplifier.simplifyExpanded(value!!), false)
        val fieldParams = LinearLayout.LayoutParams(-2, -2)
        fieldParams.gravity = Gravity.CENTER_VERTICAL
        field.layoutParams = fieldParams

        val captionView = TextView(activity)
        captionView.text = caption + ""
        captionView.setTextColor(scheme!!.getInteger("")!!)
        captionView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))
        val captionParams = LinearLayout.LayoutParams(-2, -2)
        captionParams.gravity = Gravity.CENTER_VERTICAL
        captionView.layoutParams = captionParams

        val row = wrapIndented(field)
        row.orientation = LinearLayout.HORIZONTAL
        // Index 0 puts the caption before the field that wrapIndented already added.
        row.addView(captionView, 0)

        layout.addView(row)
    }

    /**
     * Minimal builder: a major title with actions and one unindented field showing the page, which
     * must be non-null.
     */
    internal fun buildSimpleItemView(node: DictionaryResolver): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, StringDecoder.decode(""), node)

        val field = createValueField(node)
        val root = node.page
        field.setSource(root!!, false)
        layout.addView(field)
        return layout
    }

    /**
     * Feeds the node's chunk list, which must be non-null, to a SeriesChartView. It follows the
     * same width and 30dp inset rules as buildRangeView. The handler covers the chart block only.
     */
    fun buildPlotView(node: Formula): View {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val wide = isWideLayout()
        val width = if (wide) -1 else -2

        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        buildTitledSectionAlt(layout, TextDecoder.decode(""), node)

        val body = ClipLinearLayout(activity)
        body.orientation = LinearLayout.VERTICAL

        val bodyPadding = sc.dpToPx(10f).toInt()
        val sidePadding = if (wide) 0 else sc.dpToPx(30f).toInt()
        body.setPadding(sidePadding, bodyPadding, 0, 0)
        body.layoutParams = LinearLayout.LayoutParams(width, -2)

        val chart = SeriesChartView(sc.getCurrentActivity())
        val series = node.getChunkList()
        chart.setData(series!!)

        val chartParams = LinearLayout.LayoutParams(width, -2)
        chart.layoutParams = chartParams
        body.addView(chart)

        node.putHandler(null, ScreenshotShare(body))
        layout.addView(body)
        return layout
    }

    /**
     * Has no title, only the page value with the node's untagged actions. The direction is reset
     * to null after createValueField has set it from the node.
     */
    fun buildDefaultView(node: Formula): View {
        val activity = ScreenUtils.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val valueField = createValueField(node)
        valueField.setDirection(null as Direction?)
        valueField.setSource(node.page, false)
        layout.addView(wrapWithActions(valueField, node, false, null))
        return layout
    }

    /**
     * True for kind EvalMode.C. For EvalMode.v it is true only when the cursor is in Dictionary.L
     * mode and holds exactly one value. Example: a v node in L mode with two values gives false,
     * while the same node with one value gives true.
     */
    fun isSingleValue(node: Formula): Boolean {
        val kind = node.getResultKind()
        if (kind == EvalMode.C) {
            return true
        }
        return kind == EvalMode.v && (node as SelectionCursor).mode == Dictionary.L &&
            ExpressionHelper.countItems(node.getValues()) == 1
    }

    /**
     * Rebinds, in place, a switch list built by buildSwitchListView. For EvalMode.v nodes it looks
     * up fields by id 0, 1, 2, and so on, gives each the chunk at that index, and stops at the
     * first id not found. Example: three fields are found and refreshed, the lookup for id 3
     * returns null, and the loop ends. It holds the same lock as createViewFor.
     */
    fun bindChildren(node: Formula, container: DetailContainerView) {
        synchronized(BaseEditor.getLock()) {
            if (node.getResultKind() == EvalMode.v) {
                val children = node.getChunkList()!!
                var index = 0
                var field: HintView?

                // Value fields carry their position in the list as view id
                do {
                    field = container.findViewById<HintView>(index)
                    if (field != null) {
                        field.setSource(children[index], false)
                    }
                    index++
                } while (field != null)
            }
        }
    }

    /**
     * Adds one icon row per item, labelled with its index, and stops after 20 rows (indexes 0 to
     * 19), so later items are not shown. Each item must be a NodeSegments.
     */
    fun addNumberedItems(node: PatternRule, column: LinearLayout) {
        val children = node.getItems()
        var index = 0
        for (child in children!!) {
            val wrapper = buildIconRow("" + index, (child as NodeSegments).node)
            index++
            column.addView(wrapper)
            if (index == 20) break
        }
    }

    /**
     * Creates the editable, multiline, wrapping HintView that most builders use. Its direction
     * comes from node, or from the editor state when node is null, which must then exist. A
     * non-null node gets a ScreenshotShare for the field under tag; a null node gets nothing
     * registered.
     */
    fun createValueField(node: Formula?, tag: String? = null): HintView {
        val state = BaseEditor.getState()
        val activity = ScreenUtils.getCurrentActivity()!!

        val field = HintView(activity, ColorScheme.MAIN)
        field.setTypeface(Dictionary.L)
        val direction = if (node != null) node.getDirection() else state!!.getDirection()
        field.setDirection(direction)
        field.layoutStyle = NumberNotation.DEFAULT
        field.setWrapText(true)
        field.setEditable(true)
        field.setMultiline(true)

        val params = LinearLayout.LayoutParams(-2, -2)
        field.setLayoutParams(params)

        if (node != null) {
            node.putHandler(tag, ScreenshotShare(field))
        }

        return field
    }

    /**
     * Adds a divider with opacity 0 and 3dp of padding above and below it, giving 6dp of spacing
     * between rows.
     */
    fun addSeparator(layout: ClipLinearLayout) {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val top = sc.dpToPx(3f).toInt()
        val bottom = sc.dpToPx(3f).toInt()
        val divider = Divider(activity)
        divider.setColorScheme(ColorScheme.MAIN)
        divider.setTintKey("")
        divider.setOpacity(0f)
        divider.setPadding(0, top, 0, bottom)
        layout.addView(divider)
    }

    /**
     * Returns a vertical layout with a 10dp left inset around field. With a null field it comes
     * back empty for the caller to fill, and several callers switch it to horizontal.
     */
    fun wrapIndented(field: View?): ClipLinearLayout {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = ClipLinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        val leftPad = sc.dpToPx(10f).toInt()
        layout.setPadding(leftPad, 0, 0, 0)
        if (field != null) {
            layout.addView(field)
        }

        return layout
    }

    /**
     * Applies the same 10dp inset as wrapIndented, but on an AdaptiveLinearLayout whose
     * orientation is left at its default.
     */
    fun wrapWithPadding(field: View?): AdaptiveLinearLayout {
        val sc = ScreenUtils
        val activity = sc.getCurrentActivity()!!
        val layout = AdaptiveLinearLayout(activity)

        val leftPad = sc.dpToPx(10f).toInt()
        layout.setPadding(leftPad, 0, 0, 0)
        if (field != null) {
            layout.addView(field)
        }

        return layout
    }
}
