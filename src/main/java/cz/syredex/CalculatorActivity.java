/*
 * Main calculator screen that owns the current engine, the keypad view and the loaded AppSettings.
 * onCreate validates the install, installs a crash handler and registers the screen in AppContext.
 * initSession then loads the settings and decides activation state, launch count, mode and the
 * restarted flag. After that, onCreate builds the engine for the saved mode and places the keypad,
 * with an optional ad above it. Each onResumeFragments shows at most one prompt, checked in a
 * fixed order. onStop persists the engine and settings. Mode changes go through switchMode and
 * setEngine, which replace the engine under CalculatorEngine.LOCK. Other screens' results arrive
 * in onActivityResult, branched by request code.
 */
package cz.syredex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.view.KeyEvent;
import android.view.View;

import android.core.ActivationState;
import android.core.Ads;
import android.core.AdvancedEngine;
import android.core.Analytics;
import lornerix.AppContext;
import android.core.AppInfo;
import android.core.AppSettings;
import android.core.AppStatus;
import android.core.AppStatusProvider;
import android.core.CalcValue;
import android.core.CalculatorEngine;
import android.core.CalculatorSettings;
import android.core.CommonUtils;
import android.core.CrashHandler;
import android.core.CrashLog;
import android.core.DeviceHelper;
import android.core.Engine;
import android.core.EngineFactory;
import android.core.EngineProvider;
import android.core.Errors;
import android.core.FormatSettings;
import android.core.Initializer;
import lornerix.KeypadView;
import android.core.MessageDialog;
import android.core.NoticeDialog;
import android.core.Platform;
import android.core.RatingDialog;
import android.core.StringCipher;
import android.core.StringCodec;
import android.core.TouchPoints;
import android.core.Tracking;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.syredex.utils.CalculatorMode;
import cz.syredex.utils.NumberDisplayMode;
import cz.syredex.view.upgrade.UpgradeActivity;

public final class CalculatorActivity extends FragmentActivity implements EngineProvider {

    // @formatter:off
    public static final int REQUEST_RESULT = 1;
    /**
     * Request codes 1 to 4 choose the branch taken in onActivityResult.
     */
    public static final int REQUEST_TOGGLE = 2;
    public static final int REQUEST_RECREATE = 3;
    public static final int REQUEST_NUMBER_DISPLAY = 4;
    public static final String EXTRA_KEY_RESULT = StringCodec.decode((Object) "");
    public static final String EXTRA_KEY_FLAG = StringCipher.decode("");
    /**
     * Minimum days between two upgrade prompts in maybeShowUpgradePrompt.
     */
    private static final int UPGRADE_DAYS = 15;
    /**
     * Launches counted in initSession that must accumulate before an upgrade prompt.
     */
    private static final int UPGRADE_SESSION_THRESHOLD = 20;
    /**
     * Compared against the stored trial version code in initSession; below it, a new trial start
     * is recorded.
     */
    private static final int UPGRADE_COUNT_LIMIT = 75;
    /**
     * Stops less than 30 s (30000 ms) before the next initSession count as a restart.
     */
    public static final int SESSION_TIMEOUT_SECONDS = 30;
    /**
     * isRecentSession accepts 0 to 21 whole days since the trial start.
     */
    public static final int RECENT_DAYS = 21;
    /**
     * Rating delay counted from the reminder time once one is stored; RATING_DAYS is counted from
     * the first launch.
     */
    private static final int RATING_FIRST_DELAY_DAYS = 14;
    private static final int RATING_DAYS = 15;
    /**
     * maybeShowWelcome runs while the stored last version code is below 129.
     */
    private static final int WELCOME_VERSION_THRESHOLD = 129;
    // @formatter:on

    private CalculatorEngine engine;
    private KeypadView keyboard;
    /**
     * True from onResumeFragments until onPause.
     */
    private boolean resumed;
    private Object adController;
    private View adView;
    private AppSettings settings;
    /**
     * True from onSaveInstanceState until the next onResumeFragments.
     */
    private boolean stateSaved;
    /**
     * Keeps CrashLog.flush to one call per instance.
     */
    private boolean crashReportSent = false;
    private AppInfo appInfo;

    public View getAdView() {
        return adView;
    }

    /** The version code of this install, as the licence dialog (ResultDialog) shows it. */
    public static int getVersionCode() {
        return AppStatusProvider.get().getVersionCode();
    }

