package lornerix;

import android.os.Looper;

import android.core.CalcValue;
import android.core.CalculatorEngine;
import android.core.FormatSettings;

import cz.syredex.utils.CalculatorMode;
import cz.syredex.utils.NumberDisplayMode;
import cz.syredex.view.CalculatorView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The BASIC calculator: takes the keys pressed on the keypad, keeps the operand stack (CalcState)
 * and the entered or shown number (CalcSession), and computes with NumericEngine. Binary operators
 * wait on the stack until one of lower or equal precedence, a closing brace or RESULT arrives.
 */
public class Calculator extends CalculatorEngine {

	/** State file format written by save(). */
	private static final Version STATE_VERSION = new Version(15, 0, 0);

	public final Object lock = CalculatorEngine.LOCK;

	protected Settings2 settings = Settings2.getInstance();

	/** Value -> Boolean; a button missing here is enabled. */
	protected Map buttonStates = new HashMap();

	private CalcState state = new CalcState();

	private CalcSession input = new CalcSession();

	private KeypadView keyboard;

	/** True when the next digit starts a new number instead of extending the shown one. */
	private boolean newNumber = true;

	/** True when the shown number has not been pushed as an operand yet. */
	private boolean operandPending = true;

	/** How results are shown: plain, as degrees-minutes-seconds or as a fraction. */
	private ResultFormat resultFormat = ResultFormat.STANDARD;

	/** A fraction result is shown mixed (2 2/3) rather than improper (8/3). */
	private boolean mixedFraction = true;

	public Calculator() {
		configureEngine();
		updateButtonStates();
	}

	private void configureEngine() {
		Radix base = state.getBase() != null ? state.getBase() : Radix.DEC;
		NumericEngine.getInstance().configure(base, base == Radix.DEC, settings.getDigitsFor(base), 2);
		NumberFormatter.getInstance().setContext(NumericEngine.getInstance());
	}

	public CalcState getState() {
		return state;
	}

	public CalcState getOperands() {
		return state;
	}

	public CalcSession getInput() {
		return input;
	}

	public CalcSession getDisplayModel() {
		return input;
	}

	/** The display panel of the hosting view. */
	public CalculatorDisplay getDisplay() {
		return getView().getDisplayPanel();
	}

	public Radix getBase() {
		return state.getBase();
	}

	public boolean isOnUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public boolean isEnabled(Value button) {
		Boolean enabled = (Boolean) buttonStates.get(button);
		return enabled == null || enabled.booleanValue();
	}

	protected void setEnabled(Value button, boolean enabled) {
		buttonStates.put(button, Boolean.valueOf(enabled));
	}

	/** Digits that the current base does not have are disabled. */
	protected void updateButtonStates() {
		buttonStates.clear();
		int radix = getBase().getRadix();
		for (Value button : Value.values()) {
			if (button.getCategory() == TokenType.DIGIT) {
				setEnabled(button, Character.digit(button.getDigitChar(), radix) >= 0);
			}
		}
	}

	// ================================ keys ================================ //

	/**
	 * Handles one key. Disabled keys are ignored; SHIFT stays on only for the next key.
	 */
	public void press(Value value) {
		if (value == null || value == Value.EMPTY || !isEnabled(value)) {
			return;
		}
		synchronized (lock) {
			boolean shift = input.isShiftActive();
			try {
				if (input.hasError() && value != Value.CLEAR && value != Value.MENU) {
					// an error is cleared by any key, which then starts afresh
					clearAll();
				}
				// after STO or RCL (register operation 1 or 2) a digit names the register
				int register = input.getRegisterOperation();
				input.setRegisterOperation(0);
				if (register != 0 && value.getCategory() == TokenType.DIGIT) {
					useRegister(register == 1, Character.digit(value.getDigitChar(), 16));
				} else {
					dispatch(value);
				}
			} catch (CalcException e) {
				fail(e.getError());
			} catch (ArithmeticException e) {
				fail(CalcError.INVALID_OPERATION);
			}
			if (shift && value != Value.SECOND_FUNCTION) {
				input.setShiftActive(false);
			}
		}
		refresh(false);
	}

