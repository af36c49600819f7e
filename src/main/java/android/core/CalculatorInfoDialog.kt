/*
 * Builds an information dialog that shows the current session record as a display-only list item,
 * followed by the remaining-time text from TimerManager. onCreateDialog puts the layout from
 * createContentView inside a scroll view within an outer vertical container. The positive button
 * has a null listener, so pressing it only dismisses the dialog. Both content builders throw if
 * ScreenUtils.calculatorActivity is null.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class CalculatorInfoDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.log(Scope.decodeXor(""))
        val activity = ScreenUtils.calculatorActivity
        val builder = AlertDialog.Builder(activity)
        val localeText = LocaleText
        builder.setTitle(localeText.format2(ResourceStringsB.lookup("")))
        val container = LinearLayout(activity)
        container.orientation = LinearLayout.VERTICAL
        val scrollView = ScrollView(activity)
        scrollView.addView(createContentView())
        container.addView(scrollView)
        val buttonRow = LinearLayout(activity)
        buttonRow.orientation = LinearLayout.HORIZONTAL
        buttonRow.setWeightSum(2.0f)
        container.addView(buttonRow)
        builder.setView(container)
        builder.setPositiveButton(localeText.format2(Scope.decodeXor("")), null)
        return builder.create()!!
    }

    private fun addInfoText(parent: ViewGroup) {
        val activity = ScreenUtils.calculatorActivity!!
        val dialogStyler = DialogStyler
        dialogStyler.createLabel(parent, Scope.decodeXor(""))
        val timeText = TextView(activity)
        timeText.setTextAppearance(android.R.style.TextAppearance_Medium)
        val timeRow = TimerManager.getRemainingTimeText()
        timeText.setText(LocaleText.format2(ResourceStringsB.lookup(""), timeRow))
        parent.addView(timeText)
    }

    private fun addActionRow(parent: ViewGroup) {
        val screenUtils = ScreenUtils
        val activity = screenUtils.calculatorActivity!!
        DialogStyler.createLabel(parent, ResourceStringsB.lookup(""))
        // Converts 7 dp to pixels, truncating any fraction; this becomes the bottom margin under
        // the item.
        val spacingPx = screenUtils.dpToPx(7.0f).toInt()
        // -2 is WRAP_CONTENT for both width and height.
        val params = LinearLayout.LayoutParams(-2, -2)
        params.setMargins(0, 0, 0, spacingPx)
        // Throws when TimerManager has no session record, so the dialog needs one to exist.
        val record = TimerManager.getSessionRecord()!!
        val item = CheckableListItem(activity)
        item.setIcon(record.scale)
        val companion = ChoiceDialogFragment.Companion
        item.setTitle(companion.getStartTitle(record))
        item.setNote(companion.getStartDescription(record))
        // The item only displays the record and does not react to taps.
        item.setClickable(false)
        parent.addView(item, params)
    }

    override fun createContentView(): View {
        val styler = DialogStyler
        val root = styler.createVerticalLayout(getActivity())
        // The call order fixes the layout: the record row sits above the time text.
        addActionRow(root)
        addInfoText(root)
        return root
    }
}
