package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cz.syredex.utils.CalculatorMode;

import lornerix.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void newInstallShowsTheCalculatorOnTheBasicEngineAndItsKeysReachIt() throws Exception {
        CalculatorActivity activity = (CalculatorActivity) CalculatorScreen.launch().get();

        assertEquals(CalculatorMode.BASIC, activity.getEngine().getMode());
        assertNotNull(activity.findViewById(R.id.kb));
        CalculatorScreen.press(activity, "4 2");
        assertEquals("42.", CalculatorScreen.display());
    }

    @Test
    public void displayModeAndSettingsSurviveAStopAndANewStart() throws Exception {
        ActivityController<? extends Activity> first = CalculatorScreen.launch();
        CalculatorScreen.press(first.get(), "1 2 + 3 =");
        Settings2.getInstance().setDecimalChar(',');
        first.pause().stop().destroy();
        Settings2.getInstance().resetDefaults();

        CalculatorActivity again = (CalculatorActivity) CalculatorScreen.launch().get();

        assertEquals(CalculatorMode.BASIC, again.getSettings().getMode());
        assertEquals(',', Settings2.getInstance().getDecimalChar());
        assertEquals("15,", CalculatorScreen.display());
    }

    @After
    public void resetSettings() {
        Settings2.getInstance().resetDefaults();
    }
}
