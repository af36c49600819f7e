package android.core;

import cz.syredex.utils.CalculatorMode;
import cz.syredex.utils.NumberDisplayMode;

import lornerix.Expression;
import lornerix.KeypadView;
import lornerix.ResultFormat;

/**
 * The engine behind the calculator screen. EngineFactory makes the BASIC or the ADVANCED one;
 * the one made last is the current instance.
 */
public abstract class CalculatorEngine implements Engine {
    /** Guards engine changes against the views that read the engine. */
    public static final Object LOCK = new Object();

    private static CalculatorEngine instance;

    protected CalculatorEngine() {
        instance = this;
    }

    public static CalculatorEngine getInstance() {
        return instance;
    }

    public abstract void setKeyboard(KeypadView keyboard);

    /** Redraws the calculator; modeChanged is true after a switch of engine. */
    public abstract void refresh(boolean modeChanged);

    /** Restores the calculation saved by save(). */
    public abstract void restoreSession();

    /** Saves the calculation; full also saves the history. */
    public abstract void save(boolean full);

    @Override
    public abstract CalculatorMode getMode();

    public abstract void applySettings(FormatSettings format, CalculatorMode mode, boolean extended);

    public abstract void insertValue(CalcValue value, Expression expression, NumberDisplayMode displayMode,
            ResultFormat outputFormat, boolean toHistory, boolean replace);

    public abstract ResultFormat getOutputFormat();
}
