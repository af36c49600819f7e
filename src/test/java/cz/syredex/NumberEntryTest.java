package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import lornerix.AppHolder;
import lornerix.CalcError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entering numbers on the BASIC keypad: exponents, fractions, degrees-minutes-seconds, radixes. */
@RunWith(RobolectricTestRunner.class)
public class NumberEntryTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = CalculatorScreen.launch().get();
    }

    private String after(String keys) {
        CalculatorScreen.press(activity, keys);
        return CalculatorScreen.display();
    }

    @Test
    public void exponentEntryScalesTheMantissa() {
        assertEquals("1.5 x 10^3", after("1 . 5 EXPONENT 3"));
        assertEquals("1 500.", after("="));
        assertEquals("0.001 5", after("CLEAR 1 . 5 EXPONENT 3 NEGATION ="));
    }

    @Test
    public void mixedFractionsAddAsFractions() {
        assertEquals("1 + 2 / 3", after("1 MIXED_FRACTION 2 MIXED_FRACTION 3"));
        assertEquals("2 + 2 / 3", after("+ 1 ="));
    }

    @Test
    public void twoPartFractionIsNumeratorOverDenominatorAndShowsImproperOnRequest() {
        assertEquals(" + 1 / 2", after("1 MIXED_FRACTION 3 + 1 MIXED_FRACTION 6 ="));
        assertEquals("2 + 1 / 3", after("CLEAR 7 MIXED_FRACTION 3 ="));
        assertEquals(" + 7 / 3", after("IMPROPER_FRACTION"));
        assertEquals("2 + 1 / 3", after("IMPROPER_FRACTION"));
        assertEquals(" + 5 / 2", after("CLEAR 2 . 5 IMPROPER_FRACTION"));
        // a whole result stays a plain number
        assertEquals("0.", after("CLEAR 1 MIXED_FRACTION 2 - 1 MIXED_FRACTION 2 ="));
    }

    @Test
    public void degreesMinutesSecondsAddAndConvert() {
        assertEquals("1°30´", after("1 DMS 3 0 DMS"));
        assertEquals("2°15´15´´", after("1 5 DMS + 0 DMS 4 5 DMS ="));
        assertEquals("1°30´0´´", after("CLEAR 1 . 5 REDMS"));
        assertEquals("1.5", after("REDMS"));
    }

    @Test
    public void hexEntryConvertsAndDigitsOutsideTheRadixAreIgnored() {
        assertEquals("100", after("BASE_HEX DIGIT_F DIGIT_F + 1 ="));
        assertEquals("256.", after("BASE_DEC"));
        // 64 bits: the lowest 63 bits of 8000000000000000 are zero, its top bit is kept
        assertEquals("8000 0000 0000 0000", after("CLEAR BASE_HEX 8 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 AND 8 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 ="));
        // in binary, 2 and 3 are no digits: 0 / 0 remains
        after("BASE_BIN CLEAR 2 / 3 =");
        assertTrue(AppHolder.getCalculator().getInput().hasError());
        assertEquals(CalcError.DIVISION_BY_ZERO, AppHolder.getCalculator().getInput().getError());
    }
}
