/*
 * Holds the static key grids for a six-column function pad and a five-column number pad, each in a
 * decimal variant and a variant for other radixes. As a CalcMode it reports the matching grid
 * sizes and capability flags. Each ButtonSpec names a grid column, a primary definition and the
 * definition a shifted press uses. KeypadView picks one function pad and one number pad by the
 * current radix and walks them row by row. The arrays are built once at class initialization and
 * shared by every view.
 */
package lornerix;

/**
 * Overrides the CalcMode capability and size queries and adds no instance state.
 */
public class KeypadLayouts extends CalcMode
{
	/**
	 * Row 0 has only four specs, at columns 0, 1, 4 and 5. Because the function pad is placed by
	 * each spec's own column, columns 2 and 3 of that row stay empty. Row 1 column 5 depends on
	 * AppState.isAndroidMode(), which is read once when this class initializes, so a later change
	 * of that flag does not reach this array.
	 */
	public static final ButtonSpec functionPadDec[][] = {
		{ new ButtonSpec(0,ButtonDefinition.SECOND_FUNCTION,ButtonDefinition.SECOND_FUNCTION_NTL),
		  new ButtonSpec(1,ButtonDefinition.MENU,ButtonDefinition.MENU_NTL),
		  new ButtonSpec(4,ButtonDefinition.BACKSPACE,ButtonDefinition.EMPTY),
		  new ButtonSpec(5,ButtonDefinition.CLEAR,ButtonDefinition.OFF) },


		{ new ButtonSpec(0,ButtonDefinition.DRG,ButtonDefinition.TO_DRG),
		  new ButtonSpec(1,ButtonDefinition.FSE,ButtonDefinition.EMPTY),
		  new ButtonSpec(2,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY),
		  AppState.isAndroidMode() ? 
			new ButtonSpec(5,ButtonDefinition.CONV,ButtonDefinition.CONST) :
			new ButtonSpec(5,ButtonDefinition.CONST,ButtonDefinition.EMPTY) },

		{ new ButtonSpec(0,ButtonDefinition.HYP,ButtonDefinition.HYP_NTL),
		  new ButtonSpec(1,ButtonDefinition.SIN,ButtonDefinition.ASIN),
		  new ButtonSpec(2,ButtonDefinition.COS,ButtonDefinition.ACOS),
		  new ButtonSpec(3,ButtonDefinition.TAN,ButtonDefinition.ATAN),
		  new ButtonSpec(4,ButtonDefinition.E,ButtonDefinition.EMPTY),
		  new ButtonSpec(5,ButtonDefinition.PERMUTATION,ButtonDefinition.LOGX) },

		{ new ButtonSpec(0,ButtonDefinition.RECIPROC,ButtonDefinition.PI),
		  new ButtonSpec(1,ButtonDefinition.POW2,ButtonDefinition.POW3),
		  new ButtonSpec(2,ButtonDefinition.ROOT2,ButtonDefinition.ROOT3),
		  new ButtonSpec(3,ButtonDefinition.POWY,ButtonDefinition.ROOTY),
		  new ButtonSpec(4,ButtonDefinition.LOG10,ButtonDefinition.TEN_POW),
		  new ButtonSpec(5,ButtonDefinition.LN,ButtonDefinition.E_POW) },

		{ new ButtonSpec(0,ButtonDefinition.DMS,ButtonDefinition.REDMS),
		  new ButtonSpec(1,ButtonDefinition.MIXED_FRACTION,ButtonDefinition.IMPROPER_FRACTION),
		  new ButtonSpec(2,ButtonDefinition.RECALL,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.STORE,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.M_RECALL,ButtonDefinition.M_PLUS),
		  new ButtonSpec(5,ButtonDefinition.M_IN,ButtonDefinition.M_MINUS) }
	};

