package lornerix;

/**
 * The license type the app runs with.
 */
public enum LicenseType {
	FREE, DEMO, PRO;
}
