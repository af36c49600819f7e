/*
 * Runs a keypad calculator that keeps a stack of values and operators in the CalcState held by
 * cursor. handleKeyWithText and handleKey take each key and route it to digit editing, control,
 * operator or command handlers. Digit and edit keys change the value being typed (current2 and its
 * display text). Operators first call flushEntry, which moves that value onto the stack. They then
 * evaluate through the engine from getSession2, push the result, and end with finishOperation and
 * often commitEntry. reduceStack folds value, operator, value triples by precedence and removes
 * parentheses, and formatEntry and renderWith format the top entry for the layout. Before each key
 * except UNDO and REDO, a copy of the state is saved for undo.
 */
package android.core

import java.math.BigDecimal

/**
 * Every handler casts cursor to CalcState, so the session that createState2 makes must stay a
 * CalcState. Otherwise each cast throws.
 */
open class CalculatorEditor() : BaseEditor() {

	@JvmField
	val angleUnit: EditorMode = EditorMode.STANDARD

	@JvmField
	var negative = false

	/**
	 * Returns the negative field as it stands. No method in this class writes that field.
	 */
	open fun isNegative(): Boolean {
		return negative
	}

	/**
	 * Returns the fixed angleUnit field, which is always EditorMode.STANDARD. getFilter hands this
	 * value to BaseEditor.
	 */
	open fun editorMode(): EditorMode {
		return angleUnit
	}

	/**
	 * The order of the checks matters, because one node may pass more than one test. A zero node
	 * is reported as ZERO before the function, error and number tests run. An error node is
	 * reported as PLAIN, and any node that none of the four tests accepts is an EXPRESSION.
	 */
	fun classifyNode(
		opValue: Node?): EntryKind {

		if (Arithmetic2.isZeroNode(opValue)) {
			return EntryKind.ZERO
		}
		if (Arithmetic2.isFunctionNode(opValue)) {
			return EntryKind.FUNCTION
		}
		if (Arithmetic2.isErrorNode(opValue)) {
			return EntryKind.PLAIN
		}
		if (Arithmetic2.isNumberNode(opValue)) {

			// The number test above makes this cast hold. The !! still throws if opValue was null
			// and the number test accepted it.
			val value = (opValue as EditableNumber?)!!

			// A number with no digit buffer has nothing to mark, so it counts as PLAIN.
			val bufferValue = value.buffer
				?: return EntryKind.PLAIN

			return if (bufferValue.digits.indexOf("") != -1) EntryKind.MARKED
			else EntryKind.PLAIN
		}

		return EntryKind.EXPRESSION
	}

	/**
	 * Loads BaseEditor's extra data first, so the stack is in place before it is walked.
	 */
	override fun readExtras(flags: StreamOptions) {

		super.readExtras(flags)

		// Only streams older than major version 66 go through this step. Newer streams are taken
		// as already holding the registered values.
		if (!flags.isAtLeastMajor(66)) {

			// re-register every value that is on the stack
			val entries = (cursor as CalcState).stack.items
			val size = entries.size
			var i = 0
			while (i < size) {
				// Entries without an object value give null here. saveNode receives that null
				// unchanged.
				val source = (entries[i] as StackEntry).objectValue?.value
				i++
				saveNode(source)
			}
		}
	}

	/**
	 * Tells cycleEntryPhase(true) whether a phase change is allowed. A result on display always
	 * allows one. Typing in editable text or an entry that already has an exponent never does.
	 * Otherwise the display text decides.
	 */
	private fun canCyclePhase(): Boolean {

		if (isShowingResult()) {
			return true
		}
		else if ((cursor as CalcState).isEditable()) {
			return false
		}
		else if (hasExponent()) {
			return false
		}
		else {
			return (cursor as CalcState).displayText.indexOf("") == -1
		}
	}

	override fun loadState(): Boolean {

		// The flag from the super call is returned unchanged on both paths, even when the state is
		// then cleared.
		val used = super.loadState()

		// A loaded state with an empty stack or no top value cannot be shown, so clear() rebuilds
		// a fresh one. The !! on stack throws if the loaded state has no stack.
		if ((cursor as CalcState).stack!!.size() != 0 &&
			(cursor as CalcState).topValue != null) {
			return used
		}

		clear()

		return used
	}

	/**
	 * While a result is on display nothing is being typed, so the entry is never reported as
	 * closed. Otherwise the display text decides.
	 */
	fun isEntryClosed(): Boolean {
		if (isShowingResult()) {
			return false
		}
		else {
			return (cursor as CalcState).displayText.indexOf("") != -1
		}
	}

	/**
	 * Same rule as isEntryClosed: false while a result shows, otherwise decided by the display
	 * text.
	 */
	fun hasExponent(): Boolean {
		if (isShowingResult()) {
			return false
		}
		else {
			return (cursor as CalcState).displayText.indexOf("") != -1
		}
	}

	/**
	 * The CalcState reports whether it has no current value. Many handlers treat that as "a result
	 * is on display, nothing is being typed".
	 */
	fun isShowingResult(): Boolean {
		return (cursor as CalcState).isCurrentNull()
	}

	/**
	 * Only an edited value can be the zero node. A result on display is never reported as zero
	 * here.
	 */
	fun isCurrentZero(): Boolean {

		if (isShowingResult()) {
			return false
		}
		else {
			return Arithmetic2.isZeroNode((cursor as CalcState).currentResult)
		}
	}

	override fun createState2(): Session {
		return CalcState()
	}

	// BaseEditor's hooks and the controller calls, in the forms this editor has them: the value on
	// display, the first value on the stack, the angle unit per entry kind, the format change.
	override fun getFilter(): CalcMode2 = editorMode()

	/**
	 * The hook's current page is the value on display: the stack result, or the value being typed.
	 */
	override fun getCurrentPage(): Node? = displayedValue()

	override fun getNextPage(): Node? = firstValue()

	override fun getLastPage(): Node? = storedValue()

	override fun resolveDevice(mode: AngleMode?): AngleUnit? = angleUnitFor(mode ?: policy!!)

	override fun createContext(mode: AngleMode?): AngleUnit? = defaultAngleUnit(mode ?: policy)

	override fun computeMode(): AngleMode? = policy

	override fun isReady2(): Boolean = RemoteConfigHelper.isFeatureEnabled()

	/**
	 * A BaseEditor reset runs this editor's full clear(), which includes the stack-changed
	 * notification.
	 */
	override fun onReset() = clear()

	override fun bindTrack(policy: AngleMode?, book: Ordering?) = applyFormat(policy, book)

	override fun hasItemAt(pos: Int): Boolean = insertText(pos)

	override fun setTitle(title: String?) = handleText(title!!)

	override fun setEnabled(newValue: Boolean) {}

	// A stack editor has no expression tree: the tree's section, cursor and node calls do not apply.
	override fun getSection(): ChildNode? = null

	override fun getSession(): Node? = null

	override fun applyState(constants: Constants) = Unsupported.report()

	override fun setSession(service: Node?) = Unsupported.report()

	override fun setSessionActive(service: Node?, active: Boolean) = Unsupported.report()

	override fun reset() = Unsupported.report()

	/**
	 * Redraws through the layout. Without a layout this does nothing.
	 */
	open fun refreshDisplay() {

		layout?.refresh()
	}

	// Drops the repeat of the last operation (what '=' would apply again): BaseEditor's clearPending.
	fun resetOperation() {
		clearPending()
	}

	/**
	 * A MARKED kind is turned back to PLAIN first, because the state reset below need not undo it.
	 */
	open fun clear() {

		if (cursor!!.kind == EntryKind.MARKED) {
			cursor!!.setKind(EntryKind.PLAIN)
		}

		/*
		 * clear state
		 */

		(cursor as CalcState).reset()
		// The error code is cleared before the entry is rebuilt, so resetEntry and resetEntryState
		// run without an old error.
		setErrorCode(ErrorCode.NONE)

		resetEntry()
		resetOperation()
		resetEntryState(false)

		// The flag is cleared and the state committed only after every field is reset, so the
		// commit saves the empty state.
		cursor!!.clearFlag()
		(cursor as CalcState).commit()

		/*
		 * reset temp values
		 */

		resetTemporaries()

		// The layout is told that the stack changed only after the temporaries are reset.
		layout?.notifyChanged(Callback.STACK_CHANGED)
	}

