/*
 * Shows a dialog that asks the user to pick one entry from SharedList.instance.items and one of
 * two radio options worth 12 or 24. The entries are listed as checkable items in one
 * CheckableGroup. onCreateDialog builds the list and radios through buildContent, which must run
 * before the saved state is restored, because that step dereferences the fields it sets. The
 * positive button checks both picks and hands SessionState.save of the entry's type and the number
 * to a confirmation dialog. The negative button only logs and dismisses.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Checkable
import android.widget.ScrollView

import cz.syredex.R

class ChoiceDialogFragment : BaseDialogFragment() {

    private var viewHolder: CheckableGroup? = null
    private var radioGroup: RadioGroup? = null
    private var firstRadio: RadioButton? = null
    private var secondRadio: RadioButton? = null
    private var radioItems: MutableList<CheckableListItem>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.log(TextKeys.decode(""))
        val context = DensityScaler.instance.getCalculatorActivity()
        val builder = AlertDialog.Builder(context)

        builder.setTitle(AppContext.instance.format2(TextStrings.decode(""), arrayOf()))

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val scrollView = ScrollView(context)
        scrollView.addView(buildContent())
        root.addView(scrollView)

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.weightSum = 2f
        root.addView(buttons)

        builder.setView(root)
        // Null listeners here; setupButtons later replaces the buttons' click listeners, so a
        // click no longer dismisses the dialog by itself and a failed check leaves it open.
        builder.setPositiveButton(AppContext.instance.format2(TextKeys.decode(""), arrayOf()), null)
        builder.setNegativeButton(AppContext.instance.format2(TextStrings.decode(""), arrayOf()), null)

        val dialog = builder.create()
        // getButton returns the buttons only once the dialog is shown, so the listeners are
        // attached here rather than before create.
        dialog.setOnShowListener { d ->
            setupButtons(dialog, this, d)
        }

        // Runs after buildContent, called in scrollView.addView, has assigned viewHolder and
        // radioGroup. If this moved above that call, the !! would throw.
        DialogStyler.instance.restoreCheckableState(savedInstanceState, viewHolder!!, "")
        DialogStyler.instance.restoreRadioGroup(savedInstanceState, radioGroup!!, "")

        return dialog
    }

    private fun buildContent(): View {
        val root = DialogStyler.instance.createVerticalLayout(activity)
        populateList(root)
        populateRadios(root)
        return root
    }

    /**
     * Items are added to radioItems in list order, and each gets its index as its id, so position,
     * id and entry index agree. getSelectedItem relies on this.
     */
    private fun populateList(root: ViewGroup) {
        val di = DensityScaler.instance
        val context = di.getCalculatorActivity()!!

        DialogStyler.instance.createLabel(root, TextKeys.decode(""))

        // A seven dp bottom margin, converted to pixels, separates the items, and the one params
        // object is passed to every addView.
        val spacing = di.dpToPx(7f).toInt()
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, spacing)

        viewHolder = CheckableGroup()
        radioItems = mutableListOf()

        var index = 0
        for (entry in SharedList.instance.items) {
            val item = CheckableListItem(context)
            item.setId(index)
            item.setIcon(entry.iconRes)
            item.setTitle(getStartTitle(entry))
            item.setNote(AppContext.instance.format2("${entry.type}", arrayOf()))
            item.setCheckedListener(viewHolder!!)

            root.addView(item, params)
            radioItems!!.add(item)
            index++
        }
    }

    private fun populateRadios(root: ViewGroup) {
        val di = DensityScaler.instance
        val context = di.getCalculatorActivity()!!

        DialogStyler.instance.createLabel(root, TextStrings.decode(""))

        radioGroup = RadioGroup(context)

        firstRadio = RadioButton(context)
        firstRadio!!.setId(R.id.rb1)
        firstRadio!!.setText(AppContext.instance.format2(TextKeys.decode(""), arrayOf()))
        firstRadio!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup!!.addView(firstRadio)

        secondRadio = RadioButton(context)
        secondRadio!!.setId(R.id.rb2)
        secondRadio!!.setText(AppContext.instance.format2(TextStrings.decode(""), arrayOf()))
        secondRadio!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup!!.addView(secondRadio)

        root.addView(radioGroup)

        // Default selection.
        firstRadio!!.setChecked(true)
    }

    /**
     * Returns the entry at the first checked position, or null before the list is built or when
     * nothing is checked.
     */
    fun getSelectedItem(): ComputeArgs? {
        if (radioItems == null) return null
        for (i in radioItems!!.indices) {
            if (radioItems!![i].isChecked()) {
                return SharedList.instance.items[i]
            }
        }
        return null
    }

    /**
     * The first radio maps to 12, the second to 24, and neither to null. Since populateRadios
     * checks the first, a fresh dialog yields 12.
     */
    fun getSelectedValue(): Int? {
        if (firstRadio != null && firstRadio!!.isChecked()) return 12
        if (secondRadio != null && secondRadio!!.isChecked()) return 24
        return null
    }

    private fun confirmSelection() {
        val item = getSelectedItem()
        val value = getSelectedValue()

        // Both selections required.
        if (item == null || value == null) {
            // A pick is missing, so this shows a message and returns without dismissing, leaving
            // the user free to change the choice.
            DialogStyler.instance.showActivityDialog(DensityScaler.instance.getCurrentActivity()!!, TextStrings.decode(""), TextKeys.decode(""))
            return
        }

        val message = AppContext.instance.format2(
            TextStrings.decode(""),
            arrayOf(getStartTitle(item))
        )

        // The save lambda captures item and value, so it reads none of this fragment's fields.
        // This matters because dismissSafely runs right after the confirmation is shown, not after
        // it is answered.
        DialogStyler.instance.showConfirmDialog(
            DensityScaler.instance.getCurrentActivity(),
            message,
            {
                SessionState.save(item.type, value)
            },
            TextKeys.decode("")
        )
        dismissSafely()
    }

    private fun onCancel() {
        Logger.instance.log(TextStrings.decode(""))
        dismissSafely()
    }

    private fun setupButtons(dialog: AlertDialog, fragment: ChoiceDialogFragment, di: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v -> fragment.confirmSelection() }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { v -> fragment.onCancel() }
        DialogStyler.instance.applyTheme(dialog)
    }

    /**
     * Needs onCreateDialog to have run, since viewHolder and radioGroup are read with !!. The
     * checked item's id is written only when an item is checked.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        (viewHolder!!.getItems() as View?)?.let { outState.putInt("", it.id) }
        outState.putInt("", radioGroup!!.checkedRadioButtonId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns null because the content is built in onCreateDialog instead.
     */
    override fun createContentView(): View? = null

    companion object {
        /**
         * populateList uses this for each row's title, and confirmSelection uses it as the
         * confirmation message's argument.
         */
        fun getStartTitle(item: ComputeArgs): String =
            AppContext.instance.format2(TextKeys.decode(""), arrayOf())

        /** The start dialog's description for the computation (the info dialog shows it under the title). */
        fun getStartDescription(item: ComputeArgs): String = StartDialogText().getStartDescription(item)
    }
}

/** The countries the dialog lists (the registry fills the shared list on first use). */
private val CountryRegistry.items: List<ComputeArgs> get() = getCountries()

/** A country's flag (the drawable its entry is made with). */
private val ComputeArgs.iconRes: Int get() = scale

/** The group keeps one item checked: the item joins it. */
private fun CheckableListItem.setCheckedListener(group: CheckableGroup) = setListener(group)

/** The item the group has checked. */
private fun CheckableGroup.getItems(): Checkable? = checked
