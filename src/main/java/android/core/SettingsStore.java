package android.core;

import lornerix.AppHolder;
import lornerix.Settings2;

/**
 * The BASIC calculator's settings (Settings2) as the settings screen resets and commits them.
 */
public final class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public Settings2 getSettings() {
        return Settings2.getInstance();
    }

    /**
     * Restores the defaults; a true flag keeps the current screen layout, theme profile or locked mode.
     */
    public void reset(boolean keepLayout, boolean keepProfile, boolean keepLocked) {
        Settings2 settings = getSettings();
        lornerix.ScreenLayout layout = settings.getLayout();
        String profile = settings.getProfileName();
        boolean locked = settings.isLockedMode();
        settings.resetDefaults();
        if (keepLayout) settings.setLayout(layout);
        if (keepProfile) settings.setProfileName(profile);
        if (keepLocked) settings.setLockedMode(locked);
    }

    /**
     * Hands the settings to the running BASIC calculator; layout also reloads its views.
     */
    public void commit(boolean layout) {
        if (AppHolder.getActivity() != null && AppHolder.getActivity().getCalculatorView() != null) {
            AppHolder.getCalculator().applySettings(layout);
        }
    }
}