	/**
	 * Returns true when the digit was taken. It returns false and changes nothing when text entry
	 * is not allowed, the display is full, or the entry is closed. A result on display is first
	 * replaced by a fresh number.
	 */
	open fun enterDigit(
		char: Char): Boolean {

		var start = 0

		startNewEntry(false)

		// Editable text that does not begin with a letter is edited as plain characters.
		// Everything else goes through the number's display text.
		if ((cursor as CalcState).isEditable() &&
			!AppContext.startsWithLetter(
				(cursor as CalcState).currentText.toString())) {

			// The panel for the input mode decides whether typed text is accepted. Creating it
			// throws if settings, the input mode or the panel is missing.
			val viewSettings = LayoutPanelFactory.createPanel(settings!!.getInputMode()!!,
				settings!!.getIdent(), false)!!
			if (!viewSettings.allowsTextEntry()) {
				return false
			}

			// editable dimension, operate on the text
			val displayText = (cursor as CalcState).currentText

			// a full text drops its first digit, keeping the sign
			if ((cursor as CalcState).isTextFull(dimension,
					false)) {

				// Example: a full text "-123" gives start 1, so the character at index 1 is
				// removed, giving "-23", and the new digit follows. A full "123" loses its "1"
				// instead.
				if (displayText!![0] == '-') {
					start = 1
				}
				displayText.delete(start,
					start + 1)
			}

			displayText!!.append(char)
		}
		else {

			// In display text, a full display or a closed entry refuses the digit outright, and
			// nothing is dropped to make room.
			if ((cursor as CalcState).isDisplayFull(
					dimension,
					false)) {

				return false
			}

			if (isEntryClosed()) {
				return false
			}

			val displayText =
				(cursor as CalcState).displayText

			// When the text equals either of two fixed texts, its last character is cut before the
			// digit is added.
			if (displayText.toString() ==
				"" ||

				displayText.toString() ==
				"") {

				displayText.setLength(
					displayText.length - 1)
			}

			displayText.append(char)
		}

		// update the current run
		(cursor as CalcState).updateRun()

		// update the display fields only
		render()

		// updateRun and render must come first, so the layout redraws the updated run.
		layout?.refresh()

		return true
	}

	/**
	 * Clears the pending operand with PLAIN kind and NATIVE ordering. It then starts a new edited
	 * number, parsed in the current dimension.
	 */
	fun resetEntry() {
		(cursor as CalcState).setPending(null, EntryKind.PLAIN, Ordering.NATIVE)
		(cursor as CalcState).current2 = Arithmetic2.parse("",
			dimension)
	}

	/**
	 * Removes the most recent piece of input. The case is chosen in this order: result on display,
	 * editable text, partial exponent, complete exponent, plain characters.
	 */
	open fun backspace() {

		if (isShowingResult()) {

			// Deletes the result itself when it sits unlocked on the top of the stack. The fresh
			// entry that follows replaces it on display.
			if (!(cursor as CalcState).isLocked &&
				(cursor as CalcState).hasValueOnTop()) {
				(cursor as CalcState).pop()
			}

			resetEntry()
			render()
			// Returns early, so the run update and the layout refresh at the end are skipped for
			// this case.
			return
		}

		if ((cursor as CalcState).isEditable() &&
			AppContext.startsWithLetter(
				(cursor as CalcState).currentText.toString())) {

			// Text that begins with a letter is cleared as a whole and never by one character, and
			// editing mode ends for the text and for the number.
			val currentText = (cursor as CalcState).currentText!!

			/* clear the entire text */
			currentText.setLength(0)
			(cursor as CalcState).currentResult!!.setEditable(false)
			(cursor as CalcState).setEditable(false)
		}
		else if ((cursor as CalcState).isEditable() &&
			(cursor as CalcState).currentText!!.length == 0) {

			(cursor as CalcState).setEditable(false)
			(cursor as CalcState).currentResult!!.setEditable(false)
		}
		else if ((cursor as CalcState).phase2 == EntryPhase.PARTIAL &&
			(cursor as CalcState).displayText.toString() == "") {

			// Backing out of a partial exponent rebuilds the number from the pending default
			// piece. Each shape of the expanded value is handled separately.
			val formatter = Formatter(this)
			val value = formatter.expand((cursor as CalcState).defaultPiece!!)

			if (Arithmetic2.isZeroNode(value)) {

				(cursor as CalcState).displayText.setLength(0)
				(cursor as CalcState).setPhase(EntryPhase.COMPLETE)
			}
			else if (Arithmetic2.isWrappedNumber(value)) {

				(cursor as CalcState).current2 = Arithmetic2.unwrapNumber(value).copy(false)
				(cursor as CalcState).setPhase(EntryPhase.DIGITS)
			}
			else {

				// take the number back out of the compound
				Assert.check(Arithmetic2.isFormulaChain(value))

				// This branch expects the compound to be a constant, a MINUS and a wrapped number.
				// The number is taken out of its second child, and each step is asserted.
				val dtNode = (value as Compound?)!!

				Assert.check(dtNode.childCount == 2)

				Assert.check(Arithmetic2.isConstantNode(
					dtNode.child(0)))

				Assert.check(
					dtNode.operatorAt(0) == Constants.MINUS)

				val part = dtNode.child(1)

				Assert.check(Arithmetic2.isWrappedNumber(part))

				val opNode = part.child(0).copy(false)

				Assert.check(
					Arithmetic2.isNumberNode(opNode))

				(opNode as EditableNumber).normalize()
				(cursor as CalcState).current2 = opNode
				(cursor as CalcState).setPhase(EntryPhase.DIGITS)
			}

			// When text is still left after the rebuild, editing mode is turned back on.
			val currentText = (cursor as CalcState).currentText!!
			if (currentText.length > 0) {
				(cursor as CalcState).setEditable(true)
			}
		}
		else if ((cursor as CalcState).phase2 == EntryPhase.COMPLETE &&
			(cursor as CalcState).displayText.toString() == "") {

			// Leaving a complete exponent turns the value back into a plain EditableNumber in
			// DIGITS phase. A zero node keeps its digits, and any other node starts from a fixed
			// text.
			val pieceValue = (cursor as CalcState).current2

			var string = ""

			if (Arithmetic2.isZeroNode(pieceValue)) {

				string = Arithmetic2.effectiveNumber(
					pieceValue).buffer!!.digits.toString()
			}

			val opNode = EditableNumber(
				string,
				Dimension.NONE)

			(cursor as CalcState).setPhase(EntryPhase.DIGITS)
			(cursor as CalcState).current2 = opNode
		}
		else {

			// Deletes from the editable text while editing, otherwise from the display text.
			val displayText =
				(if ((cursor as CalcState).isEditable()) (cursor as CalcState).currentText
				else (cursor as CalcState).displayText)!!

			val oldLength = displayText.length

			if (oldLength > 0) {

				// One of three fixed suffixes is removed as a whole when the text ends with it.
				// Otherwise only the last character is removed.
				if (!(removeSuffix(displayText, "") ||
							removeSuffix(displayText, "") ||
							removeSuffix(displayText, ""))) {

					displayText.delete(oldLength - 1, oldLength)
				}
			}

			// a lone sign is dropped as well
			if (displayText.length == 1 &&
				displayText[0] == '-') {

				displayText.setLength(0)
			}

			// In display text an empty run gets its fixed text back. A decimal position at or past
			// the new end is cleared, for example position 3 after the text shrinks to length 2.
			if (!(cursor as CalcState).isEditable()) {

				if (displayText.length == 0) {
					displayText.append("")
				}

				val bufferValue = (cursor as CalcState).currentResult!!.buffer!!

				if (bufferValue.hasDecimalPoint() &&
					bufferValue.decimalPosition >= displayText.length) {

					bufferValue.clearDecimalPosition()
				}
			}
		}

		// update the current run
		(cursor as CalcState).updateRun()

		// update the display fields only
		render()

		layout?.refresh()
	}

	/**
	 * Sets the kind (x) and the ordering (y), leaving either unchanged when it is null. Any
	 * CalcException becomes the error code, and the stack-changed notification is sent either way.
	 */
	open fun applyFormat(
		x: EntryKind?,
		y: Ordering?) {

		try {

			// When an error is showing there is no valid entry to move onto the stack, so the
			// flush is skipped, and so is the later render.
			if (!cursor!!.hasError()) {

				flushEntry()
			}

			if (y != null) {
				cursor!!.setOrdering(y)
			}

			if (x != null) {
				cursor!!.setKind(x)
			}

			// The angle unit is reset from the policy after the kind is set.
			applyPolicyAngleUnit()

			(cursor as CalcState).setEditable(false)

			if (!cursor!!.hasError()) {

				renderWith(x ?: policy)
			}
		}
		catch (ex: CalcException) {

			setErrorCode(ex.payload)
		}

		layout?.notifyChanged(Callback.STACK_CHANGED)
	}

	/**
	 * True only for a number node that has the value zero, or that is not negative and whose
	 * digits equal one of two fixed texts. A non-number node is false, and so is a negative number
	 * that is not zero.
	 */
	fun isIncompleteNumber(
		pieceValue: Node): Boolean {

		if (!Arithmetic2.isNumberNode(pieceValue)) {
			return false
		}
		else if (Arithmetic2.hasNumericValue(pieceValue,
				BigDecimal.ZERO)) {

			return true
		}

		// The non-zero number path assumes a digit buffer and throws without one.
		val bufferValue = (pieceValue as EditableNumber).buffer!!

		if (bufferValue.isNegative()) {

			return false
		}

		val sb = StringBuilder(bufferValue.digits)

		val string = sb.toString()

		return string == "" ||
			string == ""
	}

	open fun showMenu() {

		layout?.showMenu()
	}

	/**
	 * Classifies the edited value, or the pending default piece when nothing is being edited. It
	 * falls back to PLAIN when both are null.
	 */
	open fun currentEntryKind(): EntryKind {

		val opValue =
			if ((cursor as CalcState).current2 != null) (cursor as CalcState).current2
			else (cursor as CalcState).defaultPiece

		if (opValue != null) {

			return classifyNode(opValue)
		}

		return EntryKind.PLAIN
	}

	// starts a fresh number when a result is showing
	open fun startNewEntry(set: Boolean) {

		// The set flag only chooses the starting text of the new number. Nothing happens while a
		// value is being edited.
		if (isShowingResult()) {

			val text = if (set) "" else ""
			val newText = EditableNumber(
				text, dimension)

			(cursor as CalcState).current2 = newText
		}
	}

