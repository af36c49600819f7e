package lornerix;

/**
 * Types of media the program can run on.
 */
public enum DeviceType {
	/** Device type is not (yet) known. */
	UNDEFINED,
	/** Very small smart phone. */
	SMALL_SMART_PHONE,
	/** Small to average-sized smart phone. */
	SMART_PHONE,
	/** Tablet. */
	TABLET,
	/** Desktop environment. */
	DESKTOP;
}
