package lornerix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

/**
 * Obsahuje stav kalkulátoru z pohledu uživatele - zadávané či zobrazené číslo, režimy
 * zobrazení, chybu a zadanou rovnici.
 */
public class CalcSession {
    private ResultFormat mode;

    /**
     * Textová podoba zadávaného či zobrazeného čísla.
     */
    private NumberText display = new NumberText();

    /**
     * True, pokud je zapnuta SHIFT.
     */
    private boolean shiftActive;

    /**
     * True, pokud je zapnuta hyperbolická varianta funkcí.
     */
    private boolean hypActive;

    /**
     * True, pokud se zadává zlomek.
     */
    private boolean fractionEntry;

    /**
     * True, pokud se zadává exponent.
     */
    private boolean expEntry;

    /**
     * Chyba, která vznikla předchozím výpočtem.
     */
    private CalcError error;

    /**
     * Aktuální část zadávání čísla: 0 = mantisa, 1 = čitatel, 2 = jmenovatel.
     */
    private int inputPart;

    /**
     * Cyklicky se měnící část (0 až 2).
     */
    private int cyclePart;

    /**
     * The memory key waiting for a register digit: 1 after STO, 2 after RCL, 0 for none.
     */
    private int registerOperation;

    /**
     * Poslední použitá funkce.
     */
    private Value lastToken;

    private Expression equation;

    /**
     * Vytvoří session.
     */
    public CalcSession() {
        equation = new Expression();
        resetAll();
    }

    /**
     * Vrací true, pokud je kalkulátor v režimu Shift.
     */
    public boolean isShiftActive() {
        return shiftActive;
    }

    /**
     * Nastaví režim Shift.
     */
    public void setShiftActive(boolean shiftActive) {
        this.shiftActive = shiftActive;
    }

    /**
     * Vrací true, pokud je hyp povolená.
     */
    public boolean isHypActive() {
        return hypActive;
    }

    /**
     * Vypne hyperbolickou variantu.
     */
    public void clearHyp() {
        hypActive = false;
    }

    /**
     * Přepne hyperbolickou variantu.
     */
    public void toggleHyp() {
        hypActive = !hypActive;
    }

    /**
     * Vrací režim.
     */
    public ResultFormat getMode() {
        return mode;
    }

    /**
     * Nastaví režim.
     */
    public void setMode(ResultFormat mode) {
        this.mode = mode;
    }

    /**
     * Formátovací režim pro výstup.
     */
    private DisplayNotation numberFormat;

    public DisplayNotation getNumberFormat() {
        return numberFormat;
    }

