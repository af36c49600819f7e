package lornerix;

/**
 * Governs, when the screen should be auto-rotated.
 */
public enum AutoRotateMode {
	/** Auto-rotation is not wanted. */
	NEVER,
	/** The system-wide setting in the OS determines, if auto-rotation should be allowed. */
	SYSTEM_SETTING,
	/** Auto-rotate always. */
	ALWAYS;
}
