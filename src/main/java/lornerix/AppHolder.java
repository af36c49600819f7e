/*
 * Process-wide static helpers built around one CalculatorActivity reference and a pair of scale
 * factors. Most methods read resources, the window or the display through that activity, so
 * setActivity must run before them or they throw a NullPointerException. Scale factors are stored
 * by setScale and take effect on screen only once applyScale redraws and relays the tree. The rest
 * is colour arithmetic on ARGB ints, screen and theme metrics, and launching market or web URIs,
 * with a missing handler silently ignored.
 */
package lornerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.CalculatorView;

/**
 * Holds the activity and scale referenced from low-level calls.
 */
public class AppHolder {
    
    /**
     * Single shared activity; replaced on each setActivity call and read by nearly every helper
     * here.
     */
    private static CalculatorActivity activity;
    
    /**
     * Both factors start at 1, so scale() returns its input unchanged until setScale is called.
     */
    private static float scaleX = 1;
    
    private static float scaleY = 1;
    
    /**
     * @return Calculator view of the activity.
     */
    public static CalculatorView getCalculatorView() {
        return activity.getCalculatorView();
    }
    
    public static Calculator getCalculator() {
        return getCalculatorView().getCalculator();
    }

    public static android.content.Context getContext() {
        return activity;
    }

    public static StyledNodeBase getTheme() {
        return (StyledNodeBase)getCalculatorView().getCurrentTheme();
    }

    /**
     * The smaller of the two scale factors; sizes that must keep their proportions use it.
     */
    public static float getScale() {
        // For example, scaleX 1.5 and scaleY 1.2 give 1.2, so scale(10) returns 12.
        return Math.min(scaleX, scaleY);
    }

    public static float scale(float value) {
        return value * getScale();
    }

    /**
     * Only stores the factors; the rootView argument is not used, and nothing is redrawn until
     * applyScale runs.
     */
    public static void setScale(View rootView, float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }
    
    public static void setActivity(CalculatorActivity activity) {
        AppHolder.activity = activity;
    }
    
    public static CalculatorActivity getActivity() {
        return activity;
    }
    
    public static boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Full screen is chosen per orientation in the settings dialog (settings.fullScreen.portrait
     * and settings.fullScreen.landscape, stored as fullScreenPortrait and fullScreenLandscape).
     */
    public static boolean isFullscreenEnabled() {
        Settings2 settings = Settings2.getInstance();
        return isPortrait() ? settings.isFullScreenPortrait() : settings.isFullScreenLandscape();
    }

