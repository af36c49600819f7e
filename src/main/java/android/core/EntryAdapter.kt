/*
 * Builds each row of a list of function calls owned by a VariableListView, making a fresh view
 * tree on every call instead of reusing the recycled one. The owner supplies the group counts that
 * decide where groups end, the mode and read-only flag for each row's action menu, and the
 * addActionRow helper that attaches action buttons. A row holds a formula view with an actions
 * menu beside it, above either the call's expression or a label. Delete, edit and copy buttons
 * follow the last row of the first group, the last row of the second group and the final row, each
 * only when the owner enables that action.
 */
package android.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cz.syredex.R

/**
 * The context and item list are non-null asserted when handed to ArrayAdapter, so passing null for
 * either throws at construction.
 */
class EntryAdapter(
    val owner: VariableListView,
    context: Context?,
    items: MutableList<FunctionCall>?,
) : ArrayAdapter<FunctionCall>(
    context!!,
    android.R.layout.simple_list_item_1,
    items!!
) {
    /**
     * Drop-down rows come from the same builder as the main list; the passed view and parent are
     * not used.
     */
    override fun getDropDownView(
        position: Int,
        dropdownView: View?,
        parent: ViewGroup
    ): View {
        return createView(
            position
        )
    }

    /**
     * convertView is ignored, so listeners and a menu built for one position are never carried
     * over to another position.
     */
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        return createView(
            position
        )
    }

    fun createView(
        position: Int
    ): View {
        return buildItemView(
            position
        )
    }

    /**
     * Group ends are cumulative positions from the owner: with primaryCount 3 and secondaryCount
     * 2, position 2 ends the first group, position 4 ends the second, and totalCount - 1 is the
     * last row.
     */
    fun buildItemView(
        position: Int
    ): View {
        val acontext = context
        val primaryCount =
            owner.primaryCount
        val secondaryCount =
            owner.secondaryCount
        // With primaryCount 0 this tests position -1, so no row counts as first; isSecond likewise
        // matches nothing when both counts are 0.
        val isFirst =
            position == primaryCount - 1
        val isSecond =
            position == primaryCount + secondaryCount - 1
        val isLast =
            position == owner.totalCount - 1
        // The cast throws if getItem returns null for this position.
        val function =
            getItem(position) as FunctionCall
        val theme = Theme.DEFAULT
        val screen = ScreenUtils.instance
        // Both paddings are dp converted to pixels and truncated: 10dp at the sides, 5dp as the
        // vertical unit reused across the row.
        val horizontalPadding =
            screen.dpToPx(
                10.0f
            ).toInt()
        val verticalPadding =
            screen.dpToPx(
                5.0f
            ).toInt()
        // Reassigned from addActionRow, so each later button and the final return use whatever
        // view that call hands back.
        var container = LinearLayout(acontext)
        container.orientation =
            LinearLayout.VERTICAL
        container.setPadding(
            horizontalPadding,
            0,
            horizontalPadding,
            verticalPadding
        )
        // Every row except the last is a DividerLayout2 with 2dp bottom padding; the last row is a
        // plain LinearLayout.
        val row = if (isLast) {
            LinearLayout(acontext)
        } else {
            DividerLayout2(
                acontext,
                theme
            ).also { divider ->
                divider.setPadding(
                    0,
                    0,
                    0,
                    screen.dpToPx(
                        2.0f
                    ).toInt()
                )
            }
        }
        row.orientation =
            LinearLayout.VERTICAL
        val constraintLayout =
            ConstraintLayout(acontext)
        val formulaView = FormulaView(
            acontext,
            theme
        )
        // Fixed ids let the ConstraintSet below refer to the formula view and the menu.
        formulaView.id = R.id.r
        formulaView.gravity = 3
        // Keywords get text style 2 at the medium text appearance; other calls use the large
        // appearance.
        if (function.isKeyword) {
            formulaView.setTextStyle(
                2
            )
            formulaView.sizeIndex =
                android.R.attr.textAppearanceMedium
        } else {
            formulaView.sizeIndex =
                android.R.attr.textAppearanceLarge
        }
        formulaView.isFocusable =
            false
        formulaView.isFocusableInTouchMode =
            false
        formulaView.text =
            function.toExpressionString()
        // Right and bottom padding are double the top and left, e.g. 5dp against 10dp, leaving
        // room before the menu and the content below.
        formulaView.setPadding(
            verticalPadding,
            verticalPadding,
            verticalPadding * 2,
            verticalPadding * 2
        )
        constraintLayout.addView(
            formulaView
        )
        // The menu is bound to this adapter position; isCopyOnly mirrors the owner's readOnly
        // flag.
        val menu = VariableActionsMenu(
            owner,
            position
        )
        menu.id = R.id.vmb
        menu.mode = owner.mode
        menu.isCopyOnly =
            owner.readOnly
        constraintLayout.addView(
            menu
        )
        // Width 0 lets the formula view stretch from the parent's left edge to the menu's left
        // edge, while the menu is pinned to the parent's right edge at wrap-content height.
        val constraintSet = ConstraintSet()
        constraintSet.constrainWidth(
            R.id.r,
            0
        )
        constraintSet.constrainHeight(
            R.id.vmb,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        constraintSet.connect(
            R.id.r,
            1,
            0,
            1,
            0
        )
        constraintSet.connect(
            R.id.r,
            2,
            R.id.vmb,
            1,
            0
        )
        constraintSet.connect(
            R.id.vmb,
            2,
            0,
            2,
            0
        )
        constraintLayout.setConstraintSet(
            constraintSet
        )
        row.addView(
            constraintLayout
        )
        // Runs after the menu is attached and its mode and isCopyOnly are set, so it sees the
        // final configuration.
        menu.refresh()
        row.addView(
            LinearLayout(
                acontext
            ).apply {
                setPadding(
                    0,
                    0,
                    0,
                    if (!isLast && !isFirst && !isSecond) {
                        verticalPadding
                            .times(
                                2
                            )
                    } else {
                        verticalPadding
                    }
                )
                orientation =
                    LinearLayout.HORIZONTAL
                addView(
                    LinearLayout(
                        acontext
                    ).also {
                        it.orientation =
                            LinearLayout.VERTICAL
                        val expression =
                            function.expression
                        // A call with an expression shows it in an InputLineView; otherwise a
                        // localized label takes its place.
                        if (expression != null) {
                            val inputLineView = InputLineView(
                                acontext,
                                theme
                            )
                            // A null controller throws here; its direction sets the input line's
                            // display mode.
                            val controller = BaseController.getInstance()!!
                            val direction =
                                controller.direction
                            val holder = ExprHolder()
                            holder.root = expression
                            // The expression is passed through ExprHolder's copying constructor,
                            // which calls copyNode(false) on the root.
                            inputLineView.inputLine = ExprHolder(holder, false)
                            inputLineView.layoutStyle = NumberNotation.DEFAULT
                            inputLineView.displayMode = direction
                            it.addView(
                                inputLineView
                            )
                        } else {
                            val labelView = LabelView(
                                acontext,
                                theme
                            )
                            labelView.setLabel(
                                LocaleText.instance.format2(
                                    PointD.xorDecode(
                                        ""
                                    )
                                ),
                                true
                            )
                            labelView.layoutStyle = NumberNotation.DEFAULT
                            it.addView(
                                labelView
                            )
                        }
                    }
                )
            }
        )
        container.addView(
            row
        )
        // The delete button is built only for the last row of the first group and only when the
        // owner enables the delete action.
        if (isFirst && owner.isActionEnabled(
                VariableListView.deleteAction(),
                -1
            )) {
            val button1 = Button(
                acontext
            ).apply {
                text =
                    LocaleText.instance.format2(
                        MatchFunctionContext.decodeString(
                            ""
                        )
                    )
                setOnClickListener(
                    DeleteListener(
                        owner
                    )
                )
                isFocusable =
                    false
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // 8388613 is Gravity.END, aligning the button to the end side.
                    gravity =
                        8388613
                    bottomMargin =
                        verticalPadding * 2
                }
            }
            // The returned view replaces container, so a later edit button stacks onto it.
            container = owner.addActionRow(
                button1,
                row,
                container,
                false
            )
        }
        // The edit button goes under the last row of the second group when the owner enables the
        // edit action.
        if (isSecond && owner.isActionEnabled(
                VariableListView.editAction(),
                -1
            )) {
            val button2 = Button(
                acontext
            )
            button2.text =
                LocaleText.instance.format2(
                    PointD.xorDecode(
                        ""
                    )
                )
            button2.setOnClickListener(
                RefreshClickListener(
                    owner
                )
            )
            button2.isFocusable =
                false
            button2.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity =
                    8388613
                // With secondaryCount 0, isSecond equals isFirst, so both buttons may sit under
                // the same row and this extra 10dp top margin separates them.
                if (secondaryCount == 0) {
                    topMargin =
                        verticalPadding
                            .times(
                                2
                            )
                }
                bottomMargin =
                    verticalPadding * 2
            }
            container = owner.addActionRow(
                button2,
                row,
                container,
                false
            )
        }
        // The last row returns straight from addActionRow with true as the last flag, unlike the
        // other two buttons; without the copy action the plain container is returned.
        if (isLast && owner.isActionEnabled(
                VariableListView.copyAction(),
                -1
            )) {
            return owner.addActionRow(
                Button(
                    acontext
                ).apply {
                    text =
                        LocaleText.instance.format2(
                            MatchFunctionContext.decodeString(
                                ""
                            )
                        )
                    setOnClickListener(
                        OwnerClickListener(
                            owner
                        )
                    )
                    isFocusable =
                        false
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.gravity =
                            8388613
                    }
                },
                row,
                container,
                true
            )
        }
        return container
    }
}
