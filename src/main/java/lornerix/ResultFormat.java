package lornerix;

/**
 * Enumeration for number formatting.
 */
public enum ResultFormat {
	/**
	 * Output formats: plain number, degree-minute-second, or fraction.
	 */
	STANDARD, DMS, FRACTION;
}