	/**
	 * Example: builder "abc" with suffix "bc" gives start 1, and the match leaves "a" with result
	 * true. A suffix longer than the text returns false, and the builder must be non-null.
	 */
	fun removeSuffix(builder: StringBuilder?, suffix: String): Boolean {

		val length = builder!!.length
		val suffixLength = suffix.length

		if (length >= suffix.length) {

			val start = length - suffixLength

			if (builder.substring(start) == suffix) {

				builder.delete(start, length)
				return true
			}
		}

		return false
	}

	open fun showHelp() {

		layout?.showHelp()
	}

	/**
	 * EXPRESSION and ZERO entries use RADIANS, and any other kind, such as PLAIN or MARKED, uses
	 * DEGREES. formatEntry compares an entry's unit with this one to decide whether to evaluate it
	 * again.
	 */
	open fun angleUnitFor(
		em: EntryKind
	): AngleUnit {

		if (em != EntryKind.EXPRESSION && em != EntryKind.ZERO) {
			return AngleUnit.DEGREES
		}

		return AngleUnit.RADIANS
	}

	/**
	 * A null kind falls back to the policy. The session's angle unit is then set to what
	 * defaultAngleUnit returns for it.
	 */
	open fun applyAngleUnit(
		pb1: EntryKind?) {

		val by1 = defaultAngleUnit(
			pb1 ?: policy)

		getSession2()!!.setAngleUnit(by1)
	}

	fun applyPolicyAngleUnit() {

		applyAngleUnit(policy)
	}

	/**
	 * In this class the answer is RADIANS for every kind, including null. Subclasses may override
	 * it.
	 */
	open fun defaultAngleUnit(
		em: EntryKind?
	): AngleUnit {

		return AngleUnit.RADIANS
	}

	open fun refreshValue() {

		layout?.refreshValue()
	}

	/**
	 * Does nothing if an exponent has already started or the edited value is zero. After
	 * startNewEntry(true), editable text that does not begin with a letter stays as it is.
	 */
	open fun beginExponent() {

		if (hasExponent() ||
			isCurrentZero()) {

			return
		}

		startNewEntry(true)

		if ((cursor as CalcState).isEditable() &&
			!AppContext.startsWithLetter(
				(cursor as CalcState).currentText.toString())) {

			return
		}

		(cursor as CalcState).setEditable(true)
		// Editing mode turns on for both the state and the number, and the number's digit buffer
		// is emptied so the exponent starts from nothing.
		val currentResult = (cursor as CalcState).currentResult!!
		currentResult.setEditable(true)

		// clear buffer
		currentResult.buffer!!.digits!!.setLength(0)

		val runValue = (cursor as CalcState).displayText
		if (runValue.length == 0) {
			runValue.append("")
		}

		// update the current run
		(cursor as CalcState).updateRun()

		// update the display fields only
		render()

		layout?.refresh()
	}

	/**
	 * Values with a dimension, and results other than a lone special value, are negated on the
	 * stack by the engine. Anything else changes sign while it is being typed.
	 */
	open fun changeSign() {

		val inResult = isShowingResult() && !isTopValueSpecial()

		if (dimension != Dimension.NONE ||
			inResult) {

			// negate the value on the stack
			flushEntry()
			// flushEntry leaves a value on top, so the top entry's result can be taken here. Its
			// evaluated form is what gets negated.
			val pieceValue = (cursor as CalcState).topValue!!.result!!

			val evaluatedValue = evaluate(pieceValue)
			val engine = getSession2()!!
			val value = engine.negate(evaluatedValue)

			(cursor as CalcState).replaceValue(value,
				engine.angleUnit(),
				engine.flags)
			// The negated value replaces the top with the engine's current unit and flags, and the
			// entry state ends.
			resetEntryState(false)
			return
		}

		startNewEntry(false)

		val displayText = (cursor as CalcState).currentText

		if ((cursor as CalcState).isEditable() &&
			!AppContext.startsWithLetter(
				displayText.toString())) {

			val viewSettings = LayoutPanelFactory.createPanel(settings!!.getInputMode()!!,
				settings!!.getIdent(), false)!!

			// The sign is toggled in the text only when the input panel accepts typed text. The
			// run is updated and rendered either way.
			if (viewSettings.allowsTextEntry()) {

				val signHelper = cache!!
				val currentDimension = dimension
				signHelper.toggleSign(currentDimension,
					displayText!!)
			}

			// update the current run
			(cursor as CalcState).updateRun()

			// update the display fields only
			render()

			layout?.refresh()
		}
		else {

			// The sign is toggled on the number itself, on the number inside a wrapper, or on the
			// node's effective number, in that order of checks.
			val pieceValue = currentValue()

			if (Arithmetic2.isNumberNode(pieceValue)) {
				(pieceValue as EditableNumber?)!!.toggleSign(true)
			}
			else if (Arithmetic2.isWrappedNumber(pieceValue)) {
				Arithmetic2.unwrapNumber(pieceValue).toggleSign(true)
			}
			else {
				Arithmetic2.effectiveNumber(pieceValue).toggleSign(true)
			}

			// update the current run
			(cursor as CalcState).updateRun()

			// update the display fields only
			render()

			// This branch refreshes only the value view, while the text branch above redraws the
			// layout.
			layout?.refreshValue()
		}
	}

	/**
	 * Does nothing if the buffer already has a point, the entry is editable text, or an exponent
	 * has started. The !! on the current result and buffer needs an edited number, which
	 * startNewEntry supplies.
	 */
	fun insertDecimalPoint() {

		startNewEntry(false)

		val currentResult = (cursor as CalcState).currentResult!!
		val bufferValue = currentResult.buffer!!

		if (bufferValue.hasDecimalPoint()) {
			return
		}

		if ((cursor as CalcState).isEditable()) {
			return
		}

		if (hasExponent()) {
			return
		}

		val displayText = (cursor as CalcState).displayText

		// A point already in the display text is not added twice, but the position is still
		// recorded.
		if (!(cursor as CalcState).hasDecimalPoint()) {
			displayText.append('.')
		}

		// the decimal position is the current length of the run
		bufferValue.decimalPosition = displayText.length
		// Example: display "12" becomes "12." and decimalPosition becomes 3. Backspace uses that
		// position to drop the point again.
		layout?.refresh()

		// update the current run
		(cursor as CalcState).updateRun()

		// update the display fields only
		render()
	}

	/**
	 * While a value is being typed, it is stored as the pending operand together with the policy
	 * and the track, replacing a pending value when a value is on top. After an unlocked result,
	 * closeResultEntry joins it to the parenthesis or drops it.
	 */
	open fun openParen() {

		if (!isShowingResult()) {

			if ((cursor as CalcState).size > 0 &&
				(cursor as CalcState).hasValueOnTop()) {

				(cursor as CalcState).replacePending((cursor as CalcState).defaultPiece,
					policy, track)
			}
			else {

				(cursor as CalcState).setPending((cursor as CalcState).defaultPiece,
					policy, track)
			}
		}

		if (!(cursor as CalcState).isLocked &&
			(cursor as CalcState).hasValueOnTop()) {

			closeResultEntry()
			resetOperation()
		}

		val state = cursor as CalcState
		val openParen = Constants.OPEN_PAREN
		// The parenthesis is pushed before resetEntry so the new entry starts inside it. The
		// operator is then noted.
		state.pushOperator(openParen)

		resetEntry()

		(cursor as CalcState).noteOperator(openParen)

		finishOperation()
	}

	/**
	 * Unlike insertDecimalPoint, this only appends the point and records no decimal position. It
	 * returns false when a point exists, the entry is closed, or the value is zero.
	 */
	open fun appendDecimalPoint(): Boolean {

		var appended = false

		startNewEntry(false)

		if ((cursor as CalcState).hasDecimalPoint()) {
			return false
		}

		if (!isEntryClosed() && !isCurrentZero()) {

			layout?.refresh()

			(cursor as CalcState).displayText.append('.')

			(cursor as CalcState).updateRun()

			render()

			appended = true
		}

		return appended
	}

	/**
	 * Kotlin's infix or does not short-circuit, so every one of the count calls runs even after a
	 * refusal. The result is true if any zero was taken, and a count of 0 gives false.
	 */
	fun enterZeros(
		count: Int): Boolean {

		var i = 0
		var entered = false

		while (i < count) {
			i++
			entered = entered or enterDigit('0')
		}

		return entered
	}

	/**
	 * The key code is turned into text, and in DIGITS phase that text replaces the number's
	 * digits, unless the kind is MARKED. The run, render and notification steps run in every case,
	 * and the result is always true.
	 */
	open fun insertText(
		char: Int): Boolean {

		val text = AppContext.textForKey(char)

		startNewEntry(true)

		if ((cursor as CalcState).phase2 == EntryPhase.DIGITS &&
			cursor!!.kind != EntryKind.MARKED) {

			(cursor as CalcState).setEditable(true)
			val currentResult = (cursor as CalcState).currentResult!!
			currentResult.setEditable(true)

			// clear buffer
			val runValue =
				currentResult.buffer!!.digits

			runValue!!.setLength(0)
			runValue.append(text)

			val opValue = (cursor as CalcState).currentResult

			Assert.check(Arithmetic2.isNumberNode(
				opValue))

			// An empty digit buffer after the replace gets a fixed text, so the number is never
			// left with no digits.
			if (Arithmetic2.bufferOf(
					opValue)!!.digits.length == 0
			) {
				Arithmetic2.bufferOf(
					opValue)!!.digits.append("")
			}

			layout?.refresh()
		}

		(cursor as CalcState).updateRun()

		// update the display fields only
		render()

		layout?.notifyChanged(Callback.STACK_CHANGED)

		return true
	}

