/*
 * Shows a dialog that lists entries gathered from BitmapUtils and acts on the one the user picks.
 * loadItems fills two parallel lists, items and itemTypes, and index i in both lists describes the
 * same row. Type codes 1 and 2 mark text to copy, and 3 marks a node to select in the checker.
 * onCreateDialog calls loadItems before it builds the adapter, because both lists are lateinit.
 * createRow builds each row view, and both row touches and list clicks pass through selectItem by
 * row index, which dismisses the dialog once it has handled an item.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

class ItemPickerDialog : SafeDialogFragment() {

    /**
     * This list runs parallel to itemTypes; an entry may be null, and selecting a null entry does
     * nothing and leaves the dialog open.
     */
    lateinit var items: MutableList<Any?>
    /**
     * Holds one type code per row: 1 is the title text, 2 is a page-list text, and 3 is the
     * formula root node.
     */
    lateinit var itemTypes: MutableList<Int>


    // region Rows
    fun createRow(
        index: Int,
        header: String?,
        caption: String?,
        source: GameNode?,
        isUnitRow: Boolean
    ): LinearLayout {
        // Builds a vertical container with an optional header and a HintView; a unit row shows
        // fixed localized text in place of the caption and source.
        val utils = ScreenUtils.instance
        val activity = utils.getCalculatorActivity()!!
        val container = LinearLayout(activity).apply {
            ViewHelper.configureView(this, true)
            orientation = LinearLayout.VERTICAL
        }

        if (header != null) {
            val headerView = TextView(activity).apply {
                text = header
                setTextAppearance(activity, android.R.style.TextAppearance_Medium)
                setPadding(
                    0,
                    utils.dpToPx(10f).toInt(),
                    0,
                    utils.dpToPx(5f).toInt()
                )
            }
            container.addView(headerView)
        }

        val view = HintView(activity, Theme.DEFAULT).apply {
            if (!isUnitRow) {
                if (caption != null) {
                    setCaption(wrapParentheses(caption), false)
                }

                if (source != null) {
                    setSource(source, false)
                }
            } else {
                setText(
                    LocaleText.instance.format2(
                        NamedValue2.decodeText("")
                    ),
                    false
                )
            }

            // The hint view takes its base from the current checker cursor; getState and getCursor
            // must both be non-null, or the !! throws.
            val checker = BaseController.checker.getState()!!
            setBase(checker.getCursor()!!.getBase())
            setBold(true)
            performHaptic(false)

            setAlignment(NumberNotation.alignCenter)

            // The listener carries the row index, so touching a row selects the same entry as
            // clicking it in the list.
            setOnTouchListener(TouchListener2(this@ItemPickerDialog,index))
        }

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // A row with no header gets a 10 dp top margin; a row with a header gets its spacing from
        // the header's 10 dp top padding instead.
        if (header == null) {
            params.topMargin = utils.dpToPx(10f).toInt()
        }

        container.addView(view, params)
        return container
    }

    /**
     * Inserts the open tag before each '(' and then substitutes tokens. After an insertion the
     * loop moves i past the tag and grows len by the tag length, so the same '(' is not matched
     * again. For example, with "f(x)" and a 2-character tag, the tag goes in at index 1, i becomes
     * 3, which is the '(' itself, and the following i++ steps past it.
     */
    fun wrapParentheses(caption: String): String {
        val builder = StringBuilder(caption)
        var i = 0
        var len = builder.length

        while (i < len) {
            if (builder.get(i) == '(') {
                val t = TagDefinition.instance
                builder.insert(i, t.openTag())
                val tagLength = t.openTag().length
                i += tagLength
                len += tagLength
            }
            i++
        }

        // Replace certain tokens
        return builder
            .toString()
            .replaceToken("", NamedValue2.decodeText(""))
            .replaceToken(Lookup.unscrambleString(""), NamedValue2.decodeText(""))
            .replaceToken("", Lookup.unscrambleString(""))
            .replaceToken(NamedValue2.decodeText(""), Lookup.unscrambleString(""))
    }

    /**
     * Replaces symbol only where it stands as a whole space-separated word: the whole string, a
     * leading word, inner words and a trailing word. For example, with symbol "pi" and replacement
     * "P", "pi x pi" becomes "P x pi" after the leading step and "P x P" after the trailing step,
     * while "pix" is left unchanged.
     */
    fun String.replaceToken(symbol: String, replacement: String): String {
        if (this == symbol) {
            return replacement
        }
        val replaced = (if (startsWith("$symbol ")) {
            replacement + " " + this.removeRange(0, symbol.length + 1)
        } else {
            this
        }).replace(" $symbol ", " $replacement ")

        return if (replaced.endsWith(" $symbol")) {
            replaced.removeRange(replaced.length - symbol.length - 1, replaced.length) + " " + replacement
        } else {
            replaced
        }
    }
    // endregion

    // region Item selection
    private fun selectItem(index: Int) {
        // Types 1 and 2 copy the text, and type 3 selects the node in the checker. An unknown type
        // returns without dismissing the dialog.
        val localChecker = BaseController.checker.getState()
        val type = itemTypes.get(index)
        val item = items.get(index)

        if (item != null) {
            when (type) {
                1 -> {
                    Logger.debug.log(NamedValue2.decodeText(""))
                    BitmapUtils.copyText(item as String)
                }

                2 -> {
                    Logger.debug.log(Lookup.unscrambleString(""))
                    BitmapUtils.copyText(item as String)
                }

                3 -> {
                    val formulaRoot = item as GameNode
                    Logger.debug.log(Lookup.unscrambleString(""))
                    localChecker!!.selectNode(formulaRoot, false, false)
                }

                else -> { /* Unsupported item type */
                    return
                }
            }
            dismissSafely()
        }
    }
    // endregion

    // region UI
    private fun loadItems() {
        // Both lists are rebuilt while holding the monitor of the checker value, and the checker
        // and BitmapUtils state are read inside that block.
        synchronized(BaseController.checker.getValue()) {
            this.itemTypes = mutableListOf()
            this.items = mutableListOf()

            val localChecker = BaseController.checker.getState()!!
            val bitmapUtils = BitmapUtils
            // The title row appears only in BASIC filter mode; in any other mode type 1 is absent
            // and every later row moves up one index.
            if (localChecker.getFilter() == CalcMode2.BASIC) {
                val label = bitmapUtils.getTitle()
                this.itemTypes.add(1)
                this.items.add(label)
            }

            val list = bitmapUtils.getPageList()
            list?.forEach { item ->
                this.itemTypes.add(2)
                this.items.add(item)
            }

            // The formula root always ends the list, even when it is null, so the list always has
            // at least one row.
            this.itemTypes.add(3)
            val formula = bitmapUtils.getRootNode()
            this.items.add(formula)
        }
    }

    /**
     * Items are reloaded every time the dialog is created, so a recreated fragment builds its
     * lists from the current state.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.debug.log(NamedValue2.decodeText(""))

        // Load items
        loadItems()

        // Build dialog
        val utils = ScreenUtils.instance
        val activity = utils.getCalculatorActivity()!!
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(LocaleText.instance.format2(Lookup.unscrambleString("")))

        // Create layout
        val layout = DialogHelper.instance.createVerticalLayout(activity)
        ViewHelper.configureView(layout, true)

        builder.setView(layout)

        // Add the item list
        val list = ListView(utils.getCalculatorActivity())
        // The adapter is created after loadItems, so the lateinit lists are already set when it is
        // built.
        list.adapter = ParamListAdapter(this, activity)
        list.setOnItemClickListener { _, _, i, _ -> selectItem(i) }
        layout.addView(list)

        // Add the negative button
        builder.setNegativeButton(
            LocaleText.instance.format2(NamedValue2.decodeText(""))
        ) { _, _ ->
            // Close dialog
            Logger.debug.log(Lookup.unscrambleString(""))
            dismissSafely()
        }

        // Create the AlertDialog
        val dialog = builder.create().apply {
            // The background tint is applied when the dialog is shown, after create has built it.
            setOnShowListener { dialogInterface -> tintDialog(this, dialogInterface) }
        }
        return dialog
    }

    private fun tintDialog(dialog: AlertDialog, dialogInterface: DialogInterface) {
        DialogHelper.instance.tintDialogBackground(dialog)
    }

    companion object {
        /** A touched row of the list picks its item (TouchListener2). */
        @JvmStatic
        fun selectItem(dialog: ItemPickerDialog, index: Int) = dialog.selectItem(index)
    }
}