	private void dispatch(Value value) {
		switch (value.getCategory()) {
			case DIGIT:
				enterDigit(value.getDigitChar());
				return;
			case BINARY_OPERATOR:
				enterBinary(value);
				return;
			case UNARY_OPERATOR:
			case GONIOMETRIC_FN:
				applyUnary(value);
				return;
			case NULLARY_OPERATOR:
				showValue(nullary(value));
				return;
			default:
				break;
		}
		switch (value) {
			case DECIMAL_POINT: enterDecimalPoint(); break;
			case EXPONENT: enterExponent(); break;
			case NEGATION: negate(); break;
			case BACKSPACE: backspace(); break;
			case CLEAR: clearAll(); break;
			case SECOND_FUNCTION: input.setShiftActive(!input.isShiftActive()); break;
			case HYP: input.toggleHyp(); break;
			case OPENING_BRACE: openBrace(); break;
			case CLOSING_BRACE: closeBrace(); break;
			case RESULT: equals(); break;
			case ANSWER: showValue(state.getPendingValue() != null ? state.getPendingValue() : BigDecimal.ZERO); break;
			case PERCENTAGE: percent(); break;
			case M_IN: state.setMemory(currentValue()); newNumber = true; break;
			case M_RECALL: showValue(state.getMemory() != null ? state.getMemory() : BigDecimal.ZERO); break;
			case M_PLUS: state.setMemory(engine().addValues(memory(), currentValue())); newNumber = true; break;
			case M_MINUS: state.setMemory(engine().subtractValues(memory(), currentValue())); newNumber = true; break;
			case STORE: input.setRegisterOperation(1); break;
			case RECALL: input.setRegisterOperation(2); break;
			case MIXED_FRACTION: enterFractionPart(); break;
			case IMPROPER_FRACTION: showFraction(resultFormat == ResultFormat.FRACTION && !mixedFraction); break;
			case DMS: enterDmsMark(); break;
			case REDMS: showAs(resultFormat == ResultFormat.DMS ? ResultFormat.STANDARD : ResultFormat.DMS); break;
			case DEG: setAngleUnit(AngleUnit.DEG); break;
			case RAD: setAngleUnit(AngleUnit.RAD); break;
			case GRAD: setAngleUnit(AngleUnit.GRAD); break;
			case DRG: setAngleUnit(nextAngleUnit(state.getAngleUnit())); break;
			case BASE_BIN: setBase(Radix.BIN); break;
			case BASE_OCT: setBase(Radix.OCT); break;
			case BASE_DEC: setBase(Radix.DEC); break;
			case BASE_HEX: setBase(Radix.HEX); break;
			case FSE: input.cycleNumberFormat(); redisplay(); break;
			case FSE_NORM: input.setNumberFormat(DisplayNotation.NORM); redisplay(); break;
			case FSE_FIX: input.setNumberFormat(DisplayNotation.FIX); redisplay(); break;
			case FSE_SCI: input.setNumberFormat(DisplayNotation.SCI); redisplay(); break;
			case FSE_ENG: input.setNumberFormat(DisplayNotation.ENG); redisplay(); break;
			case FSE_ENG_SI: input.setNumberFormat(DisplayNotation.ENG_SI); redisplay(); break;
			case MENU:
				if (keyboard != null) {
					keyboard.showMenu();
				}
				break;
			case CONST: if (getView() != null) getView().showConstantDialog(); break;
			case CONV: if (getView() != null) getView().showConversionDialog(); break;
			default:
				// keys served by other dialogs (clipboard) do nothing here
				break;
		}
	}

	private NumericEngine engine() {
		return NumericEngine.getInstance();
	}

	private BigDecimal memory() {
		return state.getMemory() != null ? state.getMemory() : BigDecimal.ZERO;
	}

	private void fail(CalcError error) {
		input.setError(error);
		state.clearStack();
		newNumber = true;
		operandPending = true;
	}

