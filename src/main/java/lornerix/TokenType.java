package lornerix;

/**
 * Enumeration of token categories.
 */
public enum TokenType {
	/**
	 * Categories used by Value to group buttons; CORE holds buttons that act on the
	 * calculator rather than enter a token.
	 */
	CORE, DIGIT, LITERAL, NULLARY_OPERATOR, UNARY_OPERATOR, BINARY_OPERATOR, GONIOMETRIC_FN, OTHER;
}
