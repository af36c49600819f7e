package android.core

/**
 * What an editor (its listener, [ControllerApi.getListener]) and the main menu reach on the screen that hosts the editor:
 * the calculator view or the value-edit fragment.
 */
interface CalculatorCallbacks {

    /** The editor the screen drives. */
    val controller: ControllerApi?

    /** The keypad view ([BaseCalcView]). */
    val calcView: Any?

    /** The view the menus open at. */
    val anchorView: Any?

    fun setMenuVisible(visible: Boolean)

    fun refresh()

    fun refreshView()

    fun refreshAll()

    fun setText(text: String)

    fun copyText(text: String)

    /** Shows a result's text as the screen's title (SolverResultView): [setText]. */
    fun setTitle(text: String) = setText(text)

    /** Hands a result's text to the user to insert elsewhere (MultiSolutionSearch's INSERT): [copyText]. */
    fun show(text: String) = copyText(text)

    /** The text to paste, or null. */
    fun getSavedText(): String?

    fun notifyChange(change: ChangeType)

    fun update(action: Update)

    fun setBusy(busy: Boolean)

    fun isBusy(): Boolean

    fun showFailure(message: String, e: Throwable)

    fun showError(message: String, longDuration: Boolean)

    fun onStateChanged()

    fun openPanel()

    fun goBackView()

    fun goForwardView()

    fun reset()

    /** Opens the history to pick an entry; the index picked, or -1. */
    fun getSelectedIndex(isLeftSide: Boolean): Int

    fun getConversion(): ConversionRate?

    fun handleKey(key: Constants)

    // The stack editors (CalculatorEditor, CalcController2) call the screen in these forms.

    /** The stack or the entry on display changed. */
    fun notifyChanged(change: Callback) = update(Update.CONTENT)

    fun onChanged() = update(Update.CONTENT)

    /** The editor's status (its error) changed. */
    fun onEvent(event: Callback) = notifyChange(ChangeType.m)

    fun refreshValue() = update(Update.EDIT)

    fun showMenu() = setMenuVisible(true)

    fun dismissPopup() = setMenuVisible(false)

    fun showHelp() = MainMenuPresenter(this).openHelp()

    /** A number base picker or a stack list open over the display (a key closes it first); these screens have neither. */
    fun isPickerOpen(): Boolean = false

    fun closePicker() {}

    fun isStackOpen(): Boolean = false

    fun closeStack() {}

    fun openStack() {}

    /** The number the screen hands over to paste. */
    fun pickedValue(): java.math.BigDecimal? = decimalValue

    /** The number base changed (or went back): the keypad follows it. */
    fun onDimensionChanged() = refresh()

    fun onDimensionReverted() = refresh()

    // The view-only controller (CalcController) calls, in BaseEditor's terms: it redraws after a key
    // (update), opens the panel unless the cursor is in mode C (openPanel), resets the screen (reset).
    fun setDisplayMode(mode: DisplayMode) = update(Update.FULL)

    fun update() = refreshAll()

    fun reload() = openPanel()

    fun clearHistory() = reset()

    fun clearInput() = reset()

    // CalcController's pending entry: these screens commit what is typed at once, so there is nothing
    // pending to commit (isAutoCommit); flushing the input redraws it, dropping the pending entry resets.
    val isAutoCommit: Boolean get() = false

    fun flushInput() = update(Update.CONTENT)

    fun resetPending() = reset()
}