	private void clearAll() {
		resultFormat = ResultFormat.STANDARD;
		mixedFraction = true;
		input.resetAll();
		state.clearStack();
		newNumber = true;
		operandPending = true;
	}

	private void startNumber() {
		if (newNumber) {
			input.clearInput();
			input.setFractionEntry(false);
			input.resetCyclePart();
			newNumber = false;
			operandPending = true;
		}
	}

	private void enterDigit(char digit) {
		startNumber();
		if (input.isExpEntry()) {
			// isExponentFull answers true once the exponent holds all the digits it takes
			if (!input.isExponentFull(getBase(), false)) {
				input.getExponentBuffer().append(digit);
			}
			return;
		}
		if (input.getCyclePart() > 2) {
			// the seconds are marked: the angle is complete
			return;
		}
		StringBuffer buffer = input.getActiveBuffer();
		// a leading zero is replaced rather than repeated
		if (buffer.length() == 1 && buffer.charAt(0) == '0') {
			buffer.setLength(0);
		}
		// isActiveFull answers true once the buffer holds all the digits the display takes
		if (!input.isActiveFull(getBase(), false)) {
			buffer.append(digit);
		}
	}

	/**
	 * a b/c: the first press ends the whole part and starts the numerator, the second starts the
	 * denominator. Results are then shown as fractions.
	 */
	private void enterFractionPart() {
		if (getBase() != Radix.DEC || input.getMantissaBuffer().indexOf("\u00b0") >= 0) {
			return;
		}
		if (newNumber) {
			startNumber();
			input.getMantissaBuffer().append('0');
		}
		if (input.getInputPart() == 2 || input.getActiveBuffer().length() == 0) {
			return;
		}
		input.setMode(ResultFormat.FRACTION);
		input.setFractionEntry(true);
		input.nextInputPart();
		resultFormat = ResultFormat.FRACTION;
	}

	/** An entry of two parts (a b/c pressed once) is a numerator and a denominator. */
	private void finishFraction() {
		if (!newNumber && input.isFractionEntry() && input.getInputPart() == 1) {
			input.getDenominatorBuffer().append(input.getNumeratorBuffer());
			input.getNumeratorBuffer().setLength(0);
			input.getNumeratorBuffer().append(input.getMantissaBuffer());
			input.getMantissaBuffer().setLength(0);
			input.setInputPart(2);
		}
	}

	/** Marks the typed degrees, then minutes, then seconds; on a result, shows it in DMS. */
	private void enterDmsMark() {
		if (getBase() != Radix.DEC || input.isFractionEntry()) {
			return;
		}
		if (newNumber) {
			showAs(ResultFormat.DMS);
			return;
		}
		StringBuffer buffer = input.getMantissaBuffer();
		String[] marks = { "\u00b0", "\u00b4", "\u00b4\u00b4" };
		if (input.isExpEntry() || input.getCyclePart() > 2 || buffer.length() == 0
				|| buffer.toString().endsWith(marks[0]) || buffer.toString().endsWith(marks[1])) {
			return;
		}
		buffer.append(marks[input.getCyclePart()]);
		input.setCyclePart(input.getCyclePart() + 1);
		resultFormat = ResultFormat.DMS;
	}

	/** Shows the current value in the given format. */
	private void showAs(ResultFormat format) {
		BigDecimal value = currentValue();
		resultFormat = format;
		showValue(value);
	}

	/** Shows the current value as a fraction, mixed or improper. */
	private void showFraction(boolean mixed) {
		BigDecimal value = currentValue();
		mixedFraction = mixed;
		resultFormat = ResultFormat.FRACTION;
		showValue(value);
	}

	/** STO n puts the shown number in register n, RCL n shows it. */
	private void useRegister(boolean store, int index) {
		if (index < 0 || index >= CalcState.REGISTER_COUNT) {
			throw new CalcException(CalcError.INVALID_MEMORY_REGISTER);
		}
		if (store) {
			state.setRegister(index, currentValue());
			newNumber = true;
		} else {
			BigDecimal value = state.getRegister(index);
			showValue(value != null ? value : BigDecimal.ZERO);
		}
	}