	/**
	 * Recalling a previous value is allowed only in DIGITS phase. During an exponent it is
	 * ignored.
	 */
	override fun recallPrevious() {

		if ((cursor as CalcState).phase2 != EntryPhase.DIGITS) {
			return
		}
		super.recallPrevious()
	}

	/**
	 * The register is loaded before it is read, and an empty register recalls zero. A copy is
	 * pushed, so editing the stack leaves the register as it was.
	 */
	open fun memoryRecall() {

		flushEntry()

		loadRegister()
		val registerValue = cursor!!.registerValue()
		val value =
			if (registerValue == null) Arithmetic2.makeNumber(
				BigDecimal.ZERO)
			else registerValue.copy(false)

		pushValue(value,
			null,
			classifyNode(value),
			null, false,
			false)
	}

	/**
	 * While a result shows, this toggles the MARKED kind. During editable text it does nothing,
	 * and otherwise it appends a marker to the display text.
	 */
	open fun insertMarker() {

		if (isShowingResult()) {
			toggleMarkedKind()
		}
		else {

			if ((cursor as CalcState).isEditable()) {
				return
			}

			startNewEntry(false)
			appendMarker()

			(cursor as CalcState).setEditable(false)

			cursor!!.setHolding(false)
		}
	}

	/**
	 * isExec picks the mode: true targets ZERO and the exponent form, false targets EXPRESSION and
	 * the mantissa form.
	 */
	fun cycleEntryPhase(isExec: Boolean) {

		if (isExec &&
			!canCyclePhase()) {
			return
		}

		run {
			// A non-zero, unlocked result on top toggles its display kind. A zero result falls
			// through to the editing steps below.
			if (isShowingResult() &&
				!(cursor as CalcState).isLocked &&
				(cursor as CalcState).hasValueOnTop()) {

				val topValue = (cursor as CalcState).peek()!!

				if (!Arithmetic2.hasNumericValue(topValue.result, BigDecimal.ZERO)) {

					// toggle the display kind of the result
					flushEntry()

					cursor!!.setHolding(false)

					val currentKind = currentEntryKind()
					val target = if (isExec) EntryKind.ZERO else EntryKind.EXPRESSION
					// Example: with isExec false, EXPRESSION becomes PLAIN and PLAIN becomes
					// EXPRESSION.
					val kind = if (currentKind == target) EntryKind.PLAIN else target

					val pieceValue = firstValue()

					if (Arithmetic2.isNumberNode(pieceValue)) {

						// The number is pushed again under the angle unit of the new kind.
						// Afterwards the policy's unit is put back.
						applyAngleUnit(kind)

						val engine = getSession2()!!
						val number = pieceValue as EditableNumber
						val decimal = number.currentValue()!!

						pushValue(engine.numberNode(decimal, number.buffer?.numberType, false),
							null, kind, track, true, false)

						cursor!!.setKind(kind)
						applyPolicyAngleUnit()
						// Leaving run skips the editing steps, but the layout refresh after run
						// still happens.
						return@run
					}

					cursor!!.setKind(kind)
					render()
					return@run
				}
			}

			startNewEntry(false)

			val pieceValue = currentValue()

			(cursor as CalcState).setEditable(false)

			if ((cursor as CalcState).phase2 ==
				EntryPhase.DIGITS) {

				Assert.check(
					Arithmetic2.isNumberNode(pieceValue))

				val value2 = (pieceValue as EditableNumber?)!!

				// An ordinal buffer always ends in COMPLETE phase. A non-ordinal one gets an
				// exponent form only when isExec is true, otherwise a mantissa form in PARTIAL
				// phase.
				val ordinal =
					value2.buffer!!.ordinalValue(true)

				val op =
					if (!ordinal && isExec) {
						val node = Arithmetic2.withExponent(value2,
							Arithmetic2.emptyValue(),
							Arithmetic2.emptyValue())
						(cursor as CalcState).setPhase(EntryPhase.COMPLETE)
						node
					}
					else {
						val node = Arithmetic2.withMantissa(value2,
							Arithmetic2.emptyValue())
						(cursor as CalcState).setPhase(if (ordinal) EntryPhase.COMPLETE else EntryPhase.PARTIAL)
						node
					}

				(cursor as CalcState).current2 = op
			}
			else if ((cursor as CalcState).phase2 ==
				EntryPhase.COMPLETE) {

				// A COMPLETE phase entry must be a wrapped number or zero. It only steps back to
				// PARTIAL and its value is kept.
				Assert.check(Arithmetic2.isWrappedNumber(pieceValue) ||
					Arithmetic2.isZeroNode(pieceValue))

				(cursor as CalcState).setPhase(EntryPhase.PARTIAL)
			}

			val displayText = (cursor as CalcState).displayText
			if (displayText.length == 0) {
				displayText.append("")
			}

			(cursor as CalcState).updateRun()

			render()
		}

		layout?.refresh()
	}

	/**
	 * Returns false with nothing changed when the display text already contains the marker text.
	 * The result is unused by insertMarker.
	 */
	private fun appendMarker(): Boolean {

		val displayText = (cursor as CalcState).displayText

		var string = ""

		if (displayText.indexOf("") != -1) {
			return false
		}

		val length = displayText.length

		// A '0' is added first when the text is empty or ends in a non-digit, for example "12."
		// becomes "12.0", so the marker follows a digit.
		if (length == 0 ||

			!Character.isDigit(displayText[
					length - 1])) {

			displayText.append('0')
		}

		if (displayText.indexOf("") == -1) {

			string = ""

			if (displayText.indexOf("") != -1) {
				string = ""
			}
		}

		displayText.append(string)

		// update the current run
		(cursor as CalcState).updateRun()

		// update the display fields only
		render()

		return true
	}

	/**
	 * The current mode must be read before cycleMode changes it. The value is then converted from
	 * the old base to the new one.
	 */
	private fun convertToCurrentBase(opValue: Node): Node {

		val initialMode = mode
		cycleMode()
		val finalMode = mode

		return getSession2()!!.convertBase(opValue,
			initialMode,
			finalMode)
	}

	/**
	 * Moves the edited value onto the stack before the session result is taken from it.
	 */
	open fun memoryStore() {

		flushEntry()

		super.recallResult()
	}

	/**
	 * The kind becomes MARKED unless the policy is already MARKED, in which case it becomes PLAIN.
	 * The value is flushed and editing ends first.
	 */
	open fun toggleMarkedKind() {

		flushEntry()

		(cursor as CalcState).setEditable(false)

		cursor!!.setHolding(false)

		val kind = if (policy == EntryKind.MARKED) EntryKind.PLAIN else EntryKind.MARKED
		cursor!!.setKind(kind)

		render()
	}

	/**
	 * A close parenthesis with no open one on the stack is ignored.
	 */
	open fun closeParen() {

		if ((cursor as CalcState).countMode(Constants.OPEN_PAREN) > 0) {

			flushEntry()

			val state = cursor as CalcState
			val rightParens = Constants.CLOSE_PAREN

			state.pushOperator(rightParens)
			// With the close parenthesis as limit, reduceStack folds the group and removes both
			// parentheses, then stops.
			reduceStack(rightParens,
				false)

			(cursor as CalcState).noteOperator(rightParens)

			finishOperation()
		}
	}

	/**
	 * Flushes the edited value and ends the entry state before BaseEditor's commitMove runs.
	 */
	open fun memorySubtract() {

		flushEntry()

		resetEntryState(false)

		super.commitMove()
	}

	/**
	 * When the layout's picker is open, the key only closes it.
	 */
	open fun cycleBase() {
		val pui = layout
		if (pui != null) {
			if (pui.isPickerOpen()) {
				pui.closePicker()
				return
			}
		}

		flushEntry()

		// Pops the top value (flushEntry guarantees one), converts it to the next base, and pushes
		// the converted value.
		val value = (cursor as CalcState).pop()!!.result!!

		val opValue = convertToCurrentBase(value)

		val engine = getSession2()
		val state = cursor as CalcState

		state.pushValue(opValue,
			engine!!.angleUnit(),
			engine.flags)

		finishOperation()

		commitEntry(true)
	}

	/**
	 * The edited value is flushed before BaseEditor stores it under the digit.
	 */
	open fun storeRegister(
		digit: Int) {

		flushEntry()

		super.applyIndex(digit)
	}

	/**
	 * Flushes, then starts BaseEditor's store through goForward.
	 */
	open fun beginStore() {

		flushEntry()

		super.goForward()
	}

	/**
	 * Flushes and ends the entry state before BaseEditor's commitMoveReverse runs.
	 */
	open fun memoryAdd() {

		flushEntry()

		resetEntryState(false)

		super.commitMoveReverse()
	}

