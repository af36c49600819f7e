package cz.syredex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import android.core.AppStatusProvider;

import cz.syredex.utils.CalculatorMode;

import lornerix.AppHolder;
import lornerix.CalcButton2;
import lornerix.Calculator;
import lornerix.CalculatorDisplay2;
import lornerix.Messages;
import lornerix.Value;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the started app as a user would: the launcher activity, its keys and its display. */
final class CalculatorScreen {

    private static final Map<String, Value> SHORT = new HashMap<>();

    static {
        for (int d = 0; d <= 9; d++) SHORT.put(String.valueOf(d), Value.valueOf("DIGIT_" + d));
        SHORT.put("+", Value.ADDITION);
        SHORT.put("-", Value.SUBTRACTION);
        SHORT.put("*", Value.MULTIPLICATION);
        SHORT.put("×", Value.MULTIPLICATION);
        SHORT.put("/", Value.DIVISION);
        SHORT.put("÷", Value.DIVISION);
        SHORT.put("=", Value.RESULT);
        SHORT.put("(", Value.OPENING_BRACE);
        SHORT.put(")", Value.CLOSING_BRACE);
        SHORT.put(".", Value.DECIMAL_POINT);
    }

    private CalculatorScreen() {
    }

    /**
     * Starts the BASIC calculator: on its first start, an install in its trial (started today on an earlier
     * version) whose user chose BASIC; later starts keep what the runs saved.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        if (!saved.contains("mode")) {
            Field limit = CalculatorActivity.class.getDeclaredField("UPGRADE_COUNT_LIMIT");
            limit.setAccessible(true);
            saved.edit().putString("mode", CalculatorMode.BASIC.name()).putInt("trialVersion", limit.getInt(null))
                    .putLong("trialStartTime", System.currentTimeMillis()).commit();
        }
        return launchAsSaved();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as a new process would: without the last run's AppStatus. */
    static ActivityController<? extends Activity> launchAsSaved() throws Exception {
        Field status = AppStatusProvider.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(null, null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cz.syredex");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Presses the keys, separated by spaces: a Value name (SIN, M_PLUS...), 0-9 + - * / = ( ) . or a menu
     * entry by its text's name (menu.settings, menu.help...). Returns the screen on top: the one a menu
     * entry started, else the calculator.
     */
    static Activity press(Activity activity, String keys) {
        Activity top = activity;
        for (String key : keys.trim().split("\\s+")) {
            if (key.isEmpty()) continue;
            if (key.startsWith("menu.")) {
                top = pickMenuEntry(activity, key);
                continue;
            }
            Value value = SHORT.containsKey(key) ? SHORT.get(key) : Value.valueOf(key);
            View root = activity.getWindow().getDecorView();
            CalcButton2 button = find(root, value, false);
            if (button == null) {
                button = find(root, value, true);
                if (button == null) throw new IllegalArgumentException("No key " + key + " on the keypad");
                find(root, Value.SECOND_FUNCTION, false).performClick();
            }
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return top;
    }

    private static Activity pickMenuEntry(Activity activity, String name) {
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(Messages.getMessage(name))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(activity).peekNextStartedActivity();
                if (started == null || started.getComponent() == null) return activity;
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    Activity opened = Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    return opened;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No menu entry " + name);
    }

    /** The keypad's button for the key (named as in press), on its unshifted side. */
    static CalcButton2 button(Activity activity, String key) {
        return find(activity.getWindow().getDecorView(), SHORT.containsKey(key) ? SHORT.get(key) : Value.valueOf(key), false);
    }

    private static CalcButton2 find(View view, Value value, boolean shifted) {
        if (view instanceof CalcButton2) {
            CalcButton2 button = (CalcButton2) view;
            return (shifted ? button.getShiftCommand() : button.getCommand()) == value ? button : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalcButton2 found = find(group.getChildAt(i), value, shifted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the calculator's display shows: the number, or the error text in its place. */
    static String display() {
        Calculator calculator = AppHolder.getCalculator();
        ViewGroup panel = AppHolder.getCalculatorView().getDisplayPanel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof CalculatorDisplay2 && ((CalculatorDisplay2) child).getErrorMessage() != null) {
                return ((CalculatorDisplay2) child).getErrorMessage();
            }
        }
        return calculator.getInput().formatDisplay(calculator.getBase(), false).toString();
    }

    static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // a dialog that a key opened on this screen (CONST, CONV) is drawn over the middle of the screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
