package lornerix;

/**
 * Runtime exception that should be thrown whenever a calculation error occurs.
 * The error contains the necessary information for which error message to
 * display.
 */
public class CalcException extends RuntimeException {
	/**
	 * The error may be null, since the constructor does not check it.
	 */
	CalcError error;

	public CalcException(CalcError error) {
		this.error = error;
	}

	public CalcError getError() {
		return this.error;
	}
}