	private void enterDecimalPoint() {
		if (getBase() != Radix.DEC || input.isExpEntry() || (!newNumber && input.isFractionEntry())) {
			return;
		}
		startNumber();
		StringBuffer buffer = input.getMantissaBuffer();
		if (buffer.indexOf(".") < 0) {
			if (buffer.length() == 0) {
				buffer.append('0');
			}
			buffer.append('.');
		}
	}

	private void enterExponent() {
		if (getBase() != Radix.DEC) {
			return;
		}
		startNumber();
		if (input.getMantissaBuffer().length() == 0) {
			input.getMantissaBuffer().append('1');
		}
		input.setExpEntry(true);
	}

	private void negate() {
		if (!newNumber) {
			StringBuffer buffer = input.isExpEntry() ? input.getExponentBuffer() : input.getMantissaBuffer();
			NumberFormatter.getInstance().toggleSign(getBase(), buffer);
		} else {
			showValue(currentValue().negate());
		}
	}

	private void backspace() {
		if (newNumber) {
			return;
		}
		StringBuffer buffer = input.isExpEntry() ? input.getExponentBuffer() : input.getActiveBuffer();
		if (buffer.length() > 0) {
			buffer.setLength(buffer.length() - 1);
		} else if (input.isExpEntry()) {
			input.setExpEntry(false);
		}
	}

	/** The number shown on the display. */
	private BigDecimal currentValue() {
		finishFraction();
		BigDecimal value = input.toDecimal(getBase());
		return value != null ? value : BigDecimal.ZERO;
	}

	/** Shows a computed value; the next digit starts a new number. */
	private void showValue(BigDecimal value) {
		value = engine().checkRange(value);
		input.clearInput();
		input.setMode(formatFor(value));
		input.showResult(value, getBase(), input.getNumberFormat(), mixedFraction);
		newNumber = true;
		operandPending = true;
	}

	/** A whole number needs no fraction. */
	private ResultFormat formatFor(BigDecimal value) {
		return resultFormat == ResultFormat.FRACTION && engine().isInteger(value) ? ResultFormat.STANDARD : resultFormat;
	}

	private void redisplay() {
		if (newNumber) {
			showValue(currentValue());
		}
	}

	private BigDecimal nullary(Value value) {
		switch (value) {
			case PI: return engine().getPi();
			case E: return engine().getE();
			default: return engine().random();
		}
	}

	private void applyUnary(Value value) {
		if (input.isHypActive()) {
			value = hyperbolic(value);
			input.clearHyp();
		}
		BigDecimal x = currentValue();
		AngleUnit unit = state.getAngleUnit();
		NumericEngine e = engine();
		BigDecimal r;
		switch (value) {
			case POW2: r = e.multiplyValues(x, x); break;
			case POW3: r = e.multiplyValues(e.multiplyValues(x, x), x); break;
			case ROOT2: r = e.root(x, NumericEngine.two); break;
			case ROOT3: r = e.root(x, NumericEngine.three); break;
			case LN: r = e.naturalLog(x); break;
			case LOG10: r = e.log10(x); break;
			case E_POW: r = e.exp(x); break;
			case TEN_POW: r = e.tenPow(x); break;
			case RECIPROC: r = e.reciprocal(x); break;
			case SIGNUM: r = e.sign(x); break;
			case ABS: r = e.abs(x); break;
			case PERMUTATION: r = e.factorial(x); break;
			case NOT: r = e.bitNot(x); break;
			case SHL: r = e.shiftLeft(x, BigDecimal.ONE); break;
			case SHR: r = e.shiftRight(x, BigDecimal.ONE); break;
			case UNSIGNED_SHR: r = e.shiftRightWrap(x, BigDecimal.ONE); break;
			case RL: r = e.rotateLeft(x, BigDecimal.ONE); break;
			case RR: r = e.rotateRight(x, BigDecimal.ONE); break;
			case SIN: r = e.sin(x, unit); break;
			case COS: r = e.cos(x, unit); break;
			case TAN: r = e.tan(x, unit); break;
			case ASIN: r = e.asin(x, unit); break;
			case ACOS: r = e.acos(x, unit); break;
			case ATAN: r = e.atan(x, unit); break;
			case SINH: r = e.sinh(x); break;
			case COSH: r = e.cosh(x); break;
			case TANH: r = e.tanh(x); break;
			case ASINH: r = e.asinh(x); break;
			case ACOSH: r = e.acosh(x); break;
			case ATANH: r = e.atanh(x); break;
			case TO_DEG: r = e.convertAngle(x, unit, AngleUnit.DEG); state.setAngleUnit(AngleUnit.DEG); break;
			case TO_RAD: r = e.convertAngle(x, unit, AngleUnit.RAD); state.setAngleUnit(AngleUnit.RAD); break;
			case TO_GRAD: r = e.convertAngle(x, unit, AngleUnit.GRAD); state.setAngleUnit(AngleUnit.GRAD); break;
			case TO_DRG: {
				AngleUnit next = nextAngleUnit(unit);
				r = e.convertAngle(x, unit, next);
				state.setAngleUnit(next);
				break;
			}
			default: return;
		}
		state.setLastFunction(value);
		showValue(r);
	}

