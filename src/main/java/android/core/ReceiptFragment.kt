/*
 * Shows a few label rows about one number: how it was entered, its digits from the decimal
 * position on, and its formatted value. selectItems has to pick the number before
 * createContentView builds the rows. The chosen constant and its text buffer are saved to the
 * Bundle and restored from it.
 */
package android.core

import android.os.Bundle
import android.view.View

/**
 * Fragment that lists the selected number as entered, its digits from the
 * decimal position on, and its formatted value
 */
class ReceiptFragment : BaseFragment() {
    /**
     * Holds the last number node that selectItems visited, so it is set even when no buffer had a
     * decimal position.
     */
    private var bill: Constant? = null
    /**
     * Set only from a buffer whose decimalPosition is not -1; it stays null otherwise.
     */
    private var draft: TextBuilder? = null

    init {
        setLabels(SignatureKeys.decode(""), TextKeys2.decode(""), null)
    }

    override fun createContentView(): View {
        var scrollView = LayoutHelper.createVerticalLayout(activity)
        val settings = cache!!.settings!!
        // applyDefaults works on the result of copy(), not on settings.labels itself.
        val labels = settings.labels.copy()
        labels.applyDefaults(false)
        val format = DecimalFormatter.create(labels)
        val strAmount = bill?.toString() ?: SignatureKeys.decode("")
        var strFormatted = TextBuilder()
        if(bill != null) {
            val toDecimal = bill!!.value!!
            // Writes into strFormatted, which stays empty when there is no bill.
            format.format(
                NodeMode.STANDARD, toDecimal, strFormatted, Direction.NONE, AngleMode.DEFAULT,
                ViewModes.DEFAULT, groupDigits = true
            )
        }
        val numFormatted = Constant(NodeMode.STANDARD, strFormatted)
        addLabelRow(scrollView, TextKeys2.decode(""))
        addLabelRow(scrollView, AppContext.instance.format2(SignatureKeys.decode(""), strAmount))
        // Example: digits "31415" with decimalPosition 1 gives "1415"; with no draft the result is
        // "".
        val strDecimal = draft?.let {
            it.digits.substring(it.decimalPosition)
        } ?: ""
        addLabelRow(scrollView, AppContext.instance.format2(TextKeys2.decode(""), strDecimal))
        // The formatted-value row is added only when a number was selected.
        if(bill != null) {
            val strFormat = AppContext.instance.format2(SignatureKeys.decode(""), strAmount, numFormatted.toString())
            addLabelRow(scrollView, strFormat)
        }
        return scrollView
    }

    /**
     * Takes the number nodes from the input, stopping at the first one
     * whose text has a decimal position
     */
    fun selectItems(items: List<Node>) {
        for(item in items) {
            if(Arithmetic2.isNumberNode(item)) {
                bill = item as Constant
                val mag = bill!!.buffer
                // Returns at the first buffer with a decimal position; later nodes are not looked
                // at.
                if(mag != null && mag.decimalPosition != -1) {
                    draft = mag
                    return
                }
            }
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        if(savedInstanceState != null) {
            bill = savedInstanceState.getSerializable(
                ""
            ) as Constant?
            draft = savedInstanceState.getSerializable("") as TextBuilder?
        }
    }

    /**
     * Writes under the same keys that onRestoreState reads, so both values survive recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("", bill)
        outState.putSerializable("", draft)
        super.onSaveInstanceState(outState)
    }

    companion object {
    }
}
