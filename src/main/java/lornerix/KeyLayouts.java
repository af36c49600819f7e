/*
 * Key tables, each a grid of KeySpec, and the mode flags and counts that go with them. Each inner
 * array is one grid row, in order. Each KeySpec names its own column, so a column left out of a
 * row stays empty.
 */
package lornerix;

public class KeyLayouts extends CalcMode {

    /**
     * Three rows of small keys; the first row uses columns 0, 3 and 4 and leaves 1 and 2 empty.
     */
    public static final KeySpec[][] FUNCTION_KEYS = {
        {
            new KeySpec(0, ButtonDefinition.MENU), 
            new KeySpec(3, ButtonDefinition.BACKSPACE), 
            new KeySpec(4, ButtonDefinition.CLEAR),
        },
        {
            new KeySpec(0, ButtonDefinition.MIXED_FRACTION), 
            new KeySpec(1, ButtonDefinition.IMPROPER_FRACTION), 
            new KeySpec(2, ButtonDefinition.RECIPROC), 
            new KeySpec(3, ButtonDefinition.POW2), 
            new KeySpec(4, ButtonDefinition.ROOT2), 
        },
        {
            new KeySpec(0, ButtonDefinition.OPENING_BRACE),
            new KeySpec(1, ButtonDefinition.CLOSING_BRACE),
            new KeySpec(2, ButtonDefinition.M_PLUS),
            new KeySpec(3, ButtonDefinition.M_IN),
            new KeySpec(4, ButtonDefinition.M_RECALL),
        },
    };

    /**
     * Five rows of main keys with four columns each; RESULT spans 2, so it fills columns 2 and 3
     * after ANSWER and PERCENTAGE.
     */
    public static final KeySpec[][] NUMBER_KEYS = {
        {
            new KeySpec(0, ButtonDefinition.DIGIT_7), 
            new KeySpec(1, ButtonDefinition.DIGIT_8), 
            new KeySpec(2, ButtonDefinition.DIGIT_9),
            new KeySpec(3, ButtonDefinition.DIVISION),
        },
        {
            new KeySpec(0, ButtonDefinition.DIGIT_4), 
            new KeySpec(1, ButtonDefinition.DIGIT_5), 
            new KeySpec(2, ButtonDefinition.DIGIT_6), 
            new KeySpec(3, ButtonDefinition.MULTIPLICATION),
        },
        {
            new KeySpec(0, ButtonDefinition.DIGIT_1), 
            new KeySpec(1, ButtonDefinition.DIGIT_2), 
            new KeySpec(2, ButtonDefinition.DIGIT_3),
            new KeySpec(3, ButtonDefinition.SUBTRACTION),
        },
        {
            new KeySpec(0, ButtonDefinition.DIGIT_0), 
            new KeySpec(1, ButtonDefinition.DECIMAL_POINT), 
            new KeySpec(2, ButtonDefinition.NEGATION), 
            new KeySpec(3, ButtonDefinition.ADDITION),
        },
        {
            new KeySpec(0, ButtonDefinition.ANSWER), 
            new KeySpec(1, ButtonDefinition.PERCENTAGE), 
            new KeySpec(2, ButtonDefinition.RESULT, 2), 
        },           
    };

    @Override
    public boolean isPortraitOnly() {
        return true;
    }

    @Override
    public boolean hasStatusBar() {
        return false;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public boolean hasShadow() {
        return false;
    }

    @Override
    public int getColumnCount() {
        // Five equals the widest FUNCTION_KEYS row, columns 0 to 4.
        return 5;
    }

    @Override
    public int getRowCount() {
        // Matches the three FUNCTION_KEYS rows.
        return 3;
    }

    @Override
    public int getSpanLimit() {
        // Matches the four columns in each NUMBER_KEYS row.
        return 4;
    }

    @Override
    public int getPaddingUnits() {
        // Matches the five NUMBER_KEYS rows.
        return 5;
    }

}
