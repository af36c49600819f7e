/*
 * Hosts the calculator screen: a display panel and a keypad panel stacked in a LinearLayout,
 * scaled to fit the screen and styled from the current theme. initialize() and reloadLayout()
 * build the children from Settings2, and onMeasure recomputes the scale whenever the screen size
 * changes. The class also serves the CalculatorHost callbacks: it opens dialogs, menus and
 * activities, and reads and writes the state file. Display refreshes coming from other threads are
 * posted to the main looper under calculator.lock, and a pending flag makes repeated requests
 * collapse into one post. setCalculator() must run before any method that touches the calculator
 * or its display model.
 */
package cz.syredex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import android.core.AngleMenuHelper;
import lornerix.AboutDialogFragment;
import lornerix.AngleUnit;
import lornerix.BaseCalcLayout;
import android.core.CalculatorHost;
import lornerix.Calculator;
import lornerix.Settings2;
import lornerix.SettingsDialog;
import lornerix.ClipboardDialog;
import lornerix.CalcConstant;
import lornerix.ConstantDialog;
import lornerix.ConversionDialog;
import lornerix.ScreenLayout;
import lornerix.CalcSession;
import lornerix.CalculatorDisplay;
import lornerix.CalculatorLayout;
import lornerix.Numeral;
import lornerix.AppState;
import android.core.OrientationPolicy;
import lornerix.KeypadLayout;
import lornerix.ResultFormat;
import lornerix.ResultHistoryDialog;
import lornerix.AppHolder;
import lornerix.KeypadView;
import lornerix.Messages;
import lornerix.StyledNodeBase;
import lornerix.ThemeDialog;
import lornerix.ThemeRegistry;
import lornerix.ViewModeDialog;