	// folds "value operator value" at the top of the stack while the operator binds at least as tightly as the limit
	fun reduceStack(limit: Constants?, isExec: Boolean) {

		val engine = getSession2()

		while (true) {

			// Index 0 of getEntry is the top. Two entries or fewer cannot hold a triple, so the
			// loop ends.
			if ((cursor as CalcState).size <= 2) {
				break
			}

			val first = (cursor as CalcState).getEntry(0)
			val offset: Int

			if (!first.hasObject) {

				val openParen = Constants.OPEN_PAREN
				// An open parenthesis on top bounds the fold: the loop never folds across it.
				if (first.kind == openParen) {
					break
				}

				val closeParen = Constants.CLOSE_PAREN
				// The close parenthesis is taken off and pushed back, so entry 2 is read with it
				// still on top.
				if (first.kind == closeParen) {

					(cursor as CalcState).dropEntry()
					(cursor as CalcState).pushOperator(closeParen)

					val third = (cursor as CalcState).getEntry(2)

					// The stack ")", v, "(" collapses to v alone. The loop stops when the limit
					// was the close parenthesis, and otherwise keeps folding.
					if (!third.hasObject && third.kind == openParen) {

						// drop the parentheses around a single value
						Assert.check((cursor as CalcState).getEntry(1).hasObject)

						(cursor as CalcState).dropEntry()
						val value = (cursor as CalcState).pop()
						(cursor as CalcState).dropEntry()
						(cursor as CalcState).push(value)

						if (limit == closeParen) {
							break
						}
						continue
					}
				}

				// With a non-value entry on top, the triple starts one entry lower. That entry is
				// saved and restored around the fold.
				offset = 1
			}
			else {
				offset = 0
			}

			if ((cursor as CalcState).size < offset + 3) {
				break
			}

			val left = (cursor as CalcState).getEntry(offset)
			val operator = (cursor as CalcState).getEntry(offset + 1)
			val right = (cursor as CalcState).getEntry(offset + 2)

			if (!left.hasObject || operator.hasObject || !right.hasObject) {
				break
			}

			// When exactly one triple remains and a repeat is pending, the operator and the
			// evaluated top value are saved for repeatLastOperation. Example: 5, +, 2 saves + and
			// 2, so a later = on 7 gives 7 + 2.
			if (offset == 0 &&
				(cursor as CalcState).size == 3 &&
				cursor!!.isRepeatPending()) {

				if (limit!!.precedence() <= operator.kind.precedence()) {

					// remember the operation for repeating it
					cursor!!.setLastOperation(operator.kind)
					val session = cursor
					val leftValue = left.objectValue!!.result!!
					session!!.setLastOperand(evaluate(leftValue))
				}
			}

			val precedence = operator.kind.precedence()
			// Stops at the first operator that binds less tightly than the limit, so a tighter
			// operator waiting lower down stays.
			if (precedence < limit!!.precedence()) {
				break
			}

			val lastPair = (cursor as CalcState).size == 3 && isExec

			val leftValue = evaluate(left.objectValue!!.result!!)
			val rightValue = evaluate(right.objectValue!!.result!!)

			// The deeper value, which was entered first, goes in as the first operand. Example: 2,
			// MINUS, 3 with 3 on top reaches the engine as (2, 3). Only the first result is kept.
			val result = engine!!.evaluateBinary(operator.kind, null, rightValue, leftValue, lastPair)[0]

			// Removes left, operator and right, in that order, then pushes the result. The top
			// entry saved at offset 1 goes back on top afterwards.
			val saved = if (offset == 1) (cursor as CalcState).popEntry() else null

			(cursor as CalcState).pop()
			(cursor as CalcState).dropEntry()
			(cursor as CalcState).pop()

			(cursor as CalcState).pushValue(result, engine.angleUnit(), engine.flags)

			if (offset == 1) {
				(cursor as CalcState).pushEntry(saved)
			}
		}

		// Every close parenthesis pushed before a call must be gone by the end of it.
		Assert.check((cursor as CalcState).countMode(Constants.CLOSE_PAREN) == 0)
	}

	/**
	 * EQUALS and EXECUTE both call computeResult, with false and true. An unlisted key fails an
	 * assertion.
	 */
	fun handleControlKey(p1: Constants) {

		when (p1) {

			Constants.SETTINGS -> openSettings()
			Constants.CLEAR -> clear()

			Constants.DISMISS -> {
				layout?.dismissPopup()
				cursor!!.setHolding(false)
			}

			Constants.COPY -> copyFirstPage()
			Constants.STACK -> showStack()
			Constants.DECIMAL_COMMA -> toggleDecimalComma()
			Constants.HELP -> showHelp()
			Constants.MENU -> showMenu()
			Constants.REFRESH -> refreshValue()
			Constants.REDRAW -> refresh()
			Constants.EQUALS -> computeResult(false)
			Constants.FINISH -> finishInput(false)
			Constants.HISTORY -> toggleHistory()
			Constants.PASTE -> paste()
			Constants.EXECUTE -> computeResult(true)

			Constants.BACKSPACE, Constants.DELETE -> backspace()

			Constants.UNITS -> cycleUnits()
			Constants.NEXT_BASE -> cycleMode()

			Constants.BASE_HEX -> selectMode(State.HEX)
			Constants.BASE_OCTAL -> selectMode(State.OCTAL)
			Constants.BASE_BINARY -> selectMode(State.BINARY)

			Constants.UNDO -> undo()

			Constants.FORMAT_NATIVE -> applyFormat(null,
				Ordering.NATIVE)
			Constants.FORMAT_FIXED -> applyFormat(null,
				Ordering.FIXED)
			Constants.FORMAT_SCIENTIFIC -> applyFormat(null,
				Ordering.SCIENTIFIC)
			Constants.FORMAT_ENGINEERING -> applyFormat(null,
				Ordering.ENGINEERING)
			Constants.FORMAT_GENERAL -> applyFormat(null,
				Ordering.GENERAL)

			Constants.REDO -> redo()

			Constants.END -> cursor!!.setHolding(false)

			else -> {
				Assert.fail("" +
						p1)
			}
		}
	}

	/**
	 * Shows the stack result when nothing is being typed, and the edited value otherwise.
	 */
	open fun displayedValue(): Node? {
		if (isShowingResult()) {
			return (cursor as CalcState).resultValue()
		}
		else {
			return (cursor as CalcState).current2
		}
	}

	fun pushValue(value: Node, dimension: Dimension?, policy: EntryKind?, track: Ordering?, isExec: Boolean,
		stripExponent: Boolean) = pushResult(value, dimension, policy, track, isExec, stripExponent)

	/**
	 * An error node only sets ERROR_VALUE. Otherwise the value is checked, evaluated, formatted
	 * and pushed. Any CalcException becomes the error code, and in every case editing ends, the
	 * phase returns to DIGITS and the layout is notified.
	 */
	override fun pushResult(
		opValue: Node,
		dimension: Dimension?,
		policy: EntryKind?,
		track: Ordering?,
		isExec: Boolean,
		stripExponent: Boolean) {

		if (Arithmetic2.isErrorNode(
				opValue)) {

			setErrorCode(ErrorCode.ERROR_VALUE)
		}
		else {

			try {

				val engine = getSession2()!!
				engine.validate(opValue)

				// A null policy falls back to the session's kind, and a null track to this
				// editor's track.
				val pol = policy ?: cursor!!.kind

				val trk = track
					?: this.track

				val kj1 = CalcState2Value()

				evaluate(opValue)

				if (!Arithmetic2.hasResult(
						opValue)) {

					// A value that evaluation left without a result is refused before anything is
					// pushed.
					throw CalcException(
						ErrorCode.NOT_EVALUATED)
				}

				val value2 = opValue.result

				// The evaluated result is stored when there is one, and the node itself otherwise.
				kj1.result = (
					if (value2 != null)
						opValue.result
					else
						opValue)

				kj1.mode =
					engine.angleUnit()
				kj1.unit = (
					engine.flags)

				formatEntry(kj1,
					null,
					pol,
					trk,
					false)

				setErrorCode(ErrorCode.NONE)
				// An unlocked value on top is replaced rather than stacked, so the new value takes
				// the old one's place.
				if (!(cursor as CalcState).isLocked &&
					(cursor as CalcState).hasValueOnTop()) {

					(cursor as CalcState).replaceTop(kj1)
				}
				else {

					(cursor as CalcState).push(kj1)
				}

				(cursor as CalcState).current2 = null
			}
			catch (ex: CalcException) {

				setErrorCode(ex.payload)
			}
		}

		(cursor as CalcState).setEditable(false)
		cursor!!.setHolding(false)

		cursor!!.clearSelection()

		(cursor as CalcState).setPhase(
			EntryPhase.DIGITS)

		layout?.notifyChanged(Callback.STACK_CHANGED)
	}

	/**
	 * Called before each operation. Afterwards the top of the stack is a value, editing is off and
	 * the phase is DIGITS, and the three asserts at the end check exactly this.
	 */
	open fun flushEntry() {

		// When an operator is on top, a copy of topValue is pushed so the stack ends in a value
		// again.
		if (!(cursor as CalcState).hasValueOnTop()) {

			val topValue = (cursor as CalcState).topValue!!
			val copy = CalcState2Value(topValue)
			(cursor as CalcState).push(copy)
		}

		// The edited value is evaluated first and written into the top entry, with the engine's
		// unit and flags. current2 is then cleared, which makes isShowingResult true.
		if (!isShowingResult()) {

			// move the edited value onto the stack
			val value = evaluate((cursor as CalcState).current2!!)

			val entry = (cursor as CalcState).pop()!!
			entry.result = value

			val engine = getSession2()!!
			entry.mode = engine.angleUnit()
			entry.unit = engine.flags

			(cursor as CalcState).push(entry)
			(cursor as CalcState).current2 = null
			(cursor as CalcState).setEditable(false)
			(cursor as CalcState).setPhase(EntryPhase.DIGITS)
		}

		Assert.check((cursor as CalcState).hasValueOnTop())
		Assert.check(!(cursor as CalcState).isEditable())
		Assert.check((cursor as CalcState).phase2 == EntryPhase.DIGITS)
	}

