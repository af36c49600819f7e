package cz.syredex;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches the manifest's launcher activity under Robolectric,
 * presses the given keys through the keypad's own buttons (and menu entries by name), prints what the display shows and
 * writes target/screenshot.png. Run as {@code mvn -q test -Dtest=StartCalculator -Dkeys="1 + 2 ="}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCalculator {

    @Test
    public void start() throws Exception {
        Activity activity = CalculatorScreen.launch().get();
        Activity top = CalculatorScreen.press(activity, System.getProperty("keys", ""));
        System.out.println("Display: " + CalculatorScreen.display());
        File png = new File("target/screenshot.png");
        CalculatorScreen.screenshot(top, png);
        System.out.println("Screenshot: " + png);
    }
}
