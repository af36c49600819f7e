package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import lornerix.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BASIC calculator's jobs, pressed on its keypad as a user would. */
@RunWith(RobolectricTestRunner.class)
public class BasicCalculatorTest {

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
    public void multiplicationBindsBeforeAdditionAndBracketsFirst() {
        assertEquals("24.", after("1 2 + 3 * 4 ="));
        assertEquals("60.", after("CLEAR ( 1 2 + 3 ) * 4 ="));
    }

    @Test
    public void divisionByZeroShowsAnErrorThatClearRecovers() {
        assertEquals("Error: Division by zero", after("1 / 0 ="));
        assertTrue(AppHolder.getCalculator().getInput().hasError());

        after("CLEAR");
        assertFalse(AppHolder.getCalculator().getInput().hasError());
        assertEquals("7.", after("7"));
    }

    @Test
    public void functionsFollowTheAngleUnitAndTheShiftedSides() {
        assertEquals("0.5", after("3 0 SIN"));
        assertEquals("90.", after("1 ASIN"));
        assertEquals("1.", after("DRG PI / 2 = SIN"));
        assertEquals("1.", after("DRG 1 0 0 SIN"));
        assertEquals("1.", after("1 HYP SIN HYP ASIN"));
        assertEquals("8.", after("2 POWY 3 ="));
    }

    @Test
    public void memoryKeepsAValueAcrossClear() {
        assertEquals("5.", after("5 M_IN CLEAR M_RECALL"));
    }
}
