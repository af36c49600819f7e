/*
 * Adapts a list of history entries for a ResultListView and builds a new view tree for each row.
 * getView and getDropDownView both go through buildView, which uses the compact layout when the
 * owner's display mode is Theme.COMPACT and the card layout otherwise. Both layouts read owner
 * flags: isScrolling decides whether the input expression is shown, and the card layout also
 * checks isSelectionActive to add a checkbox. The card layout adds a date header from
 * formatSectionHeader, which caches its DateFormat on the owner. Its checkboxes write each entry's
 * isDirty flag back and then ask the owner to refresh its action title.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import cz.syredex.R

import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class ResultListAdapter : ArrayAdapter<Any> {
    /**
     * List view this adapter serves; its display mode, flags and cached date format are read and
     * written here.
     */
    val owner: ResultListView

    /**
     * Starts with the given entries; the simple_list_item_1 resource is handed to ArrayAdapter,
     * but the overridden getView never inflates it.
     */
    constructor(owner: ResultListView, context: Context, entries: List<Any>) : super(context, android.R.layout.simple_list_item_1, entries) {
        this.owner = owner
    }

    /**
     * Starts empty; fill it later with setItems or replaceItems.
     */
    constructor(owner: ResultListView, context: Context) : super(context, android.R.layout.simple_list_item_1) {
        this.owner = owner
    }

    /**
     * Returns a capitalized full date only when an entry's calendar day differs from that of the
     * entry just before it, so a run of same-day entries gets one header, on its first item. It
     * returns null for a missing entry, a missing timestamp or a repeated day. Days group only
     * when equal days sit next to each other. Example: entries at positions 3 and 4 on the same
     * day give a header at 3 and null at 4.
     */
    fun formatSectionHeader(position: Int): String? {
        var title: String? = null
        // Items are held as Any, so an item that is not a HistoryEntry makes this cast throw.
        val entry = getItem(position) as HistoryEntry?
        if (entry != null) {
            val tm = entry.timestamp
            if (tm != null) {
                var show = true
                // Position 0 always gets a header when it has a timestamp, because it has no
                // previous entry.
                if (position > 0) {
                    val prev = getItem(position - 1) as HistoryEntry?
                    val tmThis = Calendar.getInstance()
                    // Calendar.getInstance uses the default time zone, so day boundaries follow
                    // the device's zone.
                    tmThis.time = tm
                    val timestamp = if (prev != null) prev.timestamp else null
                    // A previous entry without a timestamp leaves show true, so this entry still
                    // gets a header.
                    if (timestamp != null) {
                        val tmPrev = Calendar.getInstance()
                        tmPrev.time = timestamp
                        // The same year, month and day of month count as the same day and suppress
                        // the header.
                        if (tmThis[Calendar.YEAR] == tmPrev[Calendar.YEAR]
                            && tmThis[Calendar.MONTH] == tmPrev[Calendar.MONTH]
                            && tmThis[Calendar.DATE] == tmPrev[Calendar.DATE]
                        )
                            show = false
                    }
                }
                if (show) {
                    // The FULL date format is created once and cached on the owner, using the
                    // AppSettings2 locale if set and the default locale otherwise; later calls
                    // reuse it as is.
                    if (owner.dateFormat == null) {
                        val locale = AppSettings2.getLocale()
                        owner.dateFormat = if (locale != null) DateFormat.getDateInstance(
                            DateFormat.FULL,
                            locale
                        ) else DateFormat.getDateInstance(DateFormat.FULL)
                    }
                    val df = owner.dateFormat!!
                    title = df.format(tm)
                    // Upper-cases the first character, so a date formatted as "monday, ..." starts
                    // with a capital; results shorter than two characters are left unchanged.
                    if (title.length >= 2)
                        title = title.substring(0, 1).uppercase(Locale.getDefault()) + title.substring(1)
                }
            }
        }
        return title
    }
    
    /**
     * Clears the adapter, then refills it with the given items, replacing all previous contents.
     */
    fun replaceItems(items: List<Any>) {
        this.clear()
        this.addAll(items)
    }

    /**
     * A null list clears the adapter.
     */
    fun setItems(items: List<HistoryEntry>?) = replaceItems(items ?: emptyList())

    /**
     * Builds the compact row: an optional input line, then one label per result or a single error
     * label. This layout has no date header. The entry is dereferenced with !!, so a null item
     * throws.
     */
    fun buildCompactView(position: Int): View {
        val dp = ScreenUtils
        val activity = dp.getCalculatorActivity()!!
        val modeController = BaseController.mode!!
        val director = modeController.cursor
        val entry = getItem(position) as HistoryEntry?
        val spacing = dp.dpToPx(10f)

        // Row container styled by the owner's display mode.
        val layout = DividerLayout2(activity, owner.displayMode)
        ViewHelper.configureView(layout, true)
        layout.orientation = LinearLayout.VERTICAL
        // Every row except the last gets 10dp of bottom spacing; SMALL devices get none.
        if (RemoteConfigHelper.getPlatform() != DeviceType.SMALL)
            layout.setPadding(0, 0, 0, if (position < count - 1) spacing.toInt() else 0)
        var isInfinity = false
        // The input expression is shown only while the owner's isScrolling flag is set.
        if (owner.isScrolling) {
            //Editor line
            if (entry!!.detail != null) {
                val inputLine = InputLineView(activity, owner.displayMode!!)
                inputLine.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
                inputLine.setBase(director!!.base)
                inputLine.setModel(entry.detail)
                inputLine.setDisplayMode(NumberNotation.COMPACT)
                inputLine.setTextScale(1.5f)
                layout.addView(inputLine)
                // Records whether the expression root has a pending unit; each result label
                // receives this through setVisible2.
                isInfinity = Evaluator.hasPendingUnit(entry.detail!!.root)
            }
        }
        //Result (or error)
        if (ExpressionHelper.sizeOfList(entry!!.results) > 0) {
            // Results take priority: the error label appears only when there are no results and
            // status is not NONE, and with neither the row holds at most the input line. Result
            // labels get sequential ids 0, 1, 2, … within the row.
            var idx = 0
            for (er in entry.results!!) {
                val label = HintView(activity, owner.displayMode!!)
                label.setId(idx++)
                label.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
                label.setAlignment(NumberNotation.COMPACT)
                label.setLineHeightScale(1.5f)
                label.setBase(director!!.base)
                label.setSource(er, false)
                label.setVisible2(isInfinity)
                layout.addView(label)
            }
        } else if (entry.status !== ErrorCode2.NONE) {
            val label = HintView(activity, owner.displayMode!!)
            // The error label can reuse id 0 because it never sits beside result labels.
            label.setId(0)
            label.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            label.setText(entry.status.getMessage(), false)
            label.setAlignment(NumberNotation.STANDARD)
            layout.addView(label)
        }
        return layout
    }

    /**
     * Builds the card row: an optional date header above a card that holds the input line, the
     * results or an error, and in selection mode a checkbox. The outer container gets 10dp padding
     * left, right and bottom, except on SMALL devices.
     */
    fun buildCardView(position: Int): View {
        val dp = ScreenUtils
        val activity = dp.getCalculatorActivity()!!
        val modeController = BaseController.mode!!
        val director = modeController.cursor
        val entry = getItem(position) as HistoryEntry?
        val spacing = dp.dpToPx(10f)

        val mainLayout = LinearLayout(activity)
        ViewHelper.configureView(mainLayout, true)
        mainLayout.orientation = LinearLayout.VERTICAL
        val platform = RemoteConfigHelper.getPlatform()
        if (platform != DeviceType.SMALL)
            mainLayout.setPadding(spacing.toInt(), 0, spacing.toInt(), spacing.toInt())
        mainLayout.id = R.id.resultListItem
        //Date
        val title = formatSectionHeader(position)
        if (title != null) {
            val label = TextView(activity)
            label.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Medium)
            label.text = title
            // Only the first row's header gets 15dp of top padding.
            val paddingTop = if (position == 0) dp.dpToPx(15f).toInt() else 0
            label.setPadding(spacing.toInt(), paddingTop, 0, spacing.toInt())
            mainLayout.addView(label)
        }
        //Card
        val card = CardView(activity)
        ViewHelper.configureView(card, true)
        // Square-cornered card with 2dp elevation; compat padding reserves room for its shadow.
        card.cardElevation = dp.dpToPx(2f)
        card.radius = 0f
        card.useCompatPadding = true
        card.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0f
        )
        //Card layout
        var layout = LinearLayout(activity)
        ViewHelper.configureView(layout, true)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // On SMALL devices, a card without a date header gets 8dp of top padding inside the card.
        if (RemoteConfigHelper.getPlatform() == DeviceType.SMALL && title == null) {
            layout.setPadding(0, dp.dpToPx(8f).toInt(), 0, 0)
        }

        card.isLongClickable = true
        var isInfinity = false
        if (owner.isScrolling) {
            //Editor line
            if (entry!!.detail != null) {
                // Wraps the input line in a vertical container that carries a background color and
                // 1dp of bottom padding.
                val separator = DividerLayout2(activity, owner.displayMode)
                ViewHelper.configureView(separator, true)
                separator.orientation = LinearLayout.VERTICAL
                separator.setPadding(0, 0, 0, dp.dpToPx(1f).toInt())
                separator.setBackgroundColor(ResultListView.separatorColor())
                val style = dp.getScaleStyle(owner.displayMode)!!
                // Replaces the separatorColor set just above with a color from the display mode's
                // scale style; both the style and its value are asserted non-null.
                separator.setBackgroundColor(style.getInteger("")!!)
                val inputLine = InputLineView(activity, owner.displayMode!!)
                inputLine.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
                inputLine.setBase(director!!.base)
                // The pending-unit state is taken before the results are built and is passed to
                // each result label below.
                isInfinity = Evaluator.hasPendingUnit(entry.detail!!.root)
                inputLine.setModel(entry.detail)
                inputLine.setDisplayMode(NumberNotation.STANDARD)
                inputLine.setEmbedded(true)
                separator.addView(inputLine)
                layout.addView(separator)
            }
        }
        //Result (or error)
        if (ExpressionHelper.sizeOfList(entry!!.results) > 0) {
            // The same result-or-error choice as the compact row, with STANDARD alignment for
            // results.
            var idx = 0
            for (er in entry.results!!) {
                val label = HintView(activity, owner.displayMode!!)
                label.setId(idx++)
                label.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0f
                )
                label.setBase(director!!.base)
                label.setSource(er, false)
                label.setAlignment(NumberNotation.STANDARD)
                label.setVisible2(isInfinity)
                layout.addView(label)
            }
        } else if (entry.status !== ErrorCode2.NONE) {
            val label = HintView(activity, owner.displayMode!!)
            label.setId(0)
            label.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            label.setText(entry.status.getMessage(), false)
            label.setAlignment(NumberNotation.STANDARD)
            layout.addView(label)
        }
        // In selection mode the card content sits to the right of a checkbox, and the wrapper
        // replaces layout so the card receives it.
        if (owner.isSelectionActive) {
            val wrapLayout = LinearLayout(activity)
            ViewHelper.configureView(wrapLayout, true)
            wrapLayout.orientation = LinearLayout.HORIZONTAL
            val checkBox = CheckBox(activity)
            checkBox.id = R.id.resultListCheckBox
            // The checkbox mirrors entry.isDirty; toggling it writes the new state back and
            // refreshes the owner's action title.
            checkBox.isChecked = entry.isDirty
            checkBox.setOnCheckedChangeListener { buttonView, isChecked -> entry.isDirty = isChecked;ResultListView.refreshActionTitle(owner) }
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER_VERTICAL
            wrapLayout.addView(checkBox, lp)
            wrapLayout.addView(layout)
            layout = wrapLayout
        }
        card.addView(layout)
        mainLayout.addView(card)
        return mainLayout
    }

    /**
     * convertView and parent are not used, so each call builds a new view tree; Theme.COMPACT is
     * compared by identity.
     */
    fun buildView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (owner.displayMode === Theme.COMPACT)
            buildCompactView(position) else buildCardView(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }

    /**
     * Drop-down rows use the same builder as list rows.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildView(position, convertView, parent)
    }
}
