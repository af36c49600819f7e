/*
 * A vertical layout holds one ListView that edits a list of ScreenState items, with a header
 * label, a footer add button and rows drawn by ChoiceAdapter. The list is the object passed in, so
 * every change here also reaches any other holder of it. Tapping a row or adding an item opens
 * KeyboardParamsActivity with that item's index as an extra. The adapter sends row actions back
 * through handleAction. Each change to the list is followed by notifyDataSetChanged so that the
 * rows stay in step.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import cz.syredex.utils.decodeText
import cz.syredex.view.settings.KeyboardParamsActivity

class ListEditorView(context: Context, val items: MutableList<ScreenState>) : LinearLayout(context) {

    /**
     * Assigned in buildLayout, which runs from init, so it is set before any other method can use
     * it.
     */
    private lateinit var adapter: ChoiceAdapter

    init {
        buildLayout()
    }

    private fun buildLayout() {
        val ctx = context

        val headerContainer = LinearLayout(ctx).apply {
            orientation = VERTICAL
            DialogHelper.createLabel(this, decodeText(""))
        }

        val footerContainer = LinearLayout(ctx).apply {
            orientation = VERTICAL
            val btn = Button(ctx).apply {
                text = LocaleText.instance.format2(CacheKey.unscramble(""))
                setOnClickListener { addItem() }
            }
            addView(btn, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.RIGHT
            })
        }

        val listView = ListView(ctx).apply {
            addHeaderView(headerContainer, null, false)
            setHeaderDividersEnabled(false)
            addFooterView(footerContainer, null, false)
            setFooterDividersEnabled(false)

            // The adapter gets this same list object, so edits made here show up after
            // notifyDataSetChanged.
            this@ListEditorView.adapter = ChoiceAdapter(ctx, this@ListEditorView, items as MutableList<ScreenState?>)
            setAdapter(this@ListEditorView.adapter)

            // The header occupies position 0, so list positions are shifted by one.
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                openParamsActivity(position - 1)
            }
        }

        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun addItem() {
        val newItem = ScreenState()
        items.add(newItem)
        // After the add, the new item's index is size - 1; for example, with 3 existing items it
        // is 3.
        openParamsActivity(items.size - 1)
    }

    private fun openParamsActivity(index: Int) {
        val activity = context as AppCompatActivity
        val intent = Intent(activity, KeyboardParamsActivity::class.java)
        intent.putExtra("", index)
        activity.startActivity(intent)
    }

    /**
     * Removes every item whose isEmpty is true. i steps back after each removal so the item that
     * slid into slot i is checked too: in [A, empty, empty, B], both empties go.
     */
    fun removeDisabledItems() {
        var size = items.size
        var i = 0
        while (i < size) {
            val item = items[i]
            if (item.isEmpty()) {
                items.removeAt(i)
                size--
                i--
            }
            i++
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Removes only after the user confirms. If the item is the active custom input mode, its ident
     * equals the title, so the input mode is reset before the removal.
     */
    private fun confirmRemove(index: Int) {
        val item = items[index]
        val itemName = LocaleText.instance.format2(CacheKey.unscramble(""), item.title)
        DialogHelper.showConfirmDialog(context, itemName, {
            val settings = AppSettings2.settings
            if ((settings.inputMode == CalcMode.CUSTOM) && (settings.ident == item.title)) {
                settings.resetInputMode()
            }
            items.removeAt(index)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Inserts a copy right after the original. Its name is checked against settings.tokens, not
     * item titles, taking the base label, then "label 1", "label 2", and so on until one is free.
     */
    private fun duplicateItem(index: Int) {
        val settings = AppSettings2.settings
        val original = items[index]
        val copy = original.copy()
        val baseName = Defaults4.DEFAULT.labelFor(original)
        val format = CacheKey.unscramble("")

        var suffix = 0
        val baseLabel = LocaleText.instance.format2(format, baseName)
        var name = baseLabel
        // Append an increasing number until the name is not taken yet.
        while (settings.tokens.contains(name)) {
            suffix++
            name = baseLabel + " " + suffix
        }
        copy.title = name
        items.add(index + 1, copy)
        adapter.notifyDataSetChanged()
    }

    private fun moveItem(index: Int, moveUp: Boolean) {
        val item = items[index]
        items.removeAt(index)
        val newIndex = if (moveUp) index - 1 else index + 1
        // newIndex must lie in 0..items.size after the removal. Moving the first item up, or the
        // last item down, fails this check; for example, with 3 items, moving index 2 down gives
        // newIndex 3 while the size is 2.
        Assert.checkPlain(newIndex >= 0 && newIndex <= items.size)
        items.add(newIndex, item)
        adapter.notifyDataSetChanged()
    }

    /**
     * Action codes: 0 duplicates, 1 moves up, 2 moves down, 3 asks to remove; any other code is
     * ignored.
     */
    fun handleAction(action: Int, index: Int) {
        when (action) {
            0 -> duplicateItem(index)
            1 -> moveItem(index, true)
            2 -> moveItem(index, false)
            3 -> confirmRemove(index)
        }
    }

    companion object
}