    /**
     * Hides or shows the status bar of the window as the settings ask for the current orientation.
     */
    public static void applyFullscreen(Window window) {
        if (isFullscreenEnabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lays out and redraws the whole tree after the scale factors changed.
     */
    public static void applyScale(View rootView) {
        // Invalidation covers every descendant for redraw, then a single layout request on the
        // root lets the tree remeasure with the new factors.
        invalidateTree(rootView);
        rootView.requestLayout();
    }

    /**
     * Gets the screen size in pixels.
     *
     * @param flag True to get whole screen, false to subtract the status bar height.
     */
    public static Point getScreenSize(boolean flag) {
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point screenSize = new Point(dm.widthPixels, dm.heightPixels);
        if (!flag) {
            // getIdentifier returns 0 when the platform has no such dimension, in which case the
            // full height is returned.
            int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                screenSize.y -= getActivity().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return screenSize;
    }
    
    /**
     * @param styleId Theme attribute resolving to a style.
     * @return -1 indicates not found in the current theme.
     */
    public static int getThemeTextSize(int styleId) {
        int result;
        Activity activity = AppHolder.getActivity();
        int[] attributes = new int[] { android.R.attr.textSize };
        TypedValue value = new TypedValue();
        // The attribute resolves to a style resource id held in value.data, and that style is then
        // read for its textSize; -1 is returned when the style sets none.
        activity.getTheme().resolveAttribute(styleId, value, true);
        TypedArray array = activity.obtainStyledAttributes(value.data, attributes);
        result = array.getDimensionPixelSize(0, -1);
        return result;
    }
    
    public static float dpToPx(float dp) {
        // Example: 15 dp at density 2.0 gives 30.0 px; the result stays a float and callers cast
        // it.
        float px = dp * getActivity().getResources().getDisplayMetrics().density;
        return px;
    }

    /**
     * Invalidates the view and all its descendants.
     */
    public static void invalidateTree(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup)view).getChildCount(); index++) {
                invalidateTree(((ViewGroup)view).getChildAt(index));
            }
        }
    }
    
    /**
     * Divides the color channels by 0.7; black becomes a dark grey first.
     */
    public static int darkenColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        int result;
        // Pure black cannot grow by division, so it becomes (3,3,3), which later calls can raise
        // further.
        if (red == 0 && green == 0 && blue == 0) {
            result = android.graphics.Color.argb(alpha, 3, 3, 3);
        }
        else {
            int r = red;
            int g = green;
            int b = blue;

            double divisor = 0.7;
            // Channels of 1 or 2 are raised to 3 so that the integer division moves them: 3 / 0.7
            // = 4.28, truncated to 4.
            if (r > 0 && r < 3) r = 3;
            if (g > 0 && g < 3) g = 3;
            if (b > 0 && b < 3) b = 3;
            // The compound assignment truncates back to int, so 100 becomes 142, and 200 becomes
            // 285 before the clamp to 255 below; alpha is untouched.
            r /= divisor;
            g /= divisor;
            b /= divisor;
            result = android.graphics.Color.argb(alpha, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
        }
        return result;
    }

    public static int darkenColorSteps(int color, int count) {
        // Applies darkenColor count times; a count of zero or less returns the colour unchanged.
        for (int i = 0; i < count; i++) {
            color = darkenColor(color);
        }
        return color;
    }

    public static int lightenColor(int color) {
        int result;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        double multiplier = 0.7;
        // Each channel is scaled by 0.7 and truncated, so 100 becomes 70; repeated steps drive
        // small channels to 0, since 1 becomes 0.
        red *= multiplier;
        green *= multiplier;
        blue *= multiplier;
        result = Color.argb(alpha, Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
        return result;
    }
    
    /**
     * A grey of the same brightness (luma weights 0.299, 0.587, 0.114); alpha is kept.
     */
    public static int grayscale(int color) {
        // Example: pure red (255,0,0) gives 255 * 0.299 = 76.2, truncated to a grey of 76.
        int grey = (int)(Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        return Color.argb(Color.alpha(color), grey, grey, grey);
    }

    public static int lightenColorSteps(int color, int count) {
        for (int i = 0; i < count; i++) {
            color = lightenColor(color);
        }
        return color;
    }
    
    public static void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title argument is a message key looked up in Messages, while the message is shown as
        // given.
        builder.setTitle(Messages.getMessage(title)).setMessage(message).
                setPositiveButton(Messages.getMessage("dialog.okButton"), new NoOpClickListener()).
                create().show();
    }
    
    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // When no installed app can handle the URI, the exception is swallowed and nothing
        // happens.
        try {
            getActivity().startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No app handles the URI; nothing is opened.
        }
    }

    public static void openProMarket() {
        openUrl("market://details?id=cz.syredex.pro");
    }

    public static void openMarket() {
        openUrl("market://details?id=cz.syredex");
    }
    
    public static DeviceType getDeviceType() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        DeviceType result;
        // Physical size in inches from pixels per axis; 1080x1920 at 440 dpi gives 2.45 and 4.36,
        // a diagonal of about 5.0, so SMART_PHONE.
        float y = dm.heightPixels / dm.ydpi;
        float x = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(x*x + y*y);

        if (screenInches < 4) {
            result = DeviceType.SMALL_SMART_PHONE;
        } else {
            result = screenInches < 7 ? DeviceType.SMART_PHONE : DeviceType.TABLET;
        }
        return result;
    }

}
