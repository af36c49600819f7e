package android.core;

import android.content.Context;
import android.content.SharedPreferences;

import cz.syredex.utils.CalculatorMode;

import lornerix.AppContext;

/**
 * The app's own state between starts (launch counts, prompts shown, mode), kept in SharedPreferences.
 */
public class AppSettings {
    private static final String PREFS = "app_settings";

    private final Context context;

    private long firstLaunchTime = -1;
    private CalculatorMode mode;
    private boolean setupCompleted;
    private int launchCount;
    private long lastUpgradePromptTime;
    private boolean purchased;
    private int lastVersionCode = -1;
    private long lastStopTime;
    private int trialVersion;
    private long trialStartTime;
    private boolean adSupported;
    private boolean restarted;
    private boolean ratingShown;
    private long ratingReminderTime;
    private boolean noticeDismissed;

    public AppSettings() {
        this(AppContext.getContext());
    }

    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        firstLaunchTime = prefs.getLong("firstLaunchTime", -1);
        String modeName = prefs.getString("mode", null);
        mode = modeName == null ? null : CalculatorMode.valueOf(modeName);
        setupCompleted = prefs.getBoolean("setupCompleted", false);
        launchCount = prefs.getInt("launchCount", 0);
        lastUpgradePromptTime = prefs.getLong("lastUpgradePromptTime", 0);
        purchased = prefs.getBoolean("purchased", false);
        lastVersionCode = prefs.getInt("lastVersionCode", -1);
        lastStopTime = prefs.getLong("lastStopTime", 0);
        trialVersion = prefs.getInt("trialVersion", 0);
        trialStartTime = prefs.getLong("trialStartTime", 0);
        adSupported = prefs.getBoolean("adSupported", false);
        restarted = prefs.getBoolean("restarted", false);
        ratingShown = prefs.getBoolean("ratingShown", false);
        ratingReminderTime = prefs.getLong("ratingReminderTime", 0);
        noticeDismissed = prefs.getBoolean("noticeDismissed", false);
    }

    public void save() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("firstLaunchTime", firstLaunchTime)
                .putString("mode", mode == null ? null : mode.name())
                .putBoolean("setupCompleted", setupCompleted)
                .putInt("launchCount", launchCount)
                .putLong("lastUpgradePromptTime", lastUpgradePromptTime)
                .putBoolean("purchased", purchased)
                .putInt("lastVersionCode", lastVersionCode)
                .putLong("lastStopTime", lastStopTime)
                .putInt("trialVersion", trialVersion)
                .putLong("trialStartTime", trialStartTime)
                .putBoolean("adSupported", adSupported)
                .putBoolean("restarted", restarted)
                .putBoolean("ratingShown", ratingShown)
                .putLong("ratingReminderTime", ratingReminderTime)
                .putBoolean("noticeDismissed", noticeDismissed)
                .apply();
    }

    public long getFirstLaunchTime() {
        return firstLaunchTime;
    }

    public void setFirstLaunchTime(long firstLaunchTime) {
        this.firstLaunchTime = firstLaunchTime;
    }

    public CalculatorMode getMode() {
        return mode;
    }

    public void setMode(CalculatorMode mode) {
        this.mode = mode;
    }

    public boolean isSetupCompleted() {
        return setupCompleted;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getLastUpgradePromptTime() {
        return lastUpgradePromptTime;
    }

    public void setLastUpgradePromptTime(long lastUpgradePromptTime) {
        this.lastUpgradePromptTime = lastUpgradePromptTime;
    }

    /**
     * @return whether the install was bought at the last stop.
     */
    public boolean wasPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public long getLastStopTime() {
        return lastStopTime;
    }

    public void setLastStopTime(long lastStopTime) {
        this.lastStopTime = lastStopTime;
    }

    public int getTrialVersion() {
        return trialVersion;
    }

    public void setTrialVersion(int trialVersion) {
        this.trialVersion = trialVersion;
    }

    public long getTrialStartTime() {
        return trialStartTime;
    }

    public void setTrialStartTime(long trialStartTime) {
        this.trialStartTime = trialStartTime;
    }

    public boolean isAdSupported() {
        return adSupported;
    }

    public void setAdSupported(boolean adSupported) {
        this.adSupported = adSupported;
    }

    public boolean isRestarted() {
        return restarted;
    }

    public void setRestarted(boolean restarted) {
        this.restarted = restarted;
    }

    public boolean isRatingShown() {
        return ratingShown;
    }

    public void setRatingShown(boolean ratingShown) {
        this.ratingShown = ratingShown;
    }

    public long getRatingReminderTime() {
        return ratingReminderTime;
    }

    public void setRatingReminderTime(long ratingReminderTime) {
        this.ratingReminderTime = ratingReminderTime;
    }

    public boolean isNoticeDismissed() {
        return noticeDismissed;
    }

    public void setNoticeDismissed(boolean noticeDismissed) {
        this.noticeDismissed = noticeDismissed;
    }

    /** The variant the program runs as ({@link RemoteConfigHelper}'s scope); the result pages choose their parts by it. */
    public static DeviceType getDeviceType() {
        return RemoteConfigHelper.INSTANCE.getScope();
    }
}
