package android.core

import android.app.Dialog
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cz.syredex.R

/**
 * The program's popup menu: a dialog (its layout built by [MenuDialogFactory]) that lists items,
 * actions, rows, separators and submenus next to the view it opens from. Choosing an entry closes
 * the menu and hands the entry's id to its [ValueAcceptor]. Item titles are text keys
 * ([AppContext.format]); action labels are shown as given.
 */
class PopupMenu(
    context: Context,
    val theme: Theme,
    val modal: Boolean,
    val expanded: Boolean,
    var style: MenuStyle?
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private val contents: LinearLayout
        get() = findViewById<LinearLayout>(R.id.menu_contents)!!

    private val padding: Int
        get() = DensityScaler.instance.dpToPx(8f).toInt()

    private var titleView: TextView? = null

    override fun setTitle(title: CharSequence?) {
        val container = findViewById<LinearLayout>(R.id.menu_title_container)!!
        val view = titleView ?: TextView(context).also {
            it.setTextAppearance(android.R.style.TextAppearance_Medium)
            it.setPadding(padding * 2, padding, padding * 2, padding)
            container.addView(it, 0)
            titleView = it
        }
        view.text = title
    }

    /** An entry with an icon and a title key; [large] gives it the larger text of the main menu. */
    fun addItem(context: Context, id: Int, iconRes: Int, title: String, acceptor: ValueAcceptor, large: Boolean): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        if (iconRes > 0) {
            val icon = ImageView(context)
            icon.setImageResource(iconRes)
            row.addView(icon)
        }
        val text = TextView(context)
        text.setTextAppearance(if (large) android.R.style.TextAppearance_Medium else android.R.style.TextAppearance_Small)
        text.text = AppContext.format(title)
        text.setPadding(padding, 0, padding, 0)
        row.addView(text)
        return addRow(context, id, iconRes, row, acceptor, false)
    }

    fun addItem(context: Context, id: Int, title: String, acceptor: ValueAcceptor): View =
        addItem(context, id, 0, title, acceptor, false)

    fun add(context: Context, id: Int, iconRes: Int, title: String, acceptor: ValueAcceptor, large: Boolean): View =
        addItem(context, id, iconRes, title, acceptor, large)

    fun addSelectionItem(context: Context, id: Int, iconRes: Int, title: String, acceptor: ValueAcceptor, large: Boolean): View =
        addItem(context, id, iconRes, title, acceptor, large)

    /** An entry showing [label] as it is. */
    fun addAction(context: Context, id: Int, label: String, acceptor: ValueAcceptor): View {
        val text = TextView(context)
        text.setTextAppearance(android.R.style.TextAppearance_Small)
        text.text = label
        return addRow(context, id, 0, text, acceptor, false)
    }

    /** An entry made of [row]; with [keepOpen] the menu stays open when it is chosen. */
    fun addRow(context: Context, id: Int, iconRes: Int, row: View, acceptor: ValueAcceptor, keepOpen: Boolean): View {
        row.setPadding(padding * 2, padding, padding * 2, padding)
        row.isClickable = true
        row.setOnClickListener {
            if (!keepOpen) dismiss()
            acceptor.accept(id, row.tag)
        }
        contents.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return row
    }

    /** [view] made ready as an entry of a custom layout (see [setCustomLayout]); [bindAction] gives it its action. */
    fun addView(context: Context, iconRes: Int, view: View): View {
        view.setPadding(padding * 2, padding, padding * 2, padding)
        return view
    }

    /** Choosing [view] closes the menu and hands [id] to [acceptor]. */
    fun bindAction(view: View, id: Int, acceptor: ValueAcceptor) {
        view.isClickable = true
        view.setOnClickListener {
            dismiss()
            acceptor.accept(id, view.tag)
        }
    }

    fun markDisabled(item: View) {
        item.isEnabled = false
        item.alpha = 0.4f
    }

    /** A line between groups of entries; [thick] for the main menu's groups. */
    fun addSeparator(context: Context, thick: Boolean) {
        val line = View(context)
        line.setBackgroundColor(0x40808080)
        val height = DensityScaler.instance.dpToPx(if (thick) 2f else 1f).toInt()
        contents.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
    }

    fun addDivider(context: Context, thick: Boolean) = addSeparator(context, thick)

    /** An entry that opens [submenu] from the same place. */
    fun addSubmenu(context: Context, id: Int, title: String, submenu: PopupMenu): View {
        val text = TextView(context)
        text.setTextAppearance(android.R.style.TextAppearance_Small)
        text.text = title
        return addRow(context, id, 0, text, SubmenuOpener(this, submenu), false)
    }

    fun setCustomView(view: View) {
        contents.addView(view)
    }

    fun setCustomLayout(view: View) = setCustomView(view)

    /** Shows the menu at [anchor]: at its end side with [alignEnd], below it with [below], else over it. */
    fun show(anchor: View, alignEnd: Boolean, below: Boolean) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val y = if (below) location[1] + anchor.height else location[1]
        showAt(location[0] + if (alignEnd) anchor.width else 0, y, alignEnd)
    }

    fun attach(anchor: View, alignEnd: Boolean, below: Boolean) = show(anchor, alignEnd, below)

    /** Shows the menu at [point] inside [view]. */
    fun showPopup(view: View, point: PointF, alignEnd: Boolean) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        showAt(location[0] + point.x.toInt(), location[1] + point.y.toInt(), alignEnd)
    }

    private fun showAt(x: Int, y: Int, alignEnd: Boolean) {
        lastAnchor = intArrayOf(x, y, if (alignEnd) 1 else 0)
        val window = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            val params = window.attributes
            params.gravity = Gravity.TOP or Gravity.LEFT
            val width = context.resources.displayMetrics.widthPixels
            params.x = if (alignEnd) Math.max(0, x - width / 2) else x
            params.y = y
            window.attributes = params
        }
        show()
    }

    private var lastAnchor: IntArray? = null

    private class SubmenuOpener(val parent: PopupMenu, val submenu: PopupMenu) : ValueAcceptor {
        override fun accept(index: Int, value: Any?): Boolean {
            val at = parent.lastAnchor
            if (at != null) submenu.showAt(at[0], at[1], at[2] == 1) else submenu.show()
            return true
        }
    }

    companion object {
        @get:JvmName("factoryValue")
        @JvmStatic
        val factory: MenuDialogFactory = MenuDialogFactory()

        @JvmStatic
        val builder: MenuDialogFactory get() = factory

        @JvmStatic
        fun getFactory(): MenuDialogFactory = factory

        @JvmStatic
        fun createMenuDialog(context: Context, theme: Theme, style: MenuStyle?): PopupMenu =
            factory.createMenuDialog(context, theme, style)

        @JvmStatic
        fun createLabel(key: String, emphasized: Boolean): RichTextLayout = factory.createLabel(key, emphasized)

        /** Gives the menu the look the caller asked for. */
        @JvmStatic
        fun attach(menu: PopupMenu, style: MenuStyle?) {
            menu.style = style
        }
    }
}
