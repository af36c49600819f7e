package lornerix;

/**
 * Store variables specifying the global state of the app. These are all static
 * variables.
 */
public class AppState {
	private static boolean androidMode = false;
	private static DeviceType deviceType = DeviceType.UNDEFINED;
	/**
	 * Stays null until setLicenseType is called; then isFree, isDemo and isPro all return false.
	 */
	private static LicenseType licenseType;
	/**
	 * The size of the screen.
	 */
	private static int screenSize = -1;
	private static String variant = null;

	/**
	 * Determine, if app is running on Android.
	 */
	public static void setAndroidMode(boolean androidMode) {
		AppState.androidMode = androidMode;
	}

	public static boolean isAndroidMode() {
		return androidMode;
	}

	public static DeviceType getDeviceType() {
		return deviceType;
	}

	/** Set the device type */
	public static void setDeviceType(DeviceType deviceType) {
		AppState.deviceType = deviceType;
	}

	/**
	 * Set which type of license is in use.
	 */
	public static void setLicenseType(LicenseType licenseType) {
		AppState.licenseType = licenseType;
	}

	public static boolean isFree() {
		return licenseType == LicenseType.FREE;
	}

	public static boolean isDemo() {
		return licenseType == LicenseType.DEMO;
	}

	public static boolean isPro() {
		return licenseType == LicenseType.PRO;
	}

	public static boolean isDemoOrPro() {
		// Demo counts together with Pro here, so it gets whatever this check unlocks.
		return licenseType == LicenseType.DEMO || licenseType == LicenseType.PRO;
	}

	public static void setScreenSize(int screenSize) {
		AppState.screenSize = screenSize;
	}

	public static String getVariant() {
		return variant;
	}

	public static void setVariant(String variant) {
		AppState.variant = variant;
	}
}