import cz.syredex.CalculatorActivity;
import cz.syredex.R;
import cz.syredex.view.help.HelpActivity;
import cz.syredex.view.memory.MemoryActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CalculatorView extends LinearLayout implements PopupMenu.OnMenuItemClickListener, CalculatorHost, AngleMenuHelper.AngleMenuListener {

  // name of file used to store calculation state
  public final String stateFileName = "SyreDex_state.cfg";
  /**
   * Set by setCalculator(); displayModel is cached from it at the same time, so the two always
   * belong to the same calculator.
   */
  private Calculator calculator;
  private CalcSession displayModel;
  private Settings2 settings;
  /**
   * True while a refresh runnable is queued on the main looper, so further off-thread requests do
   * not queue duplicates; cleared by that runnable and by onDraw.
   */
  private boolean refreshPending;
  /**
   * Same coalescing guard as refreshPending, but for updateDisplayPanel posts.
   */
  private boolean displayUpdatePending;

  private CalculatorDisplay displayPanel;
  private BaseCalcLayout buttonPanel;
  /**
   * Screen size used for the last scale computation; zero forces onMeasure to recompute the scale
   * on its next pass.
   */
  private int cachedWidth, cachedHeight;
  // menu ID constants
  private final int menuIdReserved = 6;
  /**
   * Overflow menu ids. addMenuItem also uses each id as the item's order, so the items appear
   * sorted by these values.
   */
  private final int viewModeMenuId = 1;
  private final int settingsMenuId = 2;
  private final int themeMenuId = 3;
  private final int clipboardMenuId = 4;
  private final int helpMenuId = 7;
  private final int aboutMenuId = 8;
  private final int upgradeMenuId = 9;
  /**
   * Angle conversion ids (101 to 106) and result format ids (201 to 205) are dispatched by
   * onModeSelected; their ranges keep them apart from the overflow ids.
   */
  private final int degToRadId = 101;
  private final int degToGradId = 102;
  private final int radToDegId = 103;
  private final int radToGradId = 104;
  private final int gradToDegId = 105;
  private final int gradToRadId = 106;
  private final int reducedFormatId = 201;
  private final int standardFormatId = 202;
  private final int mixedNumberFormatId = 203;
  private final int dmsFormatId = 204;
  private final int polarFormatId = 205;

  /**
   * Created lazily by the first addMenuItem call that has an icon, then shared by every icon after
   * it.
   */
  private ColorFilter iconTint = null;

  /**
   * A LinearLayout is a ViewGroup, which skips onDraw by default; clearing will-not-draw lets
   * onDraw paint the theme background. All three constructors do this.
   */
  public CalculatorView(Context context) {
    super(context);
    setWillNotDraw(false);
  }

  public CalculatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public CalculatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
  }

  public Calculator getCalculator() {
    return calculator;
  }

  public void setCalculator(Calculator calculator) {
    this.calculator = calculator;
    this.displayModel = calculator.getDisplayModel();
  }

  public CalcSession getDisplayModel() {
    return displayModel;
  }

  public BaseCalcLayout getButtonPanel() {
    return buttonPanel;
  }

  public CalculatorDisplay getDisplayPanel() {
    return displayPanel;
  }

  public Object getCurrentTheme() {
    // If no theme is registered under the profile name, the registry default is returned, so the
    // result is never the missing lookup.
    StyledNodeBase currentTheme = ThemeRegistry.findTheme(settings.getProfileName());
    return currentTheme != null ? currentTheme : ThemeRegistry.getDefaultTheme();
  }

  public boolean usesSplitLayout() {
    // the BASIC calculator's settings have no split layout: the display always stacks
    return false;
  }

  @Override
  public boolean isInteractive() {
    return true;
  }

  @Override
  public boolean isHistoryEnabled() { return false; }

  @Override
  public boolean isMemoryEnabled() { return true; }

  @Override
  public void onPostResume() {}

  @Override
  public void onPanelResume() {
    displayPanel.resume();
  }

  @Override
  public void onPanelPause() {
    displayPanel.pause();
  }

  @Override
  public void onPanelStart() {
    displayPanel.start();
  }

  @Override
  public void onPanelStop() {
    displayPanel.stop();
  }

  @Override
  public void onHostStart() {}

  @Override
  public void onHostStop() {}

  /**
   * The order matters. resetScale zeroes the cached size so the first measure computes a scale.
   * settings must be assigned before rebuildButtonPanel reads the layout. The display is added
   * before the keypad, so it starts at child index 0.
   */
  public void initialize() {
    resetScale();
    settings = Settings2.getInstance();
    AppHolder.applyFullscreen(AppHolder.getActivity().getWindow());
    displayPanel = new CalculatorDisplay(getContext());
    addView(displayPanel);
    setHapticFeedbackEnabled(true);
    rebuildButtonPanel();
  }

  private boolean isFullscreen() {
    Activity a = AppHolder.getActivity();
    // Reads the real window flag, which reloadLayout compares with the fullscreen setting to
    // decide whether to reapply it.
    return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
  }

  private boolean isSideBySide() {
    return usesSplitLayout() && !AppHolder.isPortrait();
  }

  private void applyStatusBarColor() {
    // Status bar coloring needs API 21. Below that the method returns without changing the window.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { return; }
    StyledNodeBase theme = AppHolder.getTheme();
    Activity a = AppHolder.getActivity();
    Window window = a.getWindow();
    // setStatusBarColor has no effect unless the window draws the system bar backgrounds, so this
    // flag is added first.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(theme.getInteger("CALC_STATUS_BAR_COLOR"));
  }

  public void onSettingsChanged() {
    reloadLayout();
    refreshDisplayPanel();
  }

  private void applyPadding() {
    StyledNodeBase theme = AppHolder.getTheme();
    // The theme border is scaled separately per axis. For example, a border of 10 with scale 2 x
    // 1.5 gives 20 px left and right and 15 px top and bottom.
    int basePadding = theme.getInt("CALCULATOR_BORDER");
    int horPadding = (int)(basePadding * AppHolder.getScaleX());
    int vertPadding = (int)(basePadding * AppHolder.getScaleY());
    setPadding(horPadding, vertPadding, horPadding, vertPadding);
    // Weight 0 keeps the keypad at its wrapped size. In side-by-side mode a right margin equal to
    // the horizontal padding separates it from the display.
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    if(isSideBySide()) {
      lp.setMargins(0, 0, horPadding, 0);
    }
    buttonPanel.setLayoutParams(lp);
  }

  public void rebuildButtonPanel() {
    Activity a = AppHolder.getActivity();
    // The old keypad is removed first so a rebuild never leaves two panels attached.
    if (buttonPanel != null) {
      removeView(buttonPanel);
    }
    OrientationPolicy orientationPolicy = OrientationPolicy.forMode(settings.getLayout());
    // Both orientations allowed leaves rotation free. Otherwise the single allowed orientation is
    // locked, and split layouts swap it: portrait-only locks sensor landscape when
    // usesSplitLayout() is true.
    if(orientationPolicy.supportsPortrait() && orientationPolicy.supportsLandscape()) {
      a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else if(orientationPolicy.supportsPortrait()) {
      a.setRequestedOrientation(usesSplitLayout() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      a.setRequestedOrientation(usesSplitLayout() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    // POCKET, PORTRAIT/LANDSCAPE and EXPANDED each get a different keypad class. PORTRAIT and
    // LANDSCAPE share one class that adapts to the chosen mode.
    switch(settings.getLayout()) {
      case POCKET: buttonPanel = new KeypadLayout(getContext()); break;
      case PORTRAIT:
      case LANDSCAPE: buttonPanel = new KeypadView(getContext()); break;
      case EXPANDED: buttonPanel = new CalculatorLayout(getContext()); break;
    }
    addView(buttonPanel);
  }

  public void updateOrientation() {
    boolean sideBySide = isSideBySide();
    boolean fullscreen = AppHolder.isFullscreenEnabled();
    setOrientation(sideBySide ? HORIZONTAL : VERTICAL);
    if(displayPanel != null) {
      // Side by side, the display fills the height and wraps its width. Stacked, it fills the
      // width and wraps its height. It takes extra space by weight only in split layouts.
      LayoutParams lp = new LayoutParams(sideBySide ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, sideBySide ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, usesSplitLayout() ? 1.0f : 0.0f);
      displayPanel.setLayoutParams(lp);
      // Side by side without fullscreen, the display goes after the keypad (index 1). Otherwise it
      // goes first. It is moved only when it is not already at that index, which avoids needless
      // relayouts.
      int requiredChildIndex = sideBySide && !fullscreen ? 1 : 0;
      if(indexOfChild(displayPanel) != requiredChildIndex) {
        removeView(displayPanel);
        addView(displayPanel, requiredChildIndex);
      }
      displayPanel.forceLayout();
    }
    // For the PORTRAIT and LANDSCAPE layouts the setting follows the device. For example, a device
    // in landscape with the PORTRAIT setting and no split switches the setting to LANDSCAPE and
    // asks the calculator to update.
    if(settings.getLayout() == ScreenLayout.PORTRAIT || settings.getLayout() == ScreenLayout.LANDSCAPE) {
      boolean portOrientation = AppHolder.isPortrait();
      // invert orientation when screen is in split mode
      if(usesSplitLayout()) {
        portOrientation = !portOrientation;
      }
      if(portOrientation != (settings.getLayout() == ScreenLayout.PORTRAIT)) {
        settings.setLayout(portOrientation ? ScreenLayout.PORTRAIT : ScreenLayout.LANDSCAPE);
        calculator.update(true, false, false);
      }
    }
  }

  @Override
  public void reloadLayout() {
    // Zeroing the cached size makes the next onMeasure compute the scale again for the rebuilt
    // keypad.
    resetScale();
    if(isFullscreen() != AppHolder.isFullscreenEnabled()) {
      AppHolder.applyFullscreen(AppHolder.getActivity().getWindow());
    }
    // The keypad must be rebuilt before applyPadding, which sets layout params on the new
    // buttonPanel.
    rebuildButtonPanel();
    if(displayPanel != null) {
      displayPanel.reload();
      displayPanel.requestLayout();
    }
    applyPadding();
    updateOrientation();
    applyStatusBarColor();
    // The parent is asked to lay out again too, since padding and orientation changes can alter
    // this view's own size.
    ViewParent parent = getParent();
    if(parent != null) {
      parent.requestLayout();
    }
    requestLayout();
    // the BASIC calculator's settings have no keep-screen-on option
  }

  @Override
  public void applyScale() {
    AppHolder.applyScale(this);
  }

  public void resetScale() {
    AppHolder.setScale(this, 1, 1);
    cachedWidth = 0;
    cachedHeight = 0;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Point ss = AppHolder.getScreenSize(AppHolder.isFullscreenEnabled());
    // The scale is recomputed only when the screen size differs from the cached one. A rotation or
    // a fullscreen toggle changes it, while ordinary measure passes reuse the previous scale.
    if(ss.x != cachedWidth || ss.y != cachedHeight) {
      cachedWidth = ss.x;
      cachedHeight = ss.y;
      computeScale();
      applyPadding();
      buttonPanel.refreshLayout();
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void computeScale() {
    StyledNodeBase theme = AppHolder.getTheme();
    Point ss = AppHolder.getScreenSize(AppHolder.isFullscreenEnabled());
    // The scale is reset to 1 before the keypad reports its minimum size, so the size is unscaled
    // and the ratios below are not applied twice.
    AppHolder.setScale(this, 1, 1);
    Point buttonPanelMinSize = buttonPanel.getMinimumSize();
    PointF minSize = new PointF(buttonPanelMinSize);
    int border = theme.getInt("CALCULATOR_BORDER");
    minSize.x += border * 2;
    minSize.y += border * 2;
    if(usesSplitLayout()) {
      // Split mode scales both axes by one factor taken from the width in portrait or the height
      // in landscape. For PORTRAIT and POCKET, the x factor is capped at half the screen width.
      // Example: width 1080, min width 320 gives 3.375, capped to 540/320 = 1.6875.
      float factor = AppHolder.isPortrait() ? ss.x / minSize.x : ss.y / minSize.y;
      float factorX = factor;
      if(settings.getLayout() == ScreenLayout.PORTRAIT || settings.getLayout() == ScreenLayout.POCKET) {
        factorX = Math.min(factor, ss.x * 0.5f / minSize.x);
      }
      AppHolder.setScale(this, factorX, factor);
    } else {
      // Stacked mode adds the display height to the keypad minimum, then scales each axis on its
      // own. Example: screen 1080x1920, keypad 300x400, border 10, display 100 gives 1080/320 =
      // 3.375 and 1920/520 ≈ 3.69.
      displayPanel.setDisplayMetrics(true);
      minSize.y += displayPanel.getDisplayHeight();
      AppHolder.setScale(this, ss.x / minSize.x, ss.y / minSize.y);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    AppHolder.getTheme().drawCalculatorBackground(canvas, this);
    // A frame has been drawn, so both pending flags are cleared and the next off-thread request
    // can post again.
    refreshPending = false;
    displayUpdatePending = false;
  }

  @Override
  public FileOutputStream getStateFileOutputStream() throws FileNotFoundException {
    return getContext().openFileOutput(stateFileName, Context.MODE_PRIVATE);
  }

  @Override
  public FileInputStream getStateFileInputStream() {
    FileInputStream fis = null;
    try {
      fis = getContext().openFileInput(stateFileName);
    } catch (FileNotFoundException e) {
      // state file not found - not an error
    }
    // Returns null when no state file exists yet, for example on first launch; callers must treat
    // null as "nothing to restore".
    return fis;
  }

  public void showViewModeDialog() {
    new ViewModeDialog().showDialog("viewModeDialog");
  }

  public void openSettings() {
    // the BASIC calculator's settings screen is its settings dialog
    new SettingsDialog().showDialog("settingsDialog");
  }

  public void showThemeDialog() {
    new ThemeDialog().showDialog("themeDialog");
  }

  public void showClipboardDialog() {
    new ClipboardDialog().showDialog("clipboardDialog");
  }

  public void openHelp() {
    Activity a = AppHolder.getActivity();
    Intent intent = new Intent(a, HelpActivity.class);
    a.startActivity(intent);
  }

  /**
   * A tap on the display shows the result history.
   */
  public void onDisplayClick() {
    openResultHistory(calculator.getState().getHistory());
  }

  public void showAboutDialog() {
    new AboutDialogFragment().showDialog("aboutDialog");
  }

  @Override
  public int openResultHistory(List<Numeral> entries) {
    ResultHistoryDialog dialog = new ResultHistoryDialog();
    // entries must really be an ArrayList, or this cast throws ClassCastException. The dialog gets
    // the current number format and base so it shows entries the way the display does.
    dialog.setResultHistory((ArrayList<Numeral>) entries);
    dialog.setFseMode(calculator.getDisplayModel().getNumberFormat());
    dialog.setNBase(calculator.getState().getBase());
    dialog.showDialog("resultHistoryDialog");
    // The history dialog works asynchronously, so no selection is returned here; -1 means
    // nothing was chosen.
    return -1;
  }

  @Override
  public CalcConstant showConstantDialog() {
    // The dialog is shown without waiting for it, so null is returned at once and any choice
    // reaches the calculator later through the dialog itself.
    new ConstantDialog().showDialog("constantDialog");
    return null;
  }

  @Override
  public BigDecimal showConversionDialog() {
    new ConversionDialog().showDialog("conversionDialog");
    return null;
  }

  @Override
  public void openMemoryStore() {
    Activity a = AppHolder.getActivity();
    Intent intent = new Intent(a, MemoryActivity.class);
    // The boolean extra tells MemoryActivity whether to store the current value (true) or recall
    // one (false).
    intent.putExtra("md.storeValue", true);
    a.startActivity(intent);
  }

  @Override
  public void openMemoryRecall() {
    Activity a = AppHolder.getActivity();
    Intent intent = new Intent(a, MemoryActivity.class);
    intent.putExtra("md.storeValue", false);
    a.startActivity(intent);
  }

  public void showErrorDialog(String messageResourceId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(Messages.getMessage("title.error"));
    builder.setMessage(Messages.getMessage(messageResourceId));
    builder.setPositiveButton(Messages.getMessage("dialog.okButton"), null);
    builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public void showErrorWithException(String messageResourceId, Exception e) {
    showErrorDialog(Messages.getMessage(messageResourceId) + " " + stateFileName + ": " + e.getMessage());
  }

  @Override
  public void refreshDisplayPanel() {
    if (displayPanel == null) {
      return;
    }
    // On the UI thread the display is refreshed at once. From another thread, one runnable is
    // posted to the main looper and later calls are dropped until it runs.
    if (calculator.isOnUiThread()) {
      displayPanel.refresh();
    } else {
      if (!refreshPending) {
        // The runnable holds calculator.lock so the display reads calculator state that no other
        // thread is changing at the same time.
        final Runnable r = new Runnable() { public void run()  { synchronized(calculator.lock) {
          refreshPending = false;
          displayPanel.refresh();
        }}};
        Handler h = new Handler(Looper.getMainLooper());
        h.post(r);
        refreshPending = true;
      }
    }
  }

  @Override
  public void updateDisplayPanel(final boolean animate){
    if(!displayUpdatePending) {
      // Only one update is queued at a time, and the animate value of the first request is the one
      // used. The posted task calls update only when the display exists and usesSplitLayout() is
      // true.
      final Runnable r = new Runnable() { public void run()  { synchronized(calculator.lock) {
        displayUpdatePending = false;
        if (displayPanel != null && usesSplitLayout()) {
          displayPanel.update(animate);
        }
      }}};
      Handler h = new Handler(Looper.getMainLooper());
      h.post(r);
      displayUpdatePending = true;
    }
  }

  @Override
  public void showToast(String messageResourceId, boolean longDuration) {
    Activity a = AppHolder.getActivity();
    Toast.makeText(a, Messages.getMessage(messageResourceId), longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showOverflowMenu() {
    CalculatorActivity a = AppHolder.getActivity();
    // Nothing is shown while the activity is in the background or after its state has been saved.
    if(!a.isForeground() || a.isStateSaved()) {
      return;
    }
    PopupMenu menu = new PopupMenu(getContext(), buttonPanel.getMenuButton());
    menu.setOnMenuItemClickListener(this);
    Menu mi = menu.getMenu();
    addMenuItem(mi, viewModeMenuId, "menu.viewMode", R.drawable.ic_tablet_android_black_24dp);
    addMenuItem(mi, settingsMenuId, "menu.settings", R.drawable.ic_settings_black_24dp);
    addMenuItem(mi, themeMenuId, "menu.theme", R.drawable.ic_style_black_24dp);
    addMenuItem(mi, clipboardMenuId, "menu.clipboard", R.drawable.ic_content_copy_black_24dp);
    addMenuItem(mi, helpMenuId, "menu.help", R.drawable.ic_help_black_24dp);
    addMenuItem(mi, aboutMenuId, "menu.about", R.drawable.ic_stars_black_24dp);
    // The upgrade entry is added only in the free or demo build.
    if(AppState.isFree() || AppState.isDemo()) {
      addMenuItem(mi, upgradeMenuId, "menu.upgrade", R.drawable.ic_flight_takeoff_black_24dp);
    }
    try {
      // Finds PopupMenu's private field named mPopup and calls its setForceShowIcon(true), so the
      // icons set in addMenuItem appear. Any reflection failure is printed, and the menu is still
      // shown without icons.
      Field[] fields = menu.getClass().getDeclaredFields();
      for (Field field : fields) {
        if("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object menuPopupHelper = field.get(menu);
          Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
          Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
          setForceIcons.invoke(menuPopupHelper, true);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    menu.show();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch(item.getItemId()) {
      case viewModeMenuId: showViewModeDialog(); return true;
      case settingsMenuId: openSettings(); return true;
      case themeMenuId: showThemeDialog(); return true;
      case clipboardMenuId: showClipboardDialog(); return true;
      case helpMenuId: openHelp(); return true;
      case aboutMenuId: showAboutDialog(); return true;
      case upgradeMenuId: AppHolder.openProMarket(); return true;
    }
    // Unknown ids return false so the click is not reported as handled.
    return false;
  }

  @Override
  public boolean onModeSelected(int itemId) {
    switch (itemId) {
      case degToRadId: calculator.convertAngleUnit(AngleUnit.DEG, AngleUnit.RAD); return true;
      case degToGradId: calculator.convertAngleUnit(AngleUnit.DEG, AngleUnit.GRAD); return true;
      case radToDegId: calculator.convertAngleUnit(AngleUnit.RAD, AngleUnit.DEG); return true;
      case radToGradId: calculator.convertAngleUnit(AngleUnit.RAD, AngleUnit.GRAD); return true;
      case gradToDegId: calculator.convertAngleUnit(AngleUnit.GRAD, AngleUnit.DEG); return true;
      case gradToRadId: calculator.convertAngleUnit(AngleUnit.GRAD, AngleUnit.RAD); return true;
      case reducedFormatId: calculator.setResultFormat(ResultFormat.FRACTION, calculator.getDisplayModel().getNumberFormat()); return true;
      case standardFormatId: calculator.setResultFormat(ResultFormat.STANDARD, calculator.getDisplayModel().getNumberFormat()); return true;
      // the BASIC calculator's ResultFormat has no mixed-number or polar format
      case mixedNumberFormatId: return false;
      case dmsFormatId: calculator.setResultFormat(ResultFormat.DMS, calculator.getDisplayModel().getNumberFormat()); return true;
      case polarFormatId: return false;
    }
    return false;
  }

  private void addDegreeItems(Dialog d) {
    AngleMenuHelper.addItem(d, degToRadId, "auMenu.degToRad", this);
    AngleMenuHelper.addItem(d, degToGradId, "auMenu.degToGrad", this);
  }

  private void addRadianItems(Dialog d) {
    AngleMenuHelper.addItem(d, radToDegId, "auMenu.radToDeg", this);
    AngleMenuHelper.addItem(d, radToGradId, "auMenu.radToGrad", this);
  }

  private void addGradItems(Dialog d) {
    AngleMenuHelper.addItem(d, gradToDegId, "auMenu.gradToDeg", this);
    AngleMenuHelper.addItem(d, gradToRadId, "auMenu.gradToRad", this);
  }

  @Override
  public void showAngleUnitMenu() {
    CalculatorActivity a = AppHolder.getActivity();
    if(!a.isForeground() || a.isStateSaved()) {
      return;
    }
    Dialog d = AngleMenuHelper.createDialog();
    AngleMenuHelper.setTitle(d, "auMenu.title");
    // Conversions from the current unit come first, then a separator, then the rest. Example: RAD
    // lists radToDeg and radToGrad, the separator, and then the degree and grad items.
    AngleUnit au = calculator.getState().getAngleUnit();
    switch(au) {
      case DEG:
        addDegreeItems(d);
        AngleMenuHelper.addSeparator(d, true);
        addRadianItems(d);
        addGradItems(d);
        break;
      case RAD:
        addRadianItems(d);
        AngleMenuHelper.addSeparator(d, true);
        addDegreeItems(d);
        addGradItems(d);
        break;
      case GRAD:
        addGradItems(d);
        AngleMenuHelper.addSeparator(d, true);
        addDegreeItems(d);
        addRadianItems(d);
        break;
    }
    AngleMenuHelper.show(d, buttonPanel.getAngleUnitConversionButton());
  }

  private void addMenuItem(Menu mi, int id, String captionResourceId, int iconResourceId) {
    // The id doubles as the item's order. An icon id of -1 means the item has no icon.
    MenuItem menuItem = mi.add(Menu.NONE, id, id, Messages.getMessage(captionResourceId));
    if(iconResourceId != -1) {
      if(iconTint == null) {
        int overflowIconTint = getContext().getResources().getColor(R.color.material_dark_gray);
        // A LightingColorFilter with multiply 0 and add set to the tint color turns every icon
        // pixel's RGB into that color while keeping its alpha, so black icons become gray.
        iconTint = new LightingColorFilter(0x00000000, overflowIconTint);
      }
      menuItem.setIcon(iconResourceId);
      menuItem.getIcon().setColorFilter(iconTint);
    }
  }

}