	private static Value hyperbolic(Value value) {
		switch (value) {
			case SIN: return Value.SINH;
			case COS: return Value.COSH;
			case TAN: return Value.TANH;
			case ASIN: return Value.ASINH;
			case ACOS: return Value.ACOSH;
			case ATAN: return Value.ATANH;
			default: return value;
		}
	}

	private static AngleUnit nextAngleUnit(AngleUnit unit) {
		AngleUnit[] units = AngleUnit.values();
		return units[(unit.ordinal() + 1) % units.length];
	}

	private BigDecimal binary(Value op, BigDecimal a, BigDecimal b) {
		NumericEngine e = engine();
		switch (op) {
			case ADDITION: return e.addValues(a, b);
			case SUBTRACTION: return e.subtractValues(a, b);
			case MULTIPLICATION: return e.multiplyValues(a, b);
			case DIVISION:
				if (e.isZero(b)) {
					throw new CalcException(CalcError.DIVISION_BY_ZERO);
				}
				return e.divideValues(a, b);
			case MODULO: return e.remainderValues(a, b);
			case POWY: return e.power(a, b);
			case ROOTY: return e.root(a, b);
			case LOGX: return e.logBase(b, a);
			case PARTIAL_PERMUTATION: return e.permutations(a, b);
			case COMBINATION: return e.combinations(a, b);
			case GCD: return e.gcd(a, b);
			case LCM: return e.lcm(a, b);
			case SHLN: return e.shiftLeft(a, b);
			case SHRN: return e.shiftRight(a, b);
			case UNSIGNED_SHRN: return e.shiftRightWrap(a, b);
			case RLN: return e.rotateLeft(a, b);
			case RRN: return e.rotateRight(a, b);
			default: return e.bitwise(op, a, b);
		}
	}

	/** Pushes the shown number as the next operand unless it already is one. */
	private void pushOperand() {
		if (operandPending) {
			state.pushNumber(currentValue());
			operandPending = false;
		}
		newNumber = true;
	}

	/**
	 * Evaluates waiting operators of at least the given precedence: the stack ends number,
	 * operator, number. Stops at an opening brace.
	 */
	private void reduce(int precedence) {
		while (state.stackSize() >= 3 && state.isTopNumber()) {
			BigDecimal right = state.popNumber();
			Value op = state.peekToken();
			if (op == null || op.getCategory() != TokenType.BINARY_OPERATOR || op.getPrecedence() < precedence) {
				state.pushNumber(right);
				break;
			}
			state.popToken();
			BigDecimal left = state.popNumber();
			state.pushNumber(binary(op, left, right));
		}
	}

	private void enterBinary(Value op) {
		if (!operandPending && !state.isStackEmpty() && !state.isTopNumber()) {
			// a second operator in a row replaces the first
			state.replaceTopToken(op);
			return;
		}
		pushOperand();
		reduce(op.getPrecedence());
		showIntermediate();
		state.pushToken(op);
	}

