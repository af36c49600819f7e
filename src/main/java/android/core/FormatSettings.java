package android.core;

import cz.syredex.utils.NumberDisplayMode;

/**
 * The number format the calculator shows its values in: display mode and digits.
 */
public class FormatSettings {
    private NumberDisplayMode displayMode;
    private int digits;

    public FormatSettings(NumberDisplayMode displayMode, int digits) {
        this.displayMode = displayMode;
        this.digits = digits;
    }

    public NumberDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(NumberDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }
}
