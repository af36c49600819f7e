package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cz.syredex.utils.CalculatorMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void newInstallStartsTheBasicCalculatorAndItsKeysReachTheEngine() throws Exception {
        CalculatorActivity activity = (CalculatorActivity) CalculatorScreen.launch().get();

        assertEquals(CalculatorMode.BASIC, activity.getEngine().getMode());
        assertNotNull(activity.findViewById(R.id.kb));
        CalculatorScreen.press(activity, "4 2");
        assertEquals("42.", CalculatorScreen.display());
    }

    @Test
    public void displayAndModeSurviveAStopAndANewStart() throws Exception {
        ActivityController<? extends Activity> first = CalculatorScreen.launch();
        CalculatorScreen.press(first.get(), "1 2 + 3 =");
        first.pause().stop().destroy();

        CalculatorActivity again = (CalculatorActivity) CalculatorScreen.launch().get();

        assertEquals(CalculatorMode.BASIC, again.getSettings().getMode());
        assertEquals("15.", CalculatorScreen.display());
    }
}