	/** Shows the operand on top of the stack without taking it as a new entry. */
	private void showIntermediate() {
		if (state.isTopNumber()) {
			input.clearInput();
			input.setMode(formatFor(state.peekNumber()));
			input.showResult(state.peekNumber(), getBase(), input.getNumberFormat(), mixedFraction);
			newNumber = true;
		}
	}

	private void openBrace() {
		state.pushToken(Value.OPENING_BRACE);
		newNumber = true;
		operandPending = true;
	}

	private void closeBrace() {
		if (state.countTokens(Value.OPENING_BRACE) == 0) {
			return;
		}
		pushOperand();
		reduce(0);
		BigDecimal value = state.popNumber();
		// drops the opening brace; the bracket's value becomes the shown operand
		state.popToken();
		showValue(value);
	}

	private void percent() {
		BigDecimal x = currentValue();
		BigDecimal r = engine().divideValues(x, NumericEngine.hundred);
		// with a waiting operand, x% means x percent of that operand
		if (state.stackSize() >= 2 && !state.isTopNumber()) {
			Value op = state.peekToken();
			BigDecimal base = state.findTopNumber();
			if (base != null && (op == Value.ADDITION || op == Value.SUBTRACTION)) {
				r = engine().percentOf(base, x);
			}
		}
		showValue(r);
	}

	private void equals() {
		if (!operandPending && !state.isStackEmpty() && !state.isTopNumber()) {
			// an operator still waits for its right operand: it takes the shown number
			state.pushNumber(currentValue());
		}
		pushOperand();
		while (state.stackSize() > 1) {
			reduce(0);
			if (state.stackSize() > 1) {
				// closes any brace left open
				BigDecimal value = state.popNumber();
				state.popToken();
				state.pushNumber(value);
			}
		}
		BigDecimal result = state.isStackEmpty() ? currentValue() : state.popNumber();
		state.clearStack();
		state.setPendingValue(result);
		showValue(result);
		state.addHistory(result, null, true);
	}

	private void setAngleUnit(AngleUnit unit) {
		state.setAngleUnit(unit);
	}

	private void setBase(Radix base) {
		BigDecimal value = currentValue();
		state.setBase(base);
		configureEngine();
		updateButtonStates();
		showValue(value);
		if (keyboard != null) {
			keyboard.refresh();
		}
	}

	// ============================ settings and views ============================ //

	/** Puts a value chosen in a dialog (constant, conversion, result history) on the display. */
	public void enterValue(BigDecimal value) {
		synchronized (lock) {
			showValue(value);
		}
		refresh(false);
	}

	/** Converts the shown angle from one unit to another and switches to the new unit. */
	public void convertAngleUnit(AngleUnit from, AngleUnit to) {
		synchronized (lock) {
			showValue(engine().convertAngle(currentValue(), from, to));
			state.setAngleUnit(to);
		}
		refresh(false);
	}

	public void setResultFormat(ResultFormat format, DisplayNotation notation) {
		synchronized (lock) {
			BigDecimal value = currentValue();
			resultFormat = format;
			input.setNumberFormat(notation);
			showValue(value);
		}
		refresh(false);
	}

	/** Stores the screen layout chosen in the view mode dialog and rebuilds the calculator. */
	public void setMode(ScreenLayout layout, boolean enhanced) {
		settings.setLayout(layout);
		settings.setEnhanced(enhanced);
		update(true, false, false);
	}

	/**
	 * Brings the calculator in line with the settings: layout reloads the views, engine
	 * re-reads the digits, theme redraws.
	 */
	public void update(boolean layout, boolean engineSettings, boolean theme) {
		if (engineSettings) {
			configureEngine();
			updateButtonStates();
		}
		CalculatorView view = getView();
		if (view != null && (layout || theme)) {
			view.reloadLayout();
		}
		refresh(false);
	}

	public void applySettings(boolean layout) {
		update(layout, true, false);
	}

	public void applyTheme() {
		update(false, false, true);
		CalculatorView view = getView();
		if (view != null) {
			AppHolder.invalidateTree(view);
		}
	}

