package cz.syredex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BASIC calculator's display formats (FSE) and its memory keys. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndMemoryTest {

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
    public void fseCyclesFixSciEngAndEngSi() {
        assertEquals("12 345.", after("1 2 3 4 5 ="));
        assertEquals("12 345.000 000", after("FSE"));
        assertEquals("1.234 5 x 10^4", after("FSE"));
        assertEquals("12.345 x 10^3", after("FSE"));
        assertEquals("12.345 x 10^k", after("FSE"));
        assertEquals("12 345.", after("FSE"));
    }

    @Test
    public void storeAndRecallUseNumberedRegisters() {
        assertEquals("12.", after("5 STORE 1 CLEAR 7 STORE 2 RECALL 1 + RECALL 2 ="));
        assertEquals("5.", after("CLEAR RECALL 1"));
    }

    @Test
    public void memoryKeysAddSubtractAndRecall() {
        assertEquals("7.", after("5 M_IN 3 M_PLUS 1 M_MINUS CLEAR M_RECALL"));
    }

    @Test
    public void operatorWithoutRightOperandTakesTheShownNumber() {
        assertEquals("1.", after("6 / ="));
    }
}
