/*
 * Lists every calculator key as a constant with a TokenType category, a precedence rank and three
 * boolean flags, all read back through plain getters. Set ranks run from 5 for bitwise logic to 40
 * for unary functions, and -1 marks keys that have none. getDigitChar turns the sixteen DIGIT keys
 * into the characters 0-9 and A-F.
 */
package lornerix;

/**
 * Enumeration of calculator buttons.
 */
public enum Value {
	// Core functions
	EMPTY(TokenType.CORE, -1),
	/**
	 * These CORE keys, like EMPTY above, use the two-argument constructor, so their rank is -1 and
	 * all three flags are false.
	 */
	SECOND_FUNCTION(TokenType.CORE, -1),
	OFF(TokenType.CORE, -1),
	CLEAR(TokenType.CORE, -1),
	MENU(TokenType.CORE, -1),
	COPY(TokenType.CORE, -1),
	PASTE(TokenType.CORE, -1),
	MOVE_LEFT(TokenType.CORE, -1),
	MOVE_RIGHT(TokenType.CORE, -1),
	MOVE_HOME(TokenType.CORE, -1),
	MOVE_END(TokenType.CORE, -1),
	FSE(TokenType.CORE, -1),
	FSE_NORM(TokenType.CORE, -1),
	FSE_FIX(TokenType.CORE, -1),
	FSE_SCI(TokenType.CORE, -1),
	FSE_ENG(TokenType.CORE, -1),
	FSE_ENG_SI(TokenType.CORE, -1),
	CONST(TokenType.CORE, -1),
	CONV(TokenType.CORE, -1),

	// Other
	M_PLUS(TokenType.OTHER, -1),
	M_MINUS(TokenType.OTHER, -1),
	M_IN(TokenType.OTHER, -1),
	M_RECALL(TokenType.OTHER, -1),
	STORE(TokenType.OTHER, -1),
	RECALL(TokenType.OTHER, -1),

	// Digits
	DIGIT_0(TokenType.DIGIT, -1),
	/**
	 * getDigitChar maps these digits; DIGIT_A to DIGIT_F further down are also in the DIGIT
	 * category.
	 */
	DIGIT_1(TokenType.DIGIT, -1),
	DIGIT_2(TokenType.DIGIT, -1),
	DIGIT_3(TokenType.DIGIT, -1),
	DIGIT_4(TokenType.DIGIT, -1),
	DIGIT_5(TokenType.DIGIT, -1),
	DIGIT_6(TokenType.DIGIT, -1),
	DIGIT_7(TokenType.DIGIT, -1),
	DIGIT_8(TokenType.DIGIT, -1),
	DIGIT_9(TokenType.DIGIT, -1),

	// Other symbols
	DECIMAL_POINT(TokenType.LITERAL, -1),
	EXPONENT(TokenType.LITERAL, -1),
	/**
	 * NEGATION is the only LITERAL with a rank, and its only flag is secondFunctionAvailable.
	 */
	NEGATION(TokenType.LITERAL, 40, false, true, false),
	OPENING_BRACE(TokenType.LITERAL, -1),
	CLOSING_BRACE(TokenType.LITERAL, -1),
	BACKSPACE(TokenType.CORE, -1),

	// Arithmetic operators
	DIVISION(TokenType.BINARY_OPERATOR, 15),
	/**
	 * Multiplication, division and modulo (15) outrank addition and subtraction (10), the usual
	 * arithmetic order; POWY, ROOTY and LOGX rank 20.
	 */
	MULTIPLICATION(TokenType.BINARY_OPERATOR, 15),
	SUBTRACTION(TokenType.BINARY_OPERATOR, 10),
	ADDITION(TokenType.BINARY_OPERATOR, 10),