	public void refresh() {
		refresh(false);
	}

	/**
	 * Reads a pasted number in the given base (null: the current one); a decimal one may carry an
	 * exponent after E. Returns null when the text is no number of that base.
	 */
	public NumberText parseNumber(String text, Radix radix) {
		Radix base = radix != null ? radix : getBase();
		String mantissa = text.trim().toUpperCase();
		String exponent = "";
		int e = base == Radix.DEC ? mantissa.indexOf('E') : -1;
		if (e >= 0) {
			exponent = mantissa.substring(e + 1);
			mantissa = mantissa.substring(0, e);
		}
		NumberFormatter formatter = NumberFormatter.getInstance();
		if (mantissa.length() == 0 || !formatter.isValid(mantissa, base)
				|| (exponent.length() > 0 && !formatter.isValid(exponent, Radix.DEC))) {
			return null;
		}
		return new NumberText(mantissa, exponent, "", "");
	}

	/** Shows a pasted number, read in the given base (null: the current one). */
	public void setNumber(NumberText text, Radix radix) {
		Radix base = radix != null ? radix : getBase();
		enterValue(NumberFormatter.getInstance().toBigDecimal(text, base, input.getMode()));
	}

	/** The shown number without group separators, for copying. */
	public String getDisplayValue() {
		if (input.hasError()) {
			throw new CalcException(input.getError());
		}
		return input.formatDisplay(getBase(), true).toString();
	}

	/** The shown number as it is displayed, with separators. */
	public String getFullDisplay() {
		if (input.hasError()) {
			throw new CalcException(input.getError());
		}
		return input.formatDisplay(getBase(), false).toString();
	}

	private CalculatorView getView() {
		return keyboard != null ? keyboard.getCalculatorView() : null;
	}

	// ============================ CalculatorEngine ============================ //

	@Override
	public void setKeyboard(KeypadView keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void refresh(boolean modeChanged) {
		CalculatorView view = getView();
		if (view != null) {
			view.refreshDisplayPanel();
			AppHolder.invalidateTree(view);
		}
	}

	@Override
	public void restoreSession() {
		CalculatorView view = getView();
		FileInputStream fis = view != null ? view.getStateFileInputStream() : null;
		if (fis == null) {
			return;
		}
		synchronized (lock) {
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				Version version = new Version(in.readInt(), in.readInt(), in.readInt());
				Settings2.getInstance().readState(in, version);
				state.readState(in, version);
				input.readState(in, version);
				in.close();
			} catch (Exception e) {
				view.showErrorWithException("error.stateLoad", e);
				clearAll();
			}
			configureEngine();
			updateButtonStates();
			resultFormat = input.getMode();
			newNumber = true;
			operandPending = true;
		}
		// the restored settings may name another layout or theme
		update(true, false, true);
	}

	@Override
	public void save(boolean full) {
		CalculatorView view = getView();
		if (view == null) {
			return;
		}
		synchronized (lock) {
			try {
				FileOutputStream fos = view.getStateFileOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeInt(STATE_VERSION.major);
				out.writeInt(STATE_VERSION.minor);
				out.writeInt(STATE_VERSION.patch);
				Settings2.getInstance().writeState(out);
				state.writeState(out);
				input.writeState(out);
				out.close();
			} catch (Exception e) {
				view.showErrorWithException("error.stateSave", e);
			}
		}
	}

	@Override
	public CalculatorMode getMode() {
		return CalculatorMode.BASIC;
	}

	@Override
	public void applySettings(FormatSettings format, CalculatorMode mode, boolean extended) {
		applySettings(extended);
	}

	@Override
	public void insertValue(CalcValue value, Expression expression, NumberDisplayMode displayMode,
			ResultFormat outputFormat, boolean toHistory, boolean replace) {
		synchronized (lock) {
			showValue(value.getValue());
			if (toHistory) {
				state.addHistory(value.getValue(), expression, true);
			}
		}
		refresh(false);
	}

	@Override
	public ResultFormat getOutputFormat() {
		return input.getMode();
	}
}
