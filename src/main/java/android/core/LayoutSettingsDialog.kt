/*
 * Builds a dialog where the user picks a display mode (pocket, compact, expanded or custom) and,
 * off phones, a multiline display, then hands the choice to the calculator activity.
 * onCreateDialog reads settings and builds the content through createContentView, which creates
 * the option views and the summary. It then restores saved state and refreshes the summary. The
 * checkbox change listener re-runs refreshPreview, and the mode buttons get a ForwardingListener
 * built on this dialog. The positive button runs applyLayout, and onSaveInstanceState writes the
 * keys that the restore step reads.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import cz.syredex.R

/**
 * Nastavení layoutu.
 */
class LayoutSettingsDialog : BaseDialogFragment() {

    /**
     * Created only when RemoteConfigHelper.kind is not ExpandPolicy.NEVER, so it stays null
     * otherwise; expandedButton follows the same rule.
     */
    private var customButton: CheckableListItem? = null
    /**
     * Assigned in buildLayoutOptions together with pocketButton and buttonStyle, while summaryView
     * is assigned in addSummaryView; any reader of these lateinit fields must run after
     * createContentView.
     */
    private lateinit var compactButton: CheckableListItem
    private lateinit var pocketButton: CheckableListItem
    private var expandedButton: CheckableListItem? = null

    private lateinit var summaryView: TextView
    private lateinit var buttonStyle: CheckableGroup
    /**
     * Non-null only on non-phone devices with at least one saved layout in settings.tokens; its
     * positions index settings.tokens directly.
     */
    private var spinner: Spinner? = null
    private lateinit var settings: AppSettings2
    /**
     * Exists only when isMultilineDisplaySupported() holds, and every read treats a missing
     * checkbox as unchecked.
     */
    private var multilineCheckBox: CheckBox? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.log(Answer.unscramble(""))
        val activity = ScreenUtils.get().getCalculatorActivity()
        // Must be set before createContentView, because buildLayoutOptions reads tokens, ident and
        // inputMode from settings.
        settings = AppContainer.settings

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(AppContext.instance.format2(LayoutBounds.xorDecode("")))
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val scrollView = ScrollView(activity)
        scrollView.addView(createContentView())
        layout.addView(scrollView)
        builder.setView(layout)
        builder.setPositiveButton(AppContext.instance.format2(Answer.unscramble(""))) { _, _ -> applyLayout() }
        builder.setNegativeButton(AppContext.instance.format2(LayoutBounds.xorDecode(""))) { _, _ -> cancelDialog() }
        val dialog = builder.create()

        // Tinting is deferred until the dialog is actually shown.
        dialog.setOnShowListener { DialogStyler.get().tintDialogBackground(dialog) }

        // Runs after createContentView has created buttonStyle and the checkbox, and reads the
        // same keys that onSaveInstanceState writes.
        DialogStyler.get().apply {
            restoreCheckableState(savedInstanceState, buttonStyle, "layout.layout")
            multilineCheckBox?.let {
                restoreCheckBox(savedInstanceState, it, "layout.multilineDisplay")
            }
        }
        // Called explicitly because the initial isChecked assignments in buildLayoutOptions happen
        // before the checked listeners are attached, so they never trigger a refresh themselves.
        refreshPreview()

