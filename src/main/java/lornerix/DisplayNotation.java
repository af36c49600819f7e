package lornerix;

/**
 * How to display the number value.
 */
public enum DisplayNotation {
	/** Normal mode. */
	NORM,
	/** Fixed mode, specify number of decimals. */
	FIX,
	/** Scientific mode, one digit before decimal point. */
	SCI,
	/** Engineering mode, exponent is multiple of three. */
	ENG,
	/** SI-engineering mode, exponent is multiple of three, prefixes are shown instead of exponents. */
	ENG_SI;
}