	/**
	 * Replaces the angle, trigonometric and logarithm rows with shift and rotate keys (their N
	 * forms on shift), bitwise logic keys with their negated forms, the hex digits A to F, and a
	 * power and memory row. Row 0 matches the decimal pad except that MENU has no shift
	 * definition.
	 */
	public static final ButtonSpec functionPadBase[][] = {
		{ new ButtonSpec(0,ButtonDefinition.SECOND_FUNCTION,ButtonDefinition.SECOND_FUNCTION_NTL),
		  new ButtonSpec(1,ButtonDefinition.MENU,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.BACKSPACE,ButtonDefinition.EMPTY),
		  new ButtonSpec(5,ButtonDefinition.CLEAR,ButtonDefinition.OFF) },

		{ new ButtonSpec(0,ButtonDefinition.SHL,ButtonDefinition.SHLN),
		  new ButtonSpec(1,ButtonDefinition.SHR,ButtonDefinition.SHRN),
		  new ButtonSpec(2,ButtonDefinition.UNSIGNER_SHR,ButtonDefinition.UNSIGNED_SHRN),
		  new ButtonSpec(3,ButtonDefinition.RL,ButtonDefinition.RLN),
		  new ButtonSpec(4,ButtonDefinition.RR,ButtonDefinition.RRN),
		  new ButtonSpec(5,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY) },

		{ new ButtonSpec(0,ButtonDefinition.AND,ButtonDefinition.NAND),
		  new ButtonSpec(1,ButtonDefinition.OR,ButtonDefinition.NOR),
		  new ButtonSpec(2,ButtonDefinition.XOR,ButtonDefinition.XNOR),
		  new ButtonSpec(3,ButtonDefinition.NOT,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY),
		  new ButtonSpec(5,ButtonDefinition.PERMUTATION,ButtonDefinition.EMPTY) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_A,ButtonDefinition.EMPTY),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_B,ButtonDefinition.EMPTY),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_C,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.DIGIT_D,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.DIGIT_E,ButtonDefinition.EMPTY),
		  new ButtonSpec(5,ButtonDefinition.DIGIT_F,ButtonDefinition.EMPTY) },

		{ new ButtonSpec(0,ButtonDefinition.POW2,ButtonDefinition.ROOT2),
		  new ButtonSpec(1,ButtonDefinition.POWY,ButtonDefinition.ROOTY),
		  new ButtonSpec(2,ButtonDefinition.RECALL,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.STORE,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.M_IN,ButtonDefinition.M_PLUS),
		  new ButtonSpec(5,ButtonDefinition.M_RECALL,ButtonDefinition.M_MINUS) }
	};

	/**
	 * Four rows of five specs. The column argument equals the array index, for example DIGIT_4 at
	 * index 0 and column 0 of row 1. This matters because the number pad is placed by index and
	 * its spec columns are not read.
	 */
	public static final ButtonSpec numberPadDec[][] = {
		{ new ButtonSpec(0,ButtonDefinition.DIGIT_7,ButtonDefinition.EMPTY),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_8,ButtonDefinition.EMPTY),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_9,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.OPENING_BRACE,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.CLOSING_BRACE,ButtonDefinition.MODULO) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_4,ButtonDefinition.COMBINATION),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_5,ButtonDefinition.PARTIAL_PERMUTATION),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_6,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.MULTIPLICATION,ButtonDefinition.BASE_BIN),
		  new ButtonSpec(4,ButtonDefinition.DIVISION,ButtonDefinition.BASE_OCT) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_1,ButtonDefinition.GCD),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_2,ButtonDefinition.LCM),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_3,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.ADDITION,ButtonDefinition.BASE_DEC),
		  new ButtonSpec(4,ButtonDefinition.SUBTRACTION,ButtonDefinition.BASE_HEX) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_0,ButtonDefinition.SIGNUM),
		  new ButtonSpec(1,ButtonDefinition.DECIMAL_POINT,ButtonDefinition.RANDOM),
		  new ButtonSpec(2,ButtonDefinition.NEGATION,ButtonDefinition.ABS),
		  new ButtonSpec(3,ButtonDefinition.EXPONENT,ButtonDefinition.PERCENTAGE),
		  new ButtonSpec(4,ButtonDefinition.RESULT,ButtonDefinition.ANSWER) }
	};

	/**
	 * Same as numberPadDec except row 3, where the decimal point, exponent and percentage keys
	 * become EMPTY.
	 */
	public static final ButtonSpec numberPadBase[][] = {
		{ new ButtonSpec(0,ButtonDefinition.DIGIT_7,ButtonDefinition.EMPTY),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_8,ButtonDefinition.EMPTY),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_9,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.OPENING_BRACE,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.CLOSING_BRACE,ButtonDefinition.MODULO) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_4,ButtonDefinition.COMBINATION),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_5,ButtonDefinition.PARTIAL_PERMUTATION),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_6,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.MULTIPLICATION,ButtonDefinition.BASE_BIN),
		  new ButtonSpec(4,ButtonDefinition.DIVISION,ButtonDefinition.BASE_OCT) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_1,ButtonDefinition.GCD),
		  new ButtonSpec(1,ButtonDefinition.DIGIT_2,ButtonDefinition.LCM),
		  new ButtonSpec(2,ButtonDefinition.DIGIT_3,ButtonDefinition.EMPTY),
		  new ButtonSpec(3,ButtonDefinition.ADDITION,ButtonDefinition.BASE_DEC),
		  new ButtonSpec(4,ButtonDefinition.SUBTRACTION,ButtonDefinition.BASE_HEX) },

		{ new ButtonSpec(0,ButtonDefinition.DIGIT_0,ButtonDefinition.SIGNUM),
		  new ButtonSpec(1,ButtonDefinition.EMPTY,ButtonDefinition.RANDOM),
		  new ButtonSpec(2,ButtonDefinition.NEGATION,ButtonDefinition.ABS),
		  new ButtonSpec(3,ButtonDefinition.EMPTY,ButtonDefinition.EMPTY),
		  new ButtonSpec(4,ButtonDefinition.RESULT,ButtonDefinition.ANSWER) }
	};

	/**
	 * All six capability flags return true, and the pads above contain second-function, memory,
	 * base, hyperbolic, angle and fraction keys.
	 */
	@Override public boolean hasSecondFunction()
	{
		return true;
	}

	@Override public boolean hasMemory()
	{
		return true;
	}

	@Override public boolean hasBaseModes()
	{
		return true;
	}

	@Override public boolean hasHyperbolic()
	{
		return true;
	}

	@Override public boolean hasAngleModes()
	{
		return true;
	}

	@Override public boolean hasFractions()
	{
		return true;
	}

	/**
	 * Six, the column indices 0 to 5 used by both function pads.
	 */
	@Override public int getColumns()
	{
		return 6;
	}

	/**
	 * Five, the row count of both function pad arrays.
	 */
	@Override public int getRows()
	{
		return 5;
	}

	/**
	 * Five, the entries per number pad row.
	 */
	@Override public int getMainColumns()
	{
		return 5;
	}

	/**
	 * Four, the row count of both number pad arrays.
	 */
	@Override public int getMainRows()
	{
		return 4;
	}
}
