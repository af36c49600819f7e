package lornerix;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import cz.syredex.AlternativeActivity;
import cz.syredex.CalculatorActivity;

/**
 * The app's running activities as the low-level code reaches them (the Java shell's AppContext;
 * android.core.AppContext is the ADVANCED part's text helper).
 */
public class AppContext {

    private static CalculatorActivity calculatorActivity;

    private static AlternativeActivity alternativeActivity;

    public static void setCalculatorActivity(CalculatorActivity activity) {
        calculatorActivity = activity;
        AppHolder.setActivity(activity);
    }

    public static CalculatorActivity getCalculatorActivity() {
        return calculatorActivity;
    }

    public static CalculatorActivity getActivity() {
        return calculatorActivity;
    }

    public static void setAlternativeActivity(AlternativeActivity activity) {
        alternativeActivity = activity;
    }

    public static AlternativeActivity getAlternativeActivity() {
        return alternativeActivity;
    }

    /**
     * @return the application context of the running calculator.
     */
    public static Context getContext() {
        return calculatorActivity.getApplicationContext();
    }

    /**
     * The calculator has its own keypad: the soft keyboard stays hidden.
     */
    public static void applyWindowFlags(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Profiles are the registered themes, found by name.
     */
    public static StyledNodeBase findProfile(String profileId) {
        return ThemeRegistry.findTheme(profileId);
    }
}
