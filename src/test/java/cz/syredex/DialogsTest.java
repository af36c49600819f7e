package cz.syredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import lornerix.AppHolder;
import lornerix.AppState;
import lornerix.CalcOption;
import lornerix.CalculatorLayout;
import lornerix.KeypadView;
import lornerix.OptionGroup;
import lornerix.Settings2;
import lornerix.ThemeViewPager;
import lornerix.UnitRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/** The BASIC calculator's dialogs, opened from its menu, keys and display as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    // the overflow menu's item ids (CalculatorView)
    private static final int VIEW_MODE = 1, SETTINGS = 2, THEME = 3, CLIPBOARD = 4, ABOUT = 8, UPGRADE = 9;

    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = CalculatorScreen.launch().get();
    }

    @After
    public void restoreSettings() {
        // the settings are one instance for the whole process: later tests start from the defaults
        Settings2.getInstance().resetDefaults();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the MENU key and picks the item from the overflow menu; returns the dialog it opened. */
    private AlertDialog menu(int itemId, String dialogTag) {
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        return dialogTag == null ? null : dialog(dialogTag);
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is open", fragment);
        assertTrue(tag + " shows", fragment.getDialog().isShowing());
        return (AlertDialog) fragment.getDialog();
    }

    private static <T extends View> T find(View view, Class<T> type, int nth) {
        List<View> found = new java.util.ArrayList<>();
        collect(view, type, found);
        return type.cast(found.get(nth));
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private void pick(AlertDialog dialog, int row) {
        shadowOf(find(dialog.getWindow().getDecorView(), ListView.class, 0)).performItemClick(row);
        idle();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int keypadPixel() {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 3 / 4);
    }

    @Test
    public void settingsOkAppliesTheDecimalComma() {
        CalculatorScreen.press(activity, "1 . 5");
        AlertDialog settings = menu(SETTINGS, "settingsDialog");
        ((RadioButton) settings.findViewById(R.id.dsCommaRB)).setChecked(true);
        ok(settings);

        assertFalse(settings.isShowing());
        assertEquals("1,5", CalculatorScreen.display());
    }

    private void chooseTheme(int index) {
        AlertDialog themes = menu(THEME, "themeDialog");
        find(themes.getWindow().getDecorView(), ThemeViewPager.class, 0).setCurrentItem(index);
        ok(themes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachThemeChangesTheKeypadsLookDuringTheTrial() {
        assertTrue(AppState.isDemo());
        String[] names = {"TI-30Xa", "silver", "BlueMetal", "luxfer", "default"};
        java.util.Set<Integer> looks = new java.util.HashSet<>();
        looks.add(keypadPixel());
        for (int index = 1; index <= names.length; index++) {
            chooseTheme(index % names.length);
            assertEquals(names[index - 1], AppHolder.getTheme().getName());
            looks.add(keypadPixel());
        }
        assertEquals(names.length, looks.size());
    }

    @Test
    public void afterTheTrialALockedThemeAsksForTheUpgrade() throws Exception {
        ((CalculatorActivity) activity).getSettings().setTrialStartTime(System.currentTimeMillis() - 30L * 86400000L);
        ((CalculatorActivity) activity).getSettings().save();
        activity = CalculatorScreen.launch().get();
        assertTrue(AppState.isFree());

        chooseTheme(2);
        assertEquals("default", AppHolder.getTheme().getName());
        ok(dialog("theme.upgrade"));
        assertEquals("market://details?id=cz.syredex.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppState.isFree());
    }

    @Test
    public void constKeyPutsTheChosenConstantOnTheDisplay() {
        CalculatorScreen.press(activity, "CONST");
        AlertDialog constants = dialog("constantDialog");
        pick(constants, 0);
        ListView group = find(constants.getWindow().getDecorView(), ListView.class, 0);
        lornerix.CalcConstant first = (lornerix.CalcConstant) group.getAdapter().getItem(0);
        pick(constants, 0);

        assertFalse(constants.isShowing());
        // the display shows the constant to its own number of digits
        assertEquals(first.getValue().doubleValue(), AppHolder.getCalculator().getInput().toDecimal(AppHolder.getCalculator().getBase()).doubleValue(), 1e-9);
    }

    @Test
    public void keysAndDialogsShowTheTextsOfTheMessagesBundle() {
        assertEquals("×", CalculatorScreen.button(activity, "*").getText().toString());
        CalculatorScreen.press(activity, "CONV");
        assertEquals("Unit conversion", shadowOf(dialog("conversionDialog")).getTitle().toString());
    }

    /** Types the keys, opens CONV and converts the shown value between the two units given by symbol. */
    private String convert(String keys, String fromSymbol, String toSymbol) {
        CalculatorScreen.press(activity, keys + " CONV");
        AlertDialog conversion = dialog("conversionDialog");
        View content = conversion.getWindow().getDecorView();
        for (int g = 0; g < UnitRegistry.unitGroups.size(); g++) {
            List<?> units = ((OptionGroup) UnitRegistry.unitGroups.get(g)).getOptions();
            int from = -1, to = -1;
            for (int u = 0; u < units.size(); u++) {
                String symbol = ((CalcOption) units.get(u)).getSymbol();
                if (symbol.equals(fromSymbol)) from = u;
                if (symbol.equals(toSymbol)) to = u;
            }
            if (from >= 0 && to >= 0) {
                find(content, Spinner.class, 0).setSelection(g);
                idle();
                find(content, Spinner.class, 1).setSelection(from);
                find(content, Spinner.class, 2).setSelection(to);
            }
        }
        ok(conversion);
        return CalculatorScreen.display();
    }

    @Test
    public void convKeyConvertsTheShownValue() {
        assertEquals("212.", convert("1 0 0", UnitRegistry.centigradeUnit.getSymbol(), UnitRegistry.fahrenheitUnit.getSymbol()));
        // a kilojoule is a thousand joules: 3 600 kJ in an hour are 1 000 W
        assertEquals("1 000.", convert("CLEAR 3 6 0 0", "kJ/h", "W"));
    }

    @Test
    public void clipboardCopiesTheDisplayAndPastesANumber() {
        CalculatorScreen.press(activity, "1 2 3 4 . 5");
        pick(menu(CLIPBOARD, "clipboardDialog"), 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 234.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "-42.25"));
        CalculatorScreen.press(activity, "CLEAR");
        pick(menu(CLIPBOARD, "clipboardDialog"), 2);
        assertEquals("-42.25", CalculatorScreen.display());
    }

    @Test
    public void dialogsRefuseInputTheyCannotUse() {
        // text that is no number is not pasted, and the clipboard dialog stays open
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "abc"));
        CalculatorScreen.press(activity, "7");
        AlertDialog clipboardDialog = menu(CLIPBOARD, "clipboardDialog");
        pick(clipboardDialog, 2);
        assertTrue(clipboardDialog.isShowing());
        assertEquals("7.", CalculatorScreen.display());
        clipboardDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // a digit count out of range is refused with an alert and no setting changes
        AlertDialog settings = menu(SETTINGS, "settingsDialog");
        find(settings.getWindow().getDecorView(), android.widget.EditText.class, 0).setText("0");
        ((RadioButton) settings.findViewById(R.id.dsCommaRB)).setChecked(true);
        ok(settings);
        // the settings dialog stays open with the user's entry, to be corrected
        assertTrue(settings.isShowing());
        assertEquals("0", find(settings.getWindow().getDecorView(), android.widget.EditText.class, 0).getText().toString());
        assertEquals(15, Settings2.getInstance().getPortraitSignificandDigits());
        assertEquals("7.", CalculatorScreen.display());
    }

    @Test
    public void displayTapListsPastResultsAndRestoresTheChosenOne() {
        CalculatorScreen.press(activity, "2 + 3 = 4 * 5 =");
        View display = AppHolder.getCalculatorView().getDisplayPanel();
        long t = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, display.getWidth() - 5, 5, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, display.getWidth() - 5, 5, 0));
        idle();
        AlertDialog history = dialog("resultHistoryDialog");
        assertEquals(2, find(history.getWindow().getDecorView(), ListView.class, 0).getCount());
        pick(history, 0);

        assertFalse(history.isShowing());
        assertEquals("5.", CalculatorScreen.display());
    }

    @Test
    public void viewModeExpandedSwapsTheKeypadLayout() {
        assertTrue(AppHolder.getCalculatorView().getButtonPanel() instanceof KeypadView);
        AlertDialog viewMode = menu(VIEW_MODE, "viewModeDialog");
        ((RadioButton) viewMode.findViewById(R.id.vmExpandedRB)).setChecked(true);
        ok(viewMode);

        assertFalse(viewMode.isShowing());
        assertTrue(AppHolder.getCalculatorView().getButtonPanel() instanceof CalculatorLayout);
    }

    @Test
    public void aboutAndUpgradeLeadToTheStoreAndBuyNothing() {
        AlertDialog about = menu(ABOUT, "aboutDialog");
        List<View> labels = new java.util.ArrayList<>();
        collect(about.getWindow().getDecorView(), TextView.class, labels);
        assertTrue("the version line shows the manifest's version",
                labels.stream().anyMatch(label -> "Version 1.0".contentEquals(((TextView) label).getText())));
        assertEquals(AppHolder.getDeviceType(), AppState.getDeviceType());
        about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=cz.syredex.pro", store.getDataString());
        assertTrue("upgrade keeps the about dialog open", about.isShowing());
        ok(about);
        assertFalse(about.isShowing());

        menu(UPGRADE, null);
        assertEquals("market://details?id=cz.syredex.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(AppState.isPro());
    }
}