    /**
     * Cycles NORM, FIX, SCI, ENG, ENG_SI and back to NORM; other values are left unchanged.
     */
    public void cycleNumberFormat() {
        switch (numberFormat) {
            case NORM: {
                numberFormat = DisplayNotation.FIX;
                break;
            }
            case FIX: {
                numberFormat = DisplayNotation.SCI;
                break;
            }
            case SCI: {
                numberFormat = DisplayNotation.ENG;
                break;
            }
            case ENG: {
                numberFormat = DisplayNotation.ENG_SI;
                break;
            }
            case ENG_SI: {
                numberFormat = DisplayNotation.NORM;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Nastaví formátovací režim výstupních čísel.
     */
    public void setNumberFormat(DisplayNotation numberFormat) {
        this.numberFormat = numberFormat;
    }

    public int getInputPart() {
        return inputPart;
    }

    public void setInputPart(int inputPart) {
        this.inputPart = inputPart;
    }

    /**
     * Moves from mantissa to numerator to denominator and stays at 2 once reached.
     */
    public void nextInputPart() {
        if (this.inputPart == 0) {
            this.inputPart = 1;
        }
        else if (this.inputPart == 1) {
            this.inputPart = 2;
        }
    }

    public void resetInputPart() {
        this.inputPart = 0;
    }

    /**
     * Vrací chybu, která má být vypsána kalkulátorem. Pokud žádná chyba není, vrací NO_ERROR.
     */
    public CalcError getError() {
        return error;
    }

    /**
     * Nastaví chybu, která má být vypsána kalkulátorem.
     */
    public void setError(CalcError error) {
        this.error = error;
    }

    /**
     * Vrací true, pokud kalkulátor obsahuje chybu.
     */
    public boolean hasError() {
        return error != CalcError.NO_ERROR;
    }

    /**
     * Maže chybu.
     */
    public void clearError() {
        this.error = CalcError.NO_ERROR;
    }

    /**
     * Vrací true, pokud se právě zadává zlomek.
     */
    public boolean isFractionEntry() {
        return fractionEntry;
    }

    /**
     * Fraction and exponent entry exclude each other, so turning fractions on ends exponent entry.
     */
    public void setFractionEntry(boolean fractionEntry) {
        this.fractionEntry = fractionEntry;
        if (fractionEntry) {
            expEntry = false;
        }
    }

    /**
     * Vrací true, pokud se právě zadává exponent.
     */
    public boolean isExpEntry() {
        return expEntry;
    }

    /**
     * Nastaví, jestli se bude zadávat exponent.
     */
    public void setExpEntry(boolean expEntry) {
        this.expEntry = expEntry;
    }

    public int getCyclePart() {
        return cyclePart;
    }

    public void setCyclePart(int cyclePart) {
        this.cyclePart = cyclePart;
    }

    public void resetCyclePart() {
        this.cyclePart = 0;
    }

    /**
     * Cycles 0, 1, 2, 0.
     */
    public void advanceCyclePart() {
        if (this.cyclePart == 2) {
            this.cyclePart = 0;
        }
        else {
            this.cyclePart++;
        }
    }

    public int getRegisterOperation() {
        return registerOperation;
    }

    public void setRegisterOperation(int registerOperation) {
        this.registerOperation = registerOperation;
    }

    public Value getLastToken() {
        return lastToken;
    }

    public void setLastToken(Value lastFunction) {
        this.lastToken = lastFunction;
    }

    public boolean hasLastToken() {
        return this.lastToken != Value.EMPTY;
    }

    public void clearLastToken() {
        this.lastToken = Value.EMPTY;
    }

    public Expression getEquation() {
        return equation;
    }

    /**
     * Each token item keeps its own copy of the given token list, which Expression writes with the
     * item.
     */
    public void appendToken(Value token, TokenList tokens) {
        Result result = new Result();
        result.usesExpression = false;
        result.value = token;
        result.session.copyFrom(tokens);
        equation.getItems().add(result);
    }

    public void appendNumber(NumberText number) {
        Result result = new Result();
        result.usesExpression = true;
        result.expression = number;
        equation.getItems().add(result);
    }

    public void clearEquation() {
        this.equation.getItems().clear();
    }

    /**
     * Vrací exponent zadávaného čísla.
     */
    public StringBuffer getExponentBuffer() {
        return display.getExponent();
    }

    public boolean isIntegerText() {
        return !NumberFormatter.getInstance().hasDecimalPoint(display.getMantissa().toString());
    }

    /**
     * Vrací čitatel zlomku.
     */
    public StringBuffer getNumeratorBuffer() {
        return display.getNumerator();
    }

    /**
     * Vrací jmenovatel zlomku.
     */
    public StringBuffer getDenominatorBuffer() {
        return display.getDenominator();
    }

    /**
     * Vrací právě zadávanou část čísla podle inputPart.
     */
    public StringBuffer getActiveBuffer() {
        // inputPart selects the buffer as 0 mantissa, 1 numerator, 2 denominator; any other value
        // falls back to the mantissa.
        StringBuffer buffer;
        switch (inputPart) {
            case 0: {
                buffer = display.getMantissa();
                break;
            }
            case 1: {
                buffer = display.getNumerator();
                break;
            }
            case 2: {
                buffer = display.getDenominator();
                break;
            }
            default: {
                assert false : "Neznámý stav zadávání zlomků";
                buffer = display.getMantissa();
            }
        }
        return buffer;
    }

    public void resetAll() {
        this.mode = ResultFormat.STANDARD;
        display.clear();
        this.shiftActive = false;
        this.hypActive = false;
        this.fractionEntry = false;
        this.expEntry = false;
        this.error = CalcError.NO_ERROR;
        this.cyclePart = 0;
        this.numberFormat = DisplayNotation.NORM;
        this.registerOperation = 0;
        this.inputPart = 0;
        clearLastToken();
        equation.clear();
    }

    public void clearInput() {
        setMode(ResultFormat.STANDARD);
        getMantissaBuffer().setLength(0);
        getExponentBuffer().setLength(0);
        getNumeratorBuffer().setLength(0);
        getDenominatorBuffer().setLength(0);
        display.setStart(-1);
        display.setEnd(-1);
        setExpEntry(false);
        setShiftActive(false);
        clearHyp();
        resetInputPart();
    }

    /**
     * Kontroluje přetečení maximální zobrazitelné hodnoty při zadávání.
     */
    public void checkLimits(Radix fmt) {
        // With fill set, a check answers true once the text holds one digit more than the display
        // takes.
        if (isMantissaFull(fmt, true)) {
            setError(CalcError.DISPLAY_NUMBER_TOO_BIG);
        }
        if (isExponentFull(fmt, true)) {
            setError(CalcError.DISPLAY_NUMBER_TOO_BIG);
        }
    }

    /**
     * Vrací mantisu zadávaného či zobrazeného čísla.
     */
    public StringBuffer getMantissaBuffer() {
        return display.getMantissa();
    }

    /**
     * Vrací kopii zadávané hodnoty naformátovanou pro zobrazení.
     */
    public NumberText formatDisplay(Radix fmt, boolean noSeparator) {
        // Rendering works on a copy, so the entered text in display is not changed.
        NumberText text = new NumberText();
        text.copyFrom(display);
        NumberFormatter.getInstance()
                .render(text, fmt, mode, inputPart, numberFormat, expEntry, noSeparator, true);
        return text;
    }

    public BigDecimal toDecimal(Radix fmt) {
        return NumberFormatter.getInstance().toBigDecimal(display, fmt, mode);
    }

    public NumberText getDisplay() {
        return display;
    }

    /**
     * Zapíše výsledek výpočtu do zobrazení.
     */
    public void showResult(BigDecimal result, Radix fmt, DisplayNotation resultFormat,
            boolean noSeparator) {
        NumberFormatter formatter = NumberFormatter.getInstance();
        // Scientific formatting depends on the current layout setting, not on session state.
        CalcMode calcMode = CalcMode.forLayout(Settings2.getInstance().getLayout());
        formatter.format(result, display, fmt, mode, resultFormat, noSeparator,
                calcMode.isScientific());
    }

    /**
     * Přetížená metoda s noSeparator=false.
     */
    public void showResult(BigDecimal result, Radix fmt, DisplayNotation resultFormat) {
        showResult(result, fmt, resultFormat, false);
    }

    /**
     * Nastaví novou hodnotu zobrazení.
     */
    public void setNumberText(NumberText text) {
        display.copyFrom(text);
    }

    public boolean isActiveFull(Radix format, boolean fill) {
        String text = getActiveBuffer().toString();
        return NumberFormatter.getInstance().reachesDigitLimit(text, format, fill);
    }

    /**
     * Ověří mantisu vůči danému zobrazovacímu formátu.
     */
    public boolean isMantissaFull(Radix format, boolean fill) {
        String text = getMantissaBuffer().toString();
        return NumberFormatter.getInstance().reachesDigitLimit(text, format, fill);
    }

    public boolean isExponentFull(Radix fmt, boolean fill) {
        return NumberFormatter.getInstance().reachesExponentDigitLimit(getExponentBuffer().toString(), fmt,
                fill);
    }

    /**
     * Serializuje stav session.
     */
    public void writeState(ObjectOutputStream out) throws IOException {
        out.writeUTF(mode.name());
        display.writeState(out);
        out.writeUTF(numberFormat.name());
        out.writeBoolean(shiftActive);
        out.writeBoolean(hypActive);
        out.writeBoolean(fractionEntry);
        out.writeBoolean(expEntry);
        out.writeUTF(error.name());
        out.writeInt(cyclePart);
        out.writeInt(registerOperation);
        out.writeInt(inputPart);
        out.writeUTF(lastToken.name());
        equation.writeState(out);
    }

    /**
     * Deserializuje stav session.
     */
    public void readState(ObjectInputStream in, Version ver)
            throws IOException, ClassNotFoundException {
        // Read order mirrors writeState; the stored name STANDARD maps to NORM, and lastToken and
        // the equation are read only from versions that store them.
        this.mode = ResultFormat.valueOf(in.readUTF());
        display.readState(in, ver);
        String displayFormat = in.readUTF();
        if (displayFormat.equals("STANDARD")) {
            // Starší uložený název režimu.
            numberFormat = DisplayNotation.NORM;
        }
        else {
            numberFormat = DisplayNotation.valueOf(displayFormat);
        }
        this.shiftActive = in.readBoolean();
        this.hypActive = in.readBoolean();
        this.fractionEntry = in.readBoolean();
        this.expEntry = in.readBoolean();
        this.error = CalcError.valueOf(in.readUTF());
        this.cyclePart = in.readInt();
        this.registerOperation = in.readInt();
        this.inputPart = in.readInt();
        if (ver.isAtLeast(2, 3, 2)) {
            this.lastToken = Value.valueOf(in.readUTF());
        }
        if (ver.isAtLeast(13)) {
            this.equation.readState(in, ver);
        }
    }

    /**
     * Převezme stav od jiné session.
     */
    public void copyFrom(CalcSession other) {
        this.mode = other.mode;
        display.copyFrom(other.display);
        this.shiftActive = other.shiftActive;
        this.hypActive = other.hypActive;
        this.fractionEntry = other.fractionEntry;
        this.expEntry = other.expEntry;
        this.error = other.error;
        this.cyclePart = other.cyclePart;
        this.numberFormat = other.numberFormat;
        this.registerOperation = other.registerOperation;
        this.inputPart = other.inputPart;
        this.lastToken = other.lastToken;
        // The equation is copied like display, so later edits to one equation do not affect the
        // other session.
        this.equation = new Expression(other.equation);
    }
}
