package android.core;

/**
 * Holds the device helper of the platform the app runs on.
 */
public final class Platform {
    private static DeviceHelper deviceHelper;

    private Platform() {
    }

    public static void setDeviceHelper(DeviceHelper helper) {
        deviceHelper = helper;
    }

    public static DeviceHelper getDeviceHelper() {
        return deviceHelper;
    }
}
