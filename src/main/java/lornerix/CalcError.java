package lornerix;

/**
 * Enumeration of standard error types.
 */
public enum CalcError {
	/**
	 * Each constant holds a message key; getShortMessage appends ".short" to it, so keys in the
	 * bundle must follow that pattern.
	 */
	NO_ERROR("error.no_error"),
	DIVISION_BY_ZERO("error.division_by_zero"),
	RESULT_TOO_BIG("error.result_too_big"),
	PARAMETERS_OUT_OF_RANGE("error.parameters_out_of_range"),
	INVALID_MEMORY_REGISTER("error.invalid_memory_register"),
	PARAMETERS_NOT_INTEGER("error.parameters_not_integer"),
	INVALID_OPERATION("error.invalid_operation"),
	DISPLAY_NUMBER_TOO_BIG("error.display_number_too_big");

	private String messageKey;

	private CalcError(String messageKey) {
		this.messageKey = messageKey;
	}

	/** Returns a one-line error message to display. */
	public String getMessage() {
		return Messages.getMessage(messageKey);
	}

	/** Return a short version of the error message to display on a very small device. */
	public String getShortMessage() {
		// Falls back to the full message when no short variant exists, so the result never ends up
		// as the raw ".short" key.
		String shorty = messageKey + ".short";
		if (Messages.hasMessage(shorty))
			return Messages.getMessage(shorty);
		else
			return Messages.getMessage(messageKey);
	}
}