	/**
	 * kind must be non-null, since angleUnitFor needs it. Errors from the new evaluation or from
	 * the check set the error code and leave the entry's text as it was.
	 */
	fun formatEntry(
		entry: CalcState2Value,
		overrideDimension: Dimension?,
		kind: EntryKind?,
		ordering: Ordering?,
		validate: Boolean) {

		var value = entry.result

		val unit = angleUnitFor(kind!!)

		// An entry evaluated under another angle unit is evaluated again, on a copy, with an
		// engine switched to this kind's unit and settings.
		if (entry.mode != unit) {

			// re-evaluate the value with the angle unit of this kind
			entry.result!!.invalidate(true)

			val engine = getSession2()!!.withAngleUnit(unit, settingsFor(kind))

			val copy = entry.result!!.copy(false)

			val context = evalContext()
			val evaluator = Evaluator(engine, copy, context)
			evaluator.run()

			// The attributes of the copy are written back into the stored result, even when the
			// evaluation reported an error.
			Arithmetic2.copyAttributes(copy, entry.result!!)

			if (evaluator.error() != ErrorCode.NONE) {

				setErrorCode(evaluator.error())
				return
			}

			value = Arithmetic2.unwrap(evaluator.output())
		}

		try {

			if (validate) {
				getSession2()!!.validate(value!!)
			}

			// Only PLAIN values use the ordering passed in. Every other kind is shown in NATIVE
			// ordering.
			val finalOrdering = if (classifyNode(value) != EntryKind.PLAIN) Ordering.NATIVE else ordering

			entry.rounding = kind
			entry.notation = track
			entry.mode = getSession2()!!.angleUnit()
			entry.unit = getSession2()!!.flags

			if (value != null) {

				// The formatter uses the active editor's session and base, with this editor's
				// dimension and phase. overrideDimension replaces the dimension when it is given.
				val editor = BaseEditor.activeEditor()!!
				val engine = editor.session2!!
				val currentDimension = dimension
				val phase = (cursor as CalcState).phase2
				val base = editor.mode

				val formatter = Formatter(engine, currentDimension, kind, finalOrdering, phase, base)

				if (overrideDimension != null) {
					formatter.setDimension(overrideDimension)
				}

				formatter.setCompact(true)
				entry.setFormatted(formatter.format(value))
				return
			}

			// A null value clears the formatted text.
			entry.setFormatted(null)
		}
		catch (ex: CalcException) {

			setErrorCode(ex.payload)
		}
	}

	/**
	 * flushEntry must run first, so the pop takes the finished value. The base is selected before
	 * the converted value is pushed under the engine's settings.
	 */
	override fun changeMode(from: State, to: State) {

		try {

			flushEntry()

			val value = (cursor as CalcState).pop()!!.result!!

			val converted = convertBase(value, from, to)

			selectMode(to)

			val engine = getSession2()
			val state = cursor as CalcState

			state.pushValue(converted,
				engine!!.angleUnit(),
				engine.flags)

			finishOperation()

			commitEntry(true)
		}
		catch (ex: CalcException) {

			setErrorCode(ex.payload)
		}

		layout?.notifyChanged(Callback.STACK_CHANGED)
	}

	/**
	 * Only the ordinals 242 to 245 map to dimensions. Any other fails an assertion and falls back
	 * to NONE.
	 */
	open fun switchDimension(
		op: Constants) {

		val oldL = dimension

		val none = Dimension.NONE

		val d = when (op.ordinal) {
			242 -> Dimension.TIME
			243 -> Dimension.ANGLE
			244 -> none
			245 -> Dimension.CURRENCY
			else -> {
				Assert.fail(StringCipher.decode(""))
				none
			}
		}

		flushEntry()

		// For a real dimension, the first stack value (or zero) is first converted to the default
		// unit and set as the value.
		if (d != none) {

			val pieceValue = firstValue()

			val value =
				if (pieceValue != null) {
					getSession2()!!.convertUnit(
						pieceValue,
						Arithmetic2.defaultUnit())
				}
				else {
					Arithmetic2.makeNumber(
						BigDecimal.ZERO)
				}

			setValue(value, true, false)
		}

		// The kind is forced to PLAIN and the temporaries are reset, so the new dimension starts
		// with plain display.
		cursor!!.setDimension(d)
		updateModeIndicator()

		cursor!!.setHolding(false)
		(cursor as CalcState).setEditable(false)
		cursor!!.setKind(EntryKind.PLAIN)

		layout?.onDimensionChanged()

		resetTemporaries()
		render()

		if (!cursor!!.hasError()) {
			cursor!!.applyDimension(dimension)
		}

		// An error from the switch, or from applyDimension, brings back the old dimension, the
		// mode indicator and the temporaries.
		if (cursor!!.hasError()) {

			// go back to the previous dimension
			cursor!!.setDimension(oldL)
			updateModeIndicator()

			layout?.onDimensionReverted()
			resetTemporaries()
		}
	}

	/**
	 * Needs exactly one value on the stack. It runs the saved operation on that value and the
	 * saved operand, for example saved + and 2 on 7 gives 9.
	 */
	fun repeatLastOperation() {

		Assert.check((cursor as CalcState).size == 1)
		Assert.check((cursor as CalcState).hasValueOnTop())

		val value = (cursor as CalcState).pop()!!.result!!

		val evaluatedValue = evaluate(value)

		val engine = getSession2()!!
		val operation = cursor!!.lastOperation()!!
		val operand = cursor!!.lastOperand()!!

		val result = engine.evaluateBinary(operation, null, evaluatedValue, operand, false)[0]

		val state = cursor as CalcState
		val unit = getSession2()!!.angleUnit()
		val context = getSession2()!!.flags

		state.pushValue(result, unit, context)
	}

	/**
	 * A clean number that has a current value is returned as it is. Anything else is evaluated
	 * with a copy of the engine, so the session's engine does not change. A node error is thrown
	 * as a CalcException.
	 */
	fun evaluate(
		pieceValue: Node): Node {

		if (Arithmetic2.isNumberNode(pieceValue) &&
			!pieceValue.isDirty() &&
			(pieceValue as EditableNumber).currentValue() != null) {

			return pieceValue
		}

		val evaluator = Evaluator(evalContext())
		evaluator.setEngine(getSession2()!!.copy())
		evaluator.setInput(pieceValue)
		evaluator.evaluate()

		if (pieceValue.error() != ErrorCode.NONE) {
			throw CalcException(pieceValue.error())
		}

		return pieceValue.result!!
	}

	/**
	 * Walks stack.items in list order. It returns the first value, or zero when an open
	 * parenthesis comes first. Finding neither is treated as unreachable.
	 */
	open fun firstValue(): Node? {

		val entries = (cursor as CalcState).stack.items
		val size = entries.size

		for (i in 0 until size) {

			val entry = entries[i] as StackEntry

			if (entry.hasObject) {
				return entry.objectValue!!.result!!
			}

			if (!entry.hasObject && entry.kind == Constants.OPEN_PAREN) {
				return Arithmetic2.makeNumber(BigDecimal.ZERO)
			}
		}

		Assert.unreachable()
		return null
	}

	open fun handleCommand(
		p1: Constants,
		p2: String?) {

		// Dispatch is by ordinal. The value handed in with the command (p2) is used only by
		// ordinal 240 and must then be non-null.
		when (p1.ordinal) {

			242, 243, 244, 245 -> switchDimension(p1)

			52 -> beginStore()
			53 -> goBack()

			47 -> memoryAdd()
			48 -> memorySubtract()
			49 -> memoryStore()
			50 -> memoryRecall()
			51 -> memoryClear()

			106 -> insertMarker()
			107 -> toggleMarkedKind()

			110 -> cycleEntryPhase(true)
			111 -> cycleEntryPhase(false)

			162, 241, 129, 136, 157, 239, 16 -> applySpecial(p1)

			240 -> pasteText(p2!!)

			else -> {
				Assert.fail("" +
						p1)
			}
		}
	}

	/**
	 * reset true also puts the kind back to PLAIN. It renders in every case.
	 */
	open fun resetEntryState(
		reset: Boolean) {

		(cursor as CalcState).setEditable(false)
		cursor!!.setHolding(false)

		cursor!!.clearSelection()

		(cursor as CalcState).setPhase(
			EntryPhase.DIGITS)

		if (reset) {
			cursor!!.setKind(
				EntryKind.PLAIN)
		}

		render()
	}