        return dialog
    }

    /**
     * Sets the summary text for the selected mode. It enables the layout spinner, together with
     * its currently shown item view, only while the custom button is checked. The spinner is only
     * created after customButton, so customButton is assigned whenever this branch runs.
     */
    private fun refreshPreview() {
        val p = getSuitableForKey()

        summaryView.text = AppContext.instance.format2(p!!)
        spinner?.let {
            val item = customButton!!.isChecked
            val su = ScreenUtils.get()
            su.setEnabledRecursive(it, item)
            val sv = it.selectedView
            sv?.let {
                su.setEnabledRecursive(sv, item)
            }
        }
    }

    private fun cancelDialog() {
        Logger.instance.log(Answer.unscramble(""))
        dismissSafely()
    }

    /**
     * Resolves the chosen mode and layout key and passes them, with the editor's filter and the
     * multiline flag, to the calculator activity's applyDisplay, then closes the dialog.
     */
    private fun applyLayout() {
        val mode = getSelectedMode()

        // Only custom mode with a spinner takes the key of the selected saved layout; every other
        // case, including custom mode without a spinner, reuses the current settings.ident.
        val key: String? = if (mode == DisplayMode.CUSTOM && spinner != null) {
            AppContainer.settings.tokens[spinner!!.selectedItemPosition].key()
        } else {
            settings.ident
        }
        Logger.instance.log(mode.toString())

        val sa = multilineCheckBox?.isChecked == true
        val contentActivity = ScreenUtils.get().getCalculatorActivity()!!
        contentActivity.applyDisplay(mode, key, BaseController.getEditor()!!.getFilter(), sa)

        dismissSafely()
    }

    /**
     * Checks the buttons in the fixed order pocket, compact, expanded, custom and returns the
     * first checked one. If none is checked, for example when the saved mode has no button, the
     * mode from settings is returned unchanged.
     */
    private fun getSelectedMode(): DisplayMode {
        return if (pocketButton.isChecked) {
            DisplayMode.POCKET
        } else if (compactButton.isChecked) {
            DisplayMode.COMPACT
        } else if (expandedButton?.isChecked == true) {
            DisplayMode.EXPANDED
        } else if (customButton?.isChecked == true) {
            DisplayMode.CUSTOM
        } else {
            settings.inputMode.displayMode
        }
    }

    /**
     * Maps the mode to a localization key for the summary, and a checked multiline box moves the
     * suggestion one device size up. For example, COMPACT gives layout.suitableFor.mobile when
     * unchecked and layout.suitableFor.tablet when checked. CUSTOM ignores the checkbox.
     */
    private fun getSuitableForKey(): String? {
        val mode = getSelectedMode()
        val l = multilineCheckBox?.isChecked == true

        val t = if (mode == DisplayMode.POCKET) {
            if (l) "layout.suitableFor.mobile" else "layout.suitableFor.smallMobile"
        } else if (mode == DisplayMode.COMPACT) {
            if (l) "layout.suitableFor.tablet" else "layout.suitableFor.mobile"
        } else if (mode == DisplayMode.EXPANDED) {
            if (l) "layout.suitableFor.bigTablet" else "layout.suitableFor.tablet"
        } else if (mode == DisplayMode.CUSTOM) {
            "layout.suitableFor.all"
        } else {
            // Any other mode fails the assertion and yields null.
            Assert.fail(
                LayoutBounds.xorDecode("")
            )
            null
        }

        return t
    }

    /**
     * Adds the mode buttons, the optional layout spinner and the multiline checkbox to parent,
     * checks the button for the saved mode, then wires the listeners.
     */
    private fun buildLayoutOptions(parent: ViewGroup) {
        val su = ScreenUtils.get()
        val activity = su.getCalculatorActivity()!!
        val hasSavedLayouts = settings.tokens.count() > 0

        DialogStyler.get().createLabel(parent, "layout.layout")

        // Buttons added with params share a 7 dp bottom margin, while expandedButton is added
        // without params and gets the parent's default layout parameters.
        val gap = su.dpToPx(7f).toInt()
        val params: LayoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, gap) // Odsazení mezi tlačítky

        // Each button registers buttonStyle as its listener, and onSaveInstanceState reads the
        // checked button back from it; the ids set here are the values saved under layout.layout.
        buttonStyle = CheckableGroup()
        pocketButton = CheckableListItem(activity)
        pocketButton.id = R.id.vmP
        pocketButton.setIcon(R.drawable.layout_pocket)
        pocketButton.setTitle(AppContext.instance.format2(LayoutBounds.xorDecode("")))
        pocketButton.setNote(AppContext.instance.format2(Answer.unscramble("")))
        pocketButton.setListener(buttonStyle)
        parent.addView(pocketButton, params)

        compactButton = CheckableListItem(activity)
        compactButton.id = R.id.vmC
        compactButton.setIcon(R.drawable.layout_compact)
        compactButton.setTitle(AppContext.instance.format2(LayoutBounds.xorDecode("")))
        compactButton.setNote(AppContext.instance.format2(Answer.unscramble("")))
        compactButton.setListener(buttonStyle)
        parent.addView(compactButton, params)

        // The expanded and custom options exist only when the remote policy allows expansion.
        if (RemoteConfigHelper.kind != ExpandPolicy.NEVER) {
            expandedButton = CheckableListItem(activity)
            expandedButton!!.id = R.id.vmE
            expandedButton!!.setIcon(R.drawable.layout_expanded)
            expandedButton!!.setTitle(AppContext.instance.format2(LayoutBounds.xorDecode("")))
            expandedButton!!.setNote(AppContext.instance.format2(Answer.unscramble("")))
            expandedButton!!.setListener(buttonStyle)
            parent.addView(expandedButton)

            customButton = CheckableListItem(activity)
            customButton!!.id = R.id.vmU
            customButton!!.setIcon(R.drawable.layout_custom)
            customButton!!.setTitle(AppContext.instance.format2(LayoutBounds.xorDecode("")))
            customButton!!.setNote(AppContext.instance.format2(Answer.unscramble("")))
            customButton!!.setListener(buttonStyle)
            parent.addView(customButton, params)

            // On phones the custom option is hidden and no spinner is built.
            // isMultilineDisplaySupported uses the same test, so the checkbox is skipped as well.
            if (RemoteConfigHelper.scope == DeviceType.PHONE) {
                customButton?.visibility = View.GONE
            } else {
                if (hasSavedLayouts) {
                    spinner = Spinner(activity)
                    // The left padding is four times 15 dp, that is 60 dp, which indents the
                    // spinner under the custom button.
                    val padding = (su.dpToPx(15f).toInt())
                    spinner!!.setPadding(padding * 4, 0, 0, 0)

                    val items = settings.tokens.items
                    val adapter = LayoutSpinnerAdapter(this, activity, items)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner!!.adapter = adapter
                    parent.addView(spinner)
                    // Preselects the saved layout that matches the current ident; a result of -1
                    // leaves the spinner on its default first item.
                    val i = settings.tokens.indexOfKey(settings.ident)
                    if (i != -1) {
                        spinner!!.setSelection(i)
                    }
                } else {
                    // With no saved layouts, the custom option is disabled, since there is no
                    // layout to apply.
                    su.setEnabledRecursive(customButton!!, false)
                }
            }
        }

        // The initial check mirrors the saved mode. If that button was not created, nothing is
        // checked and getSelectedMode falls back to settings.
        when (settings.inputMode.displayMode) {
            DisplayMode.POCKET -> pocketButton.isChecked = true
            DisplayMode.COMPACT -> compactButton.isChecked = true
            DisplayMode.EXPANDED -> expandedButton?.isChecked = true
            DisplayMode.CUSTOM -> customButton?.isChecked = true
            else -> {}
        }

        if (isMultilineDisplaySupported()) {
            val dp15 = su.dpToPx(15f).toInt()
            val frameLayout = FrameLayout(activity)
            // The empty frame only adds 15 dp of space above the checkbox.
            frameLayout.setPadding(0, dp15, 0, 0)
            parent.addView(frameLayout)

            multilineCheckBox = CheckBox(activity)
            multilineCheckBox!!.text = AppContext.instance.format2("layout.multilineDisplay")
            multilineCheckBox!!.setTextAppearance(
                activity,
                android.R.style.TextAppearance_Medium
            )
            // Starts from the stored multiline preference, isUseAlt().
            multilineCheckBox!!.isChecked = settings.isUseAlt()
            parent.addView(multilineCheckBox)
        }

        // Attached last, so the initial checks above do not reach these listeners.
        val listener = ForwardingListener(this)
        pocketButton.setCheckedListener(listener)
        compactButton.setCheckedListener(listener)
        expandedButton?.setCheckedListener(listener)
        customButton?.setCheckedListener(listener)
        multilineCheckBox?.setOnCheckedChangeListener { _: CompoundButton, _: Boolean -> refreshPreview() }
    }

    private fun addSummaryView(linearLayout: ViewGroup) {
        val activity = ScreenUtils.get().getCalculatorActivity()!!
        DialogStyler.get().createLabel(linearLayout, LayoutBounds.xorDecode(""))

        summaryView = TextView(activity)
        summaryView.setTextAppearance(
            activity,
            android.R.style.TextAppearance_Medium
        )

        linearLayout.addView(summaryView)
    }

    /**
     * Saves the id of the checked mode button and the checkbox state under the keys restored in
     * onCreateDialog.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val checkedRadioButton = buttonStyle.checked as View
        outState.putInt("layout.layout", checkedRadioButton.id)
        multilineCheckBox?.let {
            outState.putBoolean(
                "layout.multilineDisplay",
                it.isChecked
            )
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * The options are added first and the summary after them, so the summary shows below the
     * choices.
     */
    override fun createContentView(): View {
        val linearLayout = DialogStyler.get().createVerticalLayout(activity)
        buildLayoutOptions(linearLayout)
        addSummaryView(linearLayout)
        return linearLayout
    }

    companion object {
        /** An option of the dialog changed: its preview follows. */
        @JvmStatic
        fun refreshFromDialog(dialog: LayoutSettingsDialog) = dialog.refreshPreview()

        /** Whether the multiline display option is offered. */
        fun isMultilineDisplaySupported(): Boolean =
            RemoteConfigHelper.scope != DeviceType.PHONE
    }
}