    public static void reportCrash(CalculatorActivity activity, Throwable e) {
        activity.sendCrashReport(e);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public KeypadView getKeyboard() {
        return keyboard;
    }

    public cz.syredex.view.CalculatorView getCalculatorView() {
        return keyboard.getCalculatorView();
    }

    public boolean isForeground() {
        return resumed;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    /** Whether the activity is in front and may show dialogs (resumed, its state not saved yet). */
    public boolean isReady() {
        return resumed && !stateSaved;
    }

    public Object getAdController() {
        return adController;
    }

    public AppSettings getSettings() {
        return settings;
    }

    @Override
    public Engine getEngine() {
        return engine;
    }

    /**
     * Requires engine and settings to be set. The keypad is created in code with id kb and linked
     * both ways with the engine before setup. When ads are supported, the ad is pinned to the top
     * and the keypad's top to the ad's bottom; otherwise the keypad fills the parent.
     */
    private void setupLayout() {
        // @formatter:off
        ConstraintLayout layout = findViewById(R.id.calculator_fragment);

        keyboard = new KeypadView(this);
        keyboard.setId(R.id.kb);
        layout.addView(keyboard);
        keyboard.setEngine(engine);
        engine.setKeyboard(keyboard);

        keyboard.setup();

        ConstraintSet set = new ConstraintSet();

        set.constrainWidth(R.id.kb, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(R.id.kb, ConstraintSet.MATCH_CONSTRAINT);

        set.connect(R.id.kb, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(R.id.kb, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(R.id.kb, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        if (settings.isAdSupported()) {
            adView = Ads.createAdView(this);
            layout.addView(adView);

            set.constrainWidth(R.id.ad, ConstraintSet.MATCH_CONSTRAINT);
            set.constrainHeight(R.id.ad, ConstraintSet.WRAP_CONTENT);
            // The ad keeps at least the height Ads reports even before it has loaded content.
            set.constrainMinHeight(R.id.ad, Ads.getMinHeight(adView));

            set.connect(R.id.ad, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(R.id.ad, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(R.id.ad, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

            set.connect(R.id.kb, ConstraintSet.TOP, R.id.ad, ConstraintSet.BOTTOM, 0);
        } else {
            set.connect(R.id.kb, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        }

        layout.setConstraintSet(set);
        // @formatter:on

        AppContext.applyWindowFlags(getWindow());
    }

    /**
     * The hardware menu key opens the keypad's menu instead of the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            keyboard.showMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        stateSaved = false;

        appInfo = AppInfo.create(this);
        // When the install check is required and fails, creation stops here with nothing set up.
        if (appInfo.requiresCheck() && !appInfo.isValid()) return;

        Platform.setDeviceHelper(new DeviceHelper());
        // Any uncaught exception goes to a CrashHandler bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        AppContext.setCalculatorActivity(this);

        // Clears a stale secondary-screen registration left from an earlier instance.
        AppContext.setAlternativeActivity(null);

        initTracking();

        // initSession creates settings, and the ad check and layout below read them, so it must
        // run first.
        initSession();

        AppStatus countryInfo = AppStatusProvider.get();
        countryInfo.init(this);

        adController = Analytics.init(this, countryInfo.getActivationState());

        if (settings.isAdSupported()) {
            Ads.init(this);
        }

        Initializer.run();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        // -1 marks "never set", so the first launch time is recorded only once.
        if (settings.getFirstLaunchTime() == -1) {
            settings.setFirstLaunchTime(System.currentTimeMillis());
        }

        appInfo.start();

        CalculatorMode mode = settings.getMode();
        // The engine must exist before setupLayout, which links it to the keypad.
        engine = EngineFactory.create(mode);
        setupLayout();

        engine.refresh(false);

        ensureDefaultProfile();

        // The previous session is restored only before setup is completed and only when restore is
        // enabled.
        if (!settings.isSetupCompleted()) {
            CalculatorSettings manager = CalculatorSettings.getInstance();
            if (manager.isRestoreEnabled()) engine.restoreSession();
        }

        CalculatorSettings manager = CalculatorSettings.getInstance();
        Analytics.logSettings(mode, manager.getFormatSettings(), manager.getProfileId(), manager.getPrecision(), manager.getDecimalSeparator(), manager.getDigitGrouping(), manager.getAngleUnit(), manager.getKeyboardLayout(), manager.getHapticFeedback());

        keyboard.onReady();
    }

    /**
     * Skipped on restricted devices and for purchasers. For example, 20 launches with the last
     * prompt 15 or more days ago shows the prompt, then resets the count to 0 and stores the
     * prompt time. A stored time of 0 gives a huge day count, so only the launch count then
     * decides.
     */
    private boolean maybeShowUpgradePrompt() {
        AppStatus geoInfo = AppStatusProvider.get();
        boolean shownDialog = false;

        if (!DeviceHelper.isRestrictedDevice(this) && !geoInfo.isPurchased()) {

            long day = CommonUtils.toDays(System.currentTimeMillis() - settings.getLastUpgradePromptTime());

            if (!geoInfo.isPurchased() && !geoInfo.isPromotionDisabled() && settings.getLaunchCount() >= UPGRADE_SESSION_THRESHOLD && day >= UPGRADE_DAYS) {
                settings.setLaunchCount(0);
                settings.setLastUpgradePromptTime(System.currentTimeMillis());
                String message = geoInfo.isLite() ? StringCipher.decode("")
                        : StringCodec.decode((Object) "");
                UpgradeActivity.show(message, StringCipher.decode(""), geoInfo.isLite());
                shownDialog = true;
            }
        }
        return shownDialog;
    }

    @Override
    public void onStop() {
        // Saved before the settings, so the mode stored below matches what the engine holds.
        engine.save(true);

        AppStatus geoInfo = AppStatusProvider.get();
        settings.setPurchased(geoInfo.isPurchased());
        settings.setLastVersionCode(geoInfo.getVersionCode());

        settings.setMode(engine.getMode());
        settings.setLastStopTime(System.currentTimeMillis());
        settings.save();

        super.onStop();
    }

    /**
     * A fresh AppSettings is loaded on each call. A NEW activation becomes FREE when ads are
     * supported. Otherwise it becomes TRIAL if the trial started within RECENT_DAYS, or stays NEW;
     * a stored trial version below UPGRADE_COUNT_LIMIT records a new trial start and forces the
     * default mode.
     */
    public void initSession() {
        settings = new AppSettings();
        settings.load();

        boolean recreate = false;

        AppStatus geoInfo = AppStatusProvider.get();
        if (geoInfo.getActivationState() == ActivationState.NEW) {

            if (!settings.isAdSupported()) {
                if (settings.getTrialVersion() < UPGRADE_COUNT_LIMIT) {
                    settings.setTrialVersion(geoInfo.getVersionCode());
                    settings.setTrialStartTime(System.currentTimeMillis());
                    recreate = true;
                }

                geoInfo.setActivationState(isRecentSession() ? ActivationState.TRIAL : ActivationState.NEW);
            } else {
                geoInfo.setActivationState(ActivationState.FREE);
                recreate = false;
            }
        }

        if (geoInfo.isLite() || geoInfo.isTrial()) {
            settings.setLaunchCount(settings.getLaunchCount() + 1);
        }

        if (settings.getMode() == null || recreate) {
            // The default mode is BASIC for the lite edition and ADVANCED otherwise.
            settings.setMode(geoInfo.isLite() ? CalculatorMode.BASIC : CalculatorMode.ADVANCED);
        }

        // Example: last stop at time T. A start at T+29 s is a restart; a start at T+30 s is not.
        if (System.currentTimeMillis() >= settings.getLastStopTime() + SESSION_TIMEOUT_SECONDS * 1000) {
            settings.setRestarted(false);
        } else {
            settings.setRestarted(true);
        }
    }

    /**
     * Shown once, since the flag is set here and persisted when onStop saves. Example: with no
     * reminder and first launch on day 100, it shows from day 115; with a reminder on day 200, it
     * shows from day 214.
     */
    private boolean maybeShowRatingPrompt() {
        if (settings.isRatingShown()) return false;

        boolean shownDialog = false;

        long days = CommonUtils.toDays(System.currentTimeMillis());
        boolean shouldShow;
        if (settings.getRatingReminderTime() == 0) {
            shouldShow = days >= (CommonUtils.toDays(settings.getFirstLaunchTime()) + RATING_DAYS);
        } else {
            shouldShow = (days >= (CommonUtils.toDays(settings.getRatingReminderTime()) + RATING_FIRST_DELAY_DAYS));
        }

        if (shouldShow) {
            RatingDialog dialog = new RatingDialog();
            dialog.show("");
            settings.setRatingShown(true);
            shownDialog = true;
        }
        return shownDialog;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, and each branch expects its extras to be present; a missing
        // Boolean extra fails on unboxing.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == REQUEST_RESULT) {
            CalcValue result = (CalcValue) data.getSerializableExtra(StringCodec.decode((Object) ""));
            boolean selectFlag = (Boolean) data.getSerializableExtra(StringCipher.decode(""));

            CalculatorEngine engine = CalculatorEngine.getInstance();
            // The advanced engine takes the value together with the selection flag; other modes
            // insert it with no formatting overrides.
            if (engine.getMode() == CalculatorMode.ADVANCED) {
                ((AdvancedEngine) engine).putValue(result, selectFlag);
            } else {
                engine.insertValue(result, null, null, null, false, false);
            }

        } else if (requestCode == REQUEST_TOGGLE) {
            boolean modeset = (Boolean) data.getSerializableExtra(StringCodec.decode((Object) ""));
            switchMode(modeset, true);

        } else if (requestCode == REQUEST_RECREATE) {
            recreate();

        } else if (requestCode == REQUEST_NUMBER_DISPLAY) {
            CalcValue result = (CalcValue) data.getSerializableExtra("");
            boolean keepMode = (Boolean) data.getSerializableExtra("");

            // keepMode requires the current engine to be an AdvancedEngine. Otherwise the value is
            // inserted with the returned display mode and the engine's current output format.
            if (keepMode) {
                AdvancedEngine progEngine = (AdvancedEngine) engine;
                progEngine.putValue(result, false);
            } else {
                NumberDisplayMode display = (NumberDisplayMode) data.getSerializableExtra("");
                engine.insertValue(result, null, display, engine.getOutputFormat(), false, false);
            }
        }
    }

    /**
     * modeset is stored as the ad-supported setting and the activation becomes FREE. true moves
     * BASIC to ADVANCED. false moves ADVANCED to BASIC unless the trial is still recent. The
     * screen is always recreated afterwards.
     */
    public void switchMode(boolean modeset, boolean restart) {
        settings.setAdSupported(modeset);
        settings.setRestarted(true);
        settings.save();

        AppStatus geoInfo = AppStatusProvider.get();
        geoInfo.setActivationState(ActivationState.FREE);

        CalculatorMode currMode = engine.getMode();
        if (modeset && currMode == CalculatorMode.BASIC) {
            CalculatorSettings manager = CalculatorSettings.getInstance();
            setEngine(manager.getFormatSettings(), CalculatorMode.ADVANCED, manager.isExtended());
        } else if (!modeset && currMode == CalculatorMode.ADVANCED) {
            if (!isRecentSession()) {
                CalculatorSettings manager = CalculatorSettings.getInstance();
                setEngine(manager.getFormatSettings(), CalculatorMode.BASIC, manager.isExtended());
            }
        }

        recreate();
    }

    @Override
    public void onPause() {
        // Makes isReady false while the screen is not in front.
        resumed = false;

        if (adView != null) Ads.pause(adView);

        TouchPoints.select(null);

        super.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Blocks dialogs via isReady until the next onResumeFragments.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Falls back to the default profile id when the stored id no longer names a known profile.
     */
    private void ensureDefaultProfile() {
        CalculatorSettings manager = CalculatorSettings.getInstance();
        if (AppContext.findProfile(manager.getProfileId()) == null) {
            manager.setProfileId(CalculatorSettings.DEFAULT_PROFILE_ID);
        }
    }

    /**
     * On API 24+, a DeadSystemException exits at once because no new screen can be started.
     * Otherwise the report screen is launched in a new, cleared task with the error text, the log
     * is flushed at most once, and the process exits.
     */
    private void sendCrashReport(Throwable e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                e instanceof DeadSystemException) {
            System.exit(1);
        }

        // @formatter:off
        Intent intent = new Intent(this, SendCrashReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!crashReportSent) {
            CrashLog.flush();
            crashReportSent = true;
        }

        intent.putExtra("", Errors.toReport(e));
        startActivity(intent);
        // @formatter:on

        System.exit(1);
    }

    private boolean maybeShowFirstRunNotice() {
        boolean shownNotice = false;

        AppStatus geoInfo = AppStatusProvider.get();
        // -1 means no version code has been stored yet. Storing the current one right after makes
        // this notice appear only once.
        if (settings.getLastVersionCode() == -1 && !geoInfo.isPromotionDisabled() && !geoInfo.isTrial()) {
            MessageDialog dialog = new MessageDialog();
            dialog.setTitle(StringCipher.decode(""));
            dialog.setMessage(StringCodec.decode((Object) ""));
            dialog.show("");
            shownNotice = true;
            settings.setLastVersionCode(geoInfo.getVersionCode());
        }

        return shownNotice;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppContext.applyWindowFlags(getWindow());
        }
    }

    public void initTracking() {
        Tracking.init(AppContext.getContext());
    }

    /** The analytics collector the ADVANCED part logs its events to (the one {@link Tracking} holds). */
    public FirebaseAnalytics getFirebaseAnalytics() {
        return Tracking.getAnalytics();
    }

    /**
     * Each check that shows something returns true and ends the chain, so at most one prompt
     * appears per resume. The order is expired trial, restricted-device notice, first-run notice,
     * welcome, rating, upgrade.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        resumed = true;
        stateSaved = false;

        if (maybeShowTrialExpired()) return;
        if (maybeShowNotice()) return;
        if (maybeShowFirstRunNotice()) return;
        if (maybeShowWelcome()) return;
        if (maybeShowRatingPrompt()) return;
        maybeShowUpgradePrompt();
    }

    /**
     * modeChanged compares modes, and profileChanged compares format settings by reference. Under
     * the engine lock, settings are applied and saved, a new engine replaces the old one only on a
     * mode change, and it refreshes when either changed. The keypad refreshes outside the lock.
     */
    public void setEngine(FormatSettings numberFormat, CalculatorMode mode, boolean extended) {
        boolean modeChanged = engine.getMode() != mode;
        boolean profileChanged = CalculatorSettings.getInstance().getFormatSettings() != numberFormat;

        synchronized (CalculatorEngine.LOCK) {
            engine.applySettings(numberFormat, mode, extended);
            engine.save(false);
            if (modeChanged) {
                engine = EngineFactory.create(mode);
                keyboard.setEngine(engine);
                engine.setKeyboard(keyboard);
            }
            if (modeChanged || profileChanged) {
                engine.refresh(modeChanged);
            }
        }
        keyboard.refresh();
    }

    /**
     * The ad view is destroyed before the superclass teardown; appInfo stops afterwards.
     */
    public void onDestroy() {
        if (adView != null) Ads.destroy(adView);
        super.onDestroy();

        appInfo.stop();
    }

    /**
     * A user who had purchased but is now neither purchased nor on trial is logged.
     * switchMode(true, false) then recreates the screen, and the upgrade screen is shown with the
     * prompt time stored.
     */
    private boolean maybeShowTrialExpired() {
        boolean shownNotice = false;
        AppStatus geoInfo = AppStatusProvider.get();
        if (settings.wasPurchased() && !geoInfo.isPurchased() && !geoInfo.isTrial()) {
            Analytics.logEvent(StringCipher.decode(""), true);
            shownNotice = true;
            switchMode(true, false);
            settings.setLastUpgradePromptTime(System.currentTimeMillis());
            UpgradeActivity.showWithTitle(
                    StringCodec.decode((Object) ""),
                    StringCipher.decode(""),
                    StringCodec.decode((Object) ""),
                    false
            );
        }
        return shownNotice;
    }

    private boolean maybeShowWelcome() {
        boolean shownGotIt = false;
        // A first launch stores the version code in maybeShowFirstRunNotice and returns. If that
        // code is below 129, this welcome follows on the next resume.
        if (settings.getLastVersionCode() >= WELCOME_VERSION_THRESHOLD) return false;

        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(StringCipher.decode(""));
        dialog.setMessage(StringCodec.decode((Object) ""));
        dialog.show("");
        shownGotIt = true;
        AppStatus geoInfo = AppStatusProvider.get();
        settings.setLastVersionCode(geoInfo.getVersionCode());

        return shownGotIt;
    }

    public void onResume() {
        super.onResume();

        if (adView != null) Ads.resume(adView);

        AppContext.applyWindowFlags(getWindow());
    }

    /**
     * Marks a return from the stopped state and persists it before the superclass restarts the
     * screen.
     */
    public void onRestart() {
        AppSettings settings = getSettings();
        settings.setRestarted(true);
        settings.save();

        super.onRestart();
    }

    /**
     * Example: a trial started 10 days ago gives true, and one started 22 days ago gives false. A
     * start time in the future gives a negative day count and also false.
     */
    private boolean isRecentSession() {
        long day = CommonUtils.toDays(System.currentTimeMillis() - settings.getTrialStartTime());
        return day >= 0 && day <= RECENT_DAYS;
    }

    /**
     * Shows only on restricted devices, and only while promotion is enabled, setup is not
     * completed and the notice has not been dismissed. Nothing here records that it was shown.
     */
    private boolean maybeShowNotice() {
        AppStatus geoInfo = AppStatusProvider.get();
        if (geoInfo.isPromotionDisabled()) return false;
        if (settings.isSetupCompleted()) return false;
        if (settings.isNoticeDismissed()) return false;

        boolean shownNotice = false;

        if (DeviceHelper.isRestrictedDevice(this)) {
            shownNotice = true;
            new NoticeDialog().show("");
        }
        return shownNotice;
    }
}
