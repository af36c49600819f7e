package android.core

import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment

/**
 * A settings page whose check boxes, spinners and seek bars report to it through their listeners
 * (CheckedChangeListener, SpinnerSelectionListener2, SeekBarChangeListener, SnapSeekBarListener); its
 * spinner adapters build their rows in its activity. Also gives the list of details a selection list
 * shows (StepListAdapter) and the number check of an edited value (ResultGridView).
 */
open class SelectionOwner : Fragment() {

    /** The page's seek bar. */
    var seekBar: SeekBar? = null

    /** One of the page's controls changed. */
    open fun onSelectionChanged() {}

    /** The seek bar was let go: the page keeps its value. */
    open fun onSelectionCommitted() {}

    /** Checks a number typed into a field: it must be an integer within a range. */
    object Validator {
        /**
         * Whether [value] is an integer within [min]..[max] (an empty value passes when [optional]); otherwise
         * shows the message named by [notANumberKey] or [outOfRangeKey] (with the bounds) and answers false.
         */
        fun validateInput(
            context: Context, value: String, notANumberKey: String, outOfRangeKey: String,
            optional: Boolean, min: Int, max: Int,
        ): Boolean {
            if (optional && value.isEmpty()) return true
            val number = value.toIntOrNull()
            if (number == null) {
                DialogHelper.instance.showMessage(context, AppContext.format2(notANumberKey))
                return false
            }
            if (number < min || number > max) {
                DialogHelper.instance.showMessage(context, AppContext.format2(outOfRangeKey, min, max))
                return false
            }
            return true
        }
    }

    companion object {
        private var step = 1

        /** The seek bars snap to multiples of this. */
        @JvmStatic
        fun getStep(): Int = step

        @JvmStatic
        fun setStep(value: Int) {
            step = value
        }

        @JvmStatic
        fun getProgressBar(owner: SelectionOwner): SeekBar? = owner.seekBar

        @JvmStatic
        fun seekBarOf(owner: SelectionOwner): View? = owner.seekBar

        @JvmStatic
        fun notifySelection(owner: SelectionOwner) = owner.onSelectionChanged()

        @JvmStatic
        fun notifyChanged(owner: SelectionOwner) = owner.onSelectionChanged()

        @JvmStatic
        fun update(owner: SelectionOwner) = owner.onSelectionChanged()

        @JvmStatic
        fun commitSelection(owner: SelectionOwner) = owner.onSelectionCommitted()

        /** The settings the page edits. */
        @JvmStatic
        fun sessionStateOf(owner: SelectionOwner): AppSettings2? = AppSettings2.instance

        /** The details a selection list shows. */
        @JvmStatic
        val details: SelectionItem get() = SelectionItem

        @JvmStatic
        val validator: Validator get() = Validator
    }
}