	/**
	 * A pending repeat with a saved operation runs the repeat, and a single value with isExec is
	 * simplified. Otherwise the whole stack is folded and every open parenthesis is closed.
	 */
	open fun computeResult(
		isExec: Boolean) {

		flushEntry()

		val repeat = cursor!!.isRepeatPending() &&
			cursor!!.lastOperation() != null

		if (repeat) {

			// A repeat requires the stack to hold exactly one value, and the assertion message
			// shows the actual size.
			Assert.expect((cursor as CalcState).size == 1,
				"" + (cursor as CalcState).size)

			repeatLastOperation()
			finishOperation()
		}
		else {

			if ((cursor as CalcState).size == 1 && isExec) {

				if ((cursor as CalcState).getEntry(0).hasObject) {

					val value = (cursor as CalcState).pop()!!

					val pieceValue = simplify(
						value.result)

					val engine = getSession2()
					val state = cursor as CalcState

					state.pushValue(pieceValue,
						engine!!.angleUnit(),
						engine.flags)
				}
			}
			else {

				// END as the limit is meant to fold every operator above the first open
				// parenthesis. closeOpenParens then folds the groups that are left.
				reduceStack(Constants.END,
					isExec)

				closeOpenParens(isExec)
			}

			finishOperation()
		}

		// A repeat skips commitEntry(false), but both paths commit the state.
		if (!repeat) {

			commitEntry(false)
		}

		(cursor as CalcState).commit()
	}

	/**
	 * With shift active, the key's second function is used. BASE_CONVERT starts cycleBase and uses
	 * no operand.
	 */
	open fun applyUnary(op: Constants) {

		var key = op

		if (cursor!!.isShiftActive()) {
			key = secondFunction(key)
		}

		if (key == Constants.BASE_CONVERT) {
			cycleBase()
			return
		}

		flushEntry()

		val value = (cursor as CalcState).pop()!!.result!!

		val evaluatedValue = evaluate(value)

		val engine = getSession2()
		val toHex = Constants.CONVERT_HEX

		val result: Node

		// The three conversion keys change base and also select that base. For example
		// CONVERT_OCTAL in HEX mode converts from HEX to OCTAL and then selects OCTAL.
		if (key != toHex && key != Constants.CONVERT_OCTAL && key != Constants.CONVERT_BINARY) {

			result = engine!!.evaluateUnary(key, null, evaluatedValue)[0]
		}
		else {

			val base =
				if (key == toHex) State.HEX
				else if (key == Constants.CONVERT_OCTAL) State.OCTAL
				else State.BINARY

			result = convertBase(evaluatedValue, mode, base)
			selectMode(base)
		}

		val state = cursor as CalcState

		state.pushValue(result,
			engine!!.angleUnit(),
			engine.flags)

		finishOperation()

		commitEntry(true)
	}

	/**
	 * Nothing is formatted while an error shows, but the stack-changed notification is always
	 * sent.
	 */
	fun renderWith(kind: EntryKind?) {

		if (!cursor!!.hasError()) {

			val entry = topEntry()
			val current = (cursor as CalcState).current2

			// The value being typed is formatted into the top entry. Its ordering is NATIVE unless
			// it is PLAIN, and its class is stored as the entry's rounding.
			if (current != null) {

				val ordering = track
				val currentKind = classifyNode(current)
				val finalOrdering = if (currentKind != EntryKind.PLAIN) Ordering.NATIVE else ordering

				val formatter = Formatter(this)
				formatter.setKind(kind)
				formatter.setOrdering(finalOrdering)
				formatter.setCompact(true)

				entry!!.setFormatted(formatter.format(current))
				entry.rounding = currentKind
			}
			else if (entry != null && entry.result != null) {

				formatEntry(entry, null, kind, track, true)
			}
		}

		layout?.notifyChanged(Callback.STACK_CHANGED)
	}

	/**
	 * A non-empty stack whose top is a value, or whose top operator is not an open parenthesis,
	 * goes through the replace or push steps. An empty stack, or one with an open parenthesis on
	 * top, just gets the value flushed and the operator pushed.
	 */
	open fun applyBinary(op: Constants) {

		// a minus on an empty editable text changes the sign instead
		if (op == Constants.MINUS && !isShowingResult()) {

			if ((cursor as CalcState).isEditable()) {

				val currentText = (cursor as CalcState).currentText!!

				if (currentText.length == 0) {
					changeSign()
					return
				}
			}
		}

		val size = (cursor as CalcState).size
		var reduced = false

		if (size != 0 &&
			((cursor as CalcState).hasValueOnTop() ||
				(cursor as CalcState).lastOperator() != Constants.OPEN_PAREN)) {

			if (!isShowingResult()) {
				flushEntry()
			}

			// An operator is already on top, so the new one replaces it. At size 2, pressing the
			// same operator again turns the repeat on or off, and a different one cancels the
			// repeat.
			if (!(cursor as CalcState).hasValueOnTop()) {

				// replace the pending operator
				val lastOperator = (cursor as CalcState).lastOperator()

				if ((cursor as CalcState).size == 2) {

					if (lastOperator == op) {
						cursor!!.setRepeatPending(!cursor!!.isRepeatPending())
					}
					else {
						resetOperation()
					}
				}

				(cursor as CalcState).replaceOperator(op)
			}
			else {

				val depth = (cursor as CalcState).depth() + 1

				Assert.check(depth == 1 ||
					depth >= 3 &&
					!(cursor as CalcState).getEntry(1).hasObject &&
					(cursor as CalcState).getEntry(2).hasObject)

				// When the operator two entries down binds at least as tightly as the new one, the
				// stack is folded first. Example: a, MINUS, b then a new MINUS folds a − b before
				// it is pushed.
				if (depth >= 3 &&
					(cursor as CalcState).getEntry(1).kind != Constants.OPEN_PAREN &&
					(cursor as CalcState).getEntry(1).kind.precedence() >= op.precedence()) {

					reduceStack(op, false)
					reduced = true
				}

				// A lone value on the stack starts a new chain, so any saved repeat is dropped.
				if ((cursor as CalcState).size == 1 &&
					(cursor as CalcState).hasValueOnTop()) {

					resetOperation()
				}

				(cursor as CalcState).pushOperator(op)
			}
		}
		else {

			flushEntry()

			(cursor as CalcState).pushOperator(op)

			resetOperation()
		}

		(cursor as CalcState).noteOperator(op)

		finishOperation()

		// The entry is committed only when a fold produced a new value.
		if (reduced) {
			commitEntry(true)
		}
	}

	fun handleEntryKey(p1: Constants) {

		when (p1) {

			Constants.DIGIT_0,
			Constants.DIGIT_1,
			Constants.DIGIT_2,
			Constants.DIGIT_3,
			Constants.DIGIT_4,
			Constants.DIGIT_5,
			Constants.DIGIT_6,
			Constants.DIGIT_7,
			Constants.DIGIT_8,
			Constants.DIGIT_9,
			Constants.DIGIT_A,
			Constants.DIGIT_B,
			Constants.DIGIT_C,
			Constants.DIGIT_D,
			Constants.DIGIT_E,
			Constants.DIGIT_F -> {
				// Each digit key, 0 to 9 and A to F, passes its own character.
				enterDigit(p1.code())
			}

			Constants.DOUBLE_ZERO -> {
				enterZeros(2)
			}

			Constants.TRIPLE_ZERO -> {
				enterZeros(3)
			}

			Constants.POINT -> {
				appendDecimalPoint()
			}

			Constants.DECIMAL -> insertDecimalPoint()
			Constants.EXPONENT -> beginExponent()
			Constants.RECALL -> recall()
			Constants.CHANGE_SIGN -> changeSign()
			Constants.OPEN_PAREN -> openParen()
			Constants.CLOSE_PAREN -> closeParen()

			else -> {
				Assert.fail("" +
						p1)
			}
		}
	}

	/**
	 * A special value alone on top is dropped. Any other unlocked value is joined to what follows
	 * through the implicit operator.
	 */
	private fun closeResultEntry() {

		if (!isShowingResult()) {
			flushEntry()
		}

		if (!(cursor as CalcState).isLocked &&
			(cursor as CalcState).hasValueOnTop()) {

			if (isTopValueSpecial()) {

				(cursor as CalcState).pop()
				return
			}

			applyBinary(Constants.IMPLICIT_OP)
		}
	}

	override fun handleKeyWithText(
		p1: Constants,
		p2: String?) {

		// UNDO and REDO are not saved, so undoing does not save the state it is about to leave.
		if (p1 != Constants.UNDO && p1 != Constants.REDO) {
			saveUndoState()
		}

		when (p1.category()) {
			KeyCategory.CONTROL -> {
				handleControlKey(p1)
			}
			KeyCategory.DIGIT -> {
				handleEntryKey(p1)
			}
			KeyCategory.EDIT -> {
				handleEntryKey(p1)
			}
			KeyCategory.OPERATOR -> {
				// Operators are routed by how many operands they take. An arity other than 0, 1 or
				// 2 is ignored.
				when (p1.arity()) {

					0 -> applyNullary(p1)

					1 -> applyUnary(p1)

					2 -> applyBinary(p1)
				}
			}
			KeyCategory.COMMAND -> {
				handleCommand(p1,
					p2)
			}
			else -> {}
		}
	}

	override fun handleKey(
		p1: Constants) {

		// Register digits 0 to 9 store when the session's index is 1 and recall otherwise. Every
		// listed key, and any other, ends with resetState, through finally even when an exception
		// is thrown.
		when (p1.ordinal) {

			1 -> openSettings()
			3 -> resetState()
			52 -> beginStore()
			53 -> goBack()

			// register digits 0 to 9
			54, 55, 56, 57, 58, 59, 60, 61, 62, 63 -> {
				try {
					if (cursor!!.getIndex() == 1) {
						// The key's character code minus 48 (the code of '0') gives the register
						// digit, for example '7' (55) gives 7.
						storeRegister(p1.code().code - 48)
					}
					else {
						recallSlot(p1.code().code - 48)
					}
				}
				finally {
					resetState()
				}
			}

			else -> resetState()
		}
	}