	MODULO(TokenType.BINARY_OPERATOR, 15),
	POW2(TokenType.UNARY_OPERATOR, 40),
	POW3(TokenType.UNARY_OPERATOR, 40),
	ROOT2(TokenType.UNARY_OPERATOR, 40, true, true, true),
	ROOT3(TokenType.UNARY_OPERATOR, 40, true, true, true),
	/**
	 * POWY and ROOTY set only exponentBased, unlike ROOT2, ROOT3, LN, LOG10 and LOGX, which set
	 * all three flags.
	 */
	POWY(TokenType.BINARY_OPERATOR, 20, false, false, true),
	ROOTY(TokenType.BINARY_OPERATOR, 20, false, false, true),
	LN(TokenType.UNARY_OPERATOR, 40, true, true, true),
	LOG10(TokenType.UNARY_OPERATOR, 40, true, true, true),
	LOGX(TokenType.BINARY_OPERATOR, 20, true, true, true),
	E_POW(TokenType.UNARY_OPERATOR, 40, true, true, true),
	TEN_POW(TokenType.UNARY_OPERATOR, 40, true, true, true),
	/**
	 * PERCENTAGE, RESULT and ANSWER are CORE keys; among the nullary keys, E and PI have no rank
	 * and only RANDOM is ranked 40.
	 */
	PERCENTAGE(TokenType.CORE, -1),
	RESULT(TokenType.CORE, -1),
	ANSWER(TokenType.CORE, -1),
	E(TokenType.NULLARY_OPERATOR, -1),
	PI(TokenType.NULLARY_OPERATOR, -1),
	RANDOM(TokenType.NULLARY_OPERATOR, 40),
	RECIPROC(TokenType.UNARY_OPERATOR, 40),
	SIGNUM(TokenType.UNARY_OPERATOR, 40, true, true, true),
	ABS(TokenType.UNARY_OPERATOR, 40, true, true, true),
	DMS(TokenType.OTHER, -1),
	REDMS(TokenType.OTHER, -1),
	MIXED_FRACTION(TokenType.OTHER, -1),
	IMPROPER_FRACTION(TokenType.OTHER, -1),

	// Angle functions
	DRG(TokenType.CORE, -1),
	/**
	 * The unit keys are CORE, while the TO_ conversions below are unary operators with rank -1 and
	 * only secondFunctionAvailable and exponentBased set.
	 */
	DEG(TokenType.CORE, -1),
	RAD(TokenType.CORE, -1),
	GRAD(TokenType.CORE, -1),
	TO_DRG(TokenType.UNARY_OPERATOR, -1, false, true, true),
	TO_DEG(TokenType.UNARY_OPERATOR, -1, false, true, true),
	TO_RAD(TokenType.UNARY_OPERATOR, -1, false, true, true),
	TO_GRAD(TokenType.UNARY_OPERATOR, -1, false, true, true),

	// Goniometric functions
	SIN(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	COS(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	TAN(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ASIN(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ACOS(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ATAN(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	/**
	 * HYP is a CORE key placed between the circular and hyperbolic functions; every goniometric
	 * key ranks 40 with all three flags set.
	 */
	HYP(TokenType.CORE, -1),
	SINH(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	COSH(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	TANH(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ASINH(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ACOSH(TokenType.GONIOMETRIC_FN, 40, true, true, true),
	ATANH(TokenType.GONIOMETRIC_FN, 40, true, true, true),

	// Combinatorial functions
	PERMUTATION(TokenType.UNARY_OPERATOR, 40),
	/**
	 * PERMUTATION is the only unary combinatorial key; these binary ones rank 20 with only
	 * secondFunctionAvailable set.
	 */
	PARTIAL_PERMUTATION(TokenType.BINARY_OPERATOR, 20, false, true, false),
	COMBINATION(TokenType.BINARY_OPERATOR, 20, false, true, false),
	GCD(TokenType.BINARY_OPERATOR, 20, false, true, false),
	LCM(TokenType.BINARY_OPERATOR, 20, false, true, false),

	// Radix and digits 10-15
	BASE_BIN(TokenType.OTHER, -1, true, true, false),
	/**
	 * All four radix keys are OTHER with rank -1, with inverseAvailable and
	 * secondFunctionAvailable set.
	 */
	BASE_OCT(TokenType.OTHER, -1, true, true, false),
	BASE_DEC(TokenType.OTHER, -1, true, true, false),
	BASE_HEX(TokenType.OTHER, -1, true, true, false),
	DIGIT_A(TokenType.DIGIT, -1),
	DIGIT_B(TokenType.DIGIT, -1),
	DIGIT_C(TokenType.DIGIT, -1),
	DIGIT_D(TokenType.DIGIT, -1),
	DIGIT_E(TokenType.DIGIT, -1),
	DIGIT_F(TokenType.DIGIT, -1),
	// Bitwise logical operations
	AND(TokenType.BINARY_OPERATOR, 5),
	/**
	 * Bitwise logic ranks lowest at 5, under the counted shifts at 7, so both sit below addition
	 * at 10.
	 */
	OR(TokenType.BINARY_OPERATOR, 5),
	XOR(TokenType.BINARY_OPERATOR, 5),
	NAND(TokenType.BINARY_OPERATOR, 5),
	NOR(TokenType.BINARY_OPERATOR, 5),
	XNOR(TokenType.BINARY_OPERATOR, 5),
	NOT(TokenType.UNARY_OPERATOR, 40, true, true, true),
	/**
	 * Single-step shifts and rotations are unary with rank -1 and all three flags set; the N
	 * variants below are binary at rank 7 with only secondFunctionAvailable set.
	 */
	SHL(TokenType.UNARY_OPERATOR, -1, true, true, true),
	SHR(TokenType.UNARY_OPERATOR, -1, true, true, true),
	UNSIGNED_SHR(TokenType.UNARY_OPERATOR, -1, true, true, true),
	RL(TokenType.UNARY_OPERATOR, -1, true, true, true),
	RR(TokenType.UNARY_OPERATOR, -1, true, true, true),
	SHLN(TokenType.BINARY_OPERATOR, 7, false, true, false),
	SHRN(TokenType.BINARY_OPERATOR, 7, false, true, false),
	UNSIGNED_SHRN(TokenType.BINARY_OPERATOR, 7, false, true, false),
	RLN(TokenType.BINARY_OPERATOR, 7, false, true, false),
	RRN(TokenType.BINARY_OPERATOR, 7, false, true, false);

	private TokenType category;
	private int precedence;
	private boolean inverseAvailable;
	private boolean secondFunctionAvailable;
	private boolean exponentBased;

	private Value(TokenType type, int precedence, boolean inverseAvailable, boolean secondFunctionAvailable, boolean exponentBased) {
		this.category = type;
		this.precedence = precedence;
		this.inverseAvailable = inverseAvailable;
		this.secondFunctionAvailable = secondFunctionAvailable;
		this.exponentBased = exponentBased;
	}

	/**
	 * Inverse and second-function become false, and exponentBased stays false because this
	 * constructor never assigns it.
	 */
	private Value(TokenType type, int precedence) {
		this.category = type;
		this.precedence = precedence;
		this.inverseAvailable = false;
		this.secondFunctionAvailable = false;
	}

	public TokenType getCategory() {
		return category;
	}

	public int getPrecedence() {
		return precedence;
	}

	public boolean isInverseAvailable() {
		return inverseAvailable;
	}

	public boolean isSecondFunctionAvailable() {
		return secondFunctionAvailable;
	}

	public boolean isExponentBased() {
		return exponentBased;
	}

	/**
	 * Returns the corresponding character to display. This function can only be used
	 * for digits 0-9 and A-F.
	 */
	public char getDigitChar() {
		// With assertions enabled, a non-digit key throws AssertionError here; without them, it
		// falls through the switch.
		assert getCategory() == TokenType.DIGIT;
		switch (this) {
		case DIGIT_0:
			return '0';
		case DIGIT_1:
			return '1';
		case DIGIT_2:
			return '2';
		case DIGIT_3:
			return '3';
		case DIGIT_4:
			return '4';
		case DIGIT_5:
			return '5';
		case DIGIT_6:
			return '6';
		case DIGIT_7:
			return '7';
		case DIGIT_8:
			return '8';
		case DIGIT_9:
			return '9';
		case DIGIT_A:
			return 'A';
		case DIGIT_B:
			return 'B';
		case DIGIT_C:
			return 'C';
		case DIGIT_D:
			return 'D';
		case DIGIT_E:
			return 'E';
		case DIGIT_F:
			return 'F';
		}
		// A non-digit key gets the character U+FFFF, which no case above returns.
		return 0xFFFF;
	}
}