	open fun finishOperation() {
		resetEntryState(false)
	}

	/**
	 * The count is read once before the loop. Each pass pushes one close parenthesis and folds
	 * with END.
	 */
	private fun closeOpenParens(isExec: Boolean) {

		val hasOpen =
			(cursor as CalcState).countMode(Constants.OPEN_PAREN)

		var i = 0
		while (i < hasOpen) {

			(cursor as CalcState).pushOperator(Constants.CLOSE_PAREN)
			i++
			reduceStack(Constants.END,
				isExec)
		}
	}

	/**
	 * True when the stack holds only one special value, or when the top value is special and sits
	 * right above an open parenthesis.
	 */
	fun isTopValueSpecial(): Boolean {

		val size = (cursor as CalcState).size

		if (size == 1 && (cursor as CalcState).hasValueOnTop()) {

			val topValue = (cursor as CalcState).peek()!!

			if (Arithmetic2.isSpecial(topValue.result)) {
				return true
			}
		}

		if (size > 1) {

			val next = (cursor as CalcState).getEntry(0)
			val peek = (cursor as CalcState).getEntry(1)

			// a value right after an opening parenthesis
			if (!peek.hasObject &&
				peek.kind == Constants.OPEN_PAREN &&
				next.hasObject) {

				val topValue = next.objectValue!!

				if (Arithmetic2.isSpecial(topValue.result)) {

					return true
				}
			}
		}

		return false
	}

	open fun verifyState() {
		Assert.abort()
	}

	// The states before the last keys (ten at most), which UNDO brings back one by one.
	private val undoStates = ArrayDeque<Session>()

	/** Keeps a copy of the state before a key changes it. */
	private fun saveUndoState() {
		// A new state of this editor's kind receives a copy of the cursor, so later keys leave the
		// saved copy as it is.
		val copy = createState2()
		copy.copyFrom(cursor!!)
		undoStates.addLast(copy)
		// With more than ten copies, the oldest is dropped. The eleventh save removes the first
		// one.
		if (undoStates.size > 10) {
			undoStates.removeFirst()
		}
	}

	/** Puts the state back as it was before the last key (nothing when no state is kept). */
	private fun Session.undo() {
		// The newest saved state is removed and copied into the receiver. An empty history leaves
		// it unchanged.
		val previous = undoStates.removeLastOrNull() ?: return
		copyFrom(previous)
	}

	/** REDO brings the last result back, as the expression editor's (CalcEditor) does. */
	fun redo() = recallResult()

	/** A special function key, applied as the operation it is: of no operand, or of the value on display. */
	open fun applySpecial(op: Constants) {
		// An operation with no operand replaces the displayed value, and any other is applied to
		// it.
		if (op.arity() == 0) {
			applyNullary(op)
		}
		else {
			applyUnary(op)
		}
	}

	fun undo() {

		// While the stack list is open, UNDO only closes it.
		if (layout != null) {
			val pui = layout!!
			if (pui.isStackOpen()) {
				layout!!.closeStack()
				return
			}
		}

		// The edited value is flushed before the session's undo runs, and editing mode stays off
		// afterwards.
		flushEntry()

		cursor!!.undo()

		(cursor as CalcState).setEditable(false)

		render()
	}

	open fun paste() {

		flushEntry()

		// Needs a layout, because the !! throws without one. With no value picked, only the
		// holding flag is reset.
		val topValue = layout!!.pickedValue()
		if (topValue != null) {

			val pieceValue = Arithmetic2.makeNumber(topValue)

			setValue(pieceValue,
				true,
				false)
		}

		cursor!!.setHolding(false)
	}

	/**
	 * The displayed value is popped and thrown away, and the nullary result takes its place.
	 */
	open fun applyNullary(op: Constants) {

		flushEntry()

		(cursor as CalcState).pop()

		val value = getSession2()!!.evaluateNullary(op, null)

		val state = cursor as CalcState
		val unit = getSession2()!!.angleUnit()
		val context = getSession2()!!.flags

		state.pushValue(value, unit, context)

		finishOperation()
	}

	open fun topEntry(): CalcState2Value? {

		// Throws when the CalcState has no top value, even though the declared type is nullable.
		return (cursor as CalcState).topValue!!
	}

	open fun currentValue(): Node? {
		if (isShowingResult()) {
			return null
		}
		else {
			return (cursor as CalcState).current2
		}
	}

	/**
	 * Equal modes return the node itself, and only different modes go through the engine.
	 */
	fun convertBase(
		opValue: Node,
		initialMode: State?,
		finalMode: State): Node {

		var value = opValue

		if (initialMode != finalMode) {
			value = getSession2()!!.convertBase(value,
				initialMode,
				finalMode)
		}

		return value
	}

	/**
	 * This editor has no text path, so handing text in aborts.
	 */
	open fun handleText(text: String) {
		Assert.abort()
	}

	/**
	 * Renders with the session's policy kind.
	 */
	open fun render() {
		renderWith(policy)
	}

	open fun onValue(expression: Node, flag: Boolean) {
		setValue(expression, true, false)
	}

	override open fun isReadOnly(): Boolean {
		return false
	}

	open fun evalContext(): Any? {
		return null
	}

	open fun onFlagChanged(flag: Boolean) {
	}

	open fun storedValue(): Node? {
		return null
	}

	// BaseEditor's members in the forms the stack editors (this one and CalcController2) call them.
	fun setValue(value: Node, allowUi: Boolean, deferNotify: Boolean) = enterResult(value, allowUi, deferNotify)

	/**
	 * This one-argument form registers the node with BaseEditor's saveNode and does not enter it.
	 */
	fun setValue(node: Node?) = saveNode(node)

	fun notifyChanged(automatic: Boolean) = commitEntry(automatic)

	fun changeState(mode: State) = selectMode(mode)

	fun settingsFor(kind: EntryKind?): Options = optionsFor(kind)

	// The memory register is the session's previous result (memoryStore is recallResult, memoryAdd
	// commitMoveReverse): recalling it prepares the load as BaseEditor's recallPrevious does; clearing empties it.
	fun recall() = recallPrevious()

	fun loadRegister() = onBeforeLoad()

	/**
	 * Empties the stored result and queues the pending action Update.m.
	 */
	fun memoryClear() {
		cursor!!.setResult(null)
		setPendingAction(Update.m)
	}

	// Text handed in by a command is entered as BaseEditor's pasteSaved enters the saved text.
	fun pasteText(text: String) {
		// A name with no page behind it is ignored.
		val page = loadPageByName(text) ?: return
		enterResult(page, false, false)
	}

	// The settings and history keys open those screens (the main menu's and the history picker's way).
	fun openSettings() {
		// Without a layout, the key does nothing.
		layout?.let { MainMenuPresenter(it).openSettings() }
	}

	fun toggleHistory() = selectHistory(false)

	// The units key opens the conversions and enters the rate picked (BaseEditor's applyConversion).
	fun cycleUnits() = applyConversion()

	fun secondFunction(key: Constants): Constants = normalizeKey(key)

	// ... and this editor's own members under the names CalcController2 gives them.
	fun resetBuffer() = applyPolicyAngleUnit()

	fun notifyDisplay() = render()

	// Before an operation the edited value goes onto the stack (CalcController2 checks the top then).
	open fun requireValid() = flushEntry()

	fun clearInput() = resetEntry()

	// After a base change: the keys follow the base, the store and recall modes end, the values are checked in it.
	fun updateModeIndicator() = refreshFlags()

	fun resetTemporaries() = resetState()

	fun buildWith(value: Node, from: State?, to: State): Node = convertBase(value, from, to)

	/**
	 * Returns the session's kind, which is also what the angle unit is chosen from.
	 */
	fun getCurrentAngleMode(): AngleMode = cursor!!.kind

	// A stack value simplified as the editor shows it.
	fun simplify(node: Node?): Node? = if (node == null) null else Formatter(this).simplify(node)

	// The STACK key opens the stack list over the display (a screen that has one).
	fun showStack() {
		layout?.openStack()
	}

	// The DECIMAL_COMMA key swaps the decimal point and the thousands separator (point and comma).
	fun toggleDecimalComma() {
		// Example: with ',' as the decimal separator, the call becomes setSeparators('.', ','). A
		// render then shows the new separators.
		val comma = settings!!.decimalSeparator == ','
		settings!!.setSeparators(if (comma) '.' else ',', if (comma) ',' else '.')
		render()
	}

	// The entry is done when the display shows a result (nothing is being typed).
	val isTerminal: Boolean
		get() = isShowingResult()

	// The FINISH key ends the entry being typed (resetEntryState).
	fun finishInput(reset: Boolean) = resetEntryState(reset)

	// The SHOW_TEXT key hands the display's text to the screen.
	fun showDisplayText() = sendText((cursor as CalcState).displayText.toString())

	// A value with no empty place left in it.
	fun isCompleteNode(node: Node?): Boolean = !Arithmetic2.containsPlaceholder(node)

	// Called once a key has been applied; the stack editor (CalcController2) drops what it must then.
	open fun onKeyApplied(key: Constants) {}
}
