/*
 * Enumerates the keys the keypads can show, each pairing a Value that a press stands for with a
 * label key and a ButtonStyle. KeypadLayouts arranges these constants into grids as primary and
 * shifted definitions. KeypadView passes getLabelKey to Messages.getMessage for the visible text
 * and hands the constant itself to the button or label view. Each constant keeps only what its
 * constructor set, since no method changes a field.
 */
package lornerix;

public enum ButtonDefinition
{
	/**
	 * EMPTY fills unused grid cells. It has an empty label key and, through the three-argument
	 * constructor, a null style.
	 */
	EMPTY(Value.EMPTY,"",null),
	SECOND_FUNCTION(Value.SECOND_FUNCTION,"button.2ndf",ButtonStyle.CBS_2NDF),
	/**
	 * The _NTL constants reuse the Value of the labelled key but carry an empty label key, so as a
	 * shift definition they keep that key's type.
	 */
	SECOND_FUNCTION_NTL(Value.SECOND_FUNCTION,""),
	MENU(Value.MENU,"button.menu"),
	MENU_NTL(Value.MENU,""),
	BACKSPACE(Value.BACKSPACE,"button.backspace",ButtonStyle.CBS_AC),
	OFF(Value.OFF,"button.off",ButtonStyle.CBS_AC),
	CLEAR(Value.CLEAR,"button.clear",ButtonStyle.CBS_AC),
	/**
	 * CONST and CONV pass null explicitly, so getStyle returns null for them, not CBS_DEFAULT.
	 */
	CONST(Value.CONST,"button.const",null),
	CONV(Value.CONV,"button.conv",null),
	DRG(Value.DRG,"button.drg"),
	DEG(Value.DEG,"button.deg"),
	RAD(Value.RAD,"button.rad"),
	GRAD(Value.GRAD,"button.grad"),
	TO_DRG(Value.TO_DRG,"button.toDRG"),
	TO_DEG(Value.TO_DEG,"button.toDEG"),
	TO_RAD(Value.TO_RAD,"button.toRAD"),
	TO_GRAD(Value.TO_GRAD,"button.toGRAD"),
	FSE(Value.FSE,"button.fse"),
	FSE_NORM(Value.FSE_NORM,"button.norm"),
	FSE_FIX(Value.FSE_FIX,"button.fix"),
	FSE_SCI(Value.FSE_SCI,"button.sci"),
	FSE_ENG(Value.FSE_ENG,"button.eng"),
	FSE_ENG_SI(Value.FSE_ENG_SI,"button.engSI"),
	HYP(Value.HYP,"button.hyp"),
	HYP_NTL(Value.HYP,""),
	SIN(Value.SIN,"button.sin"),
	ASIN(Value.ASIN,"button.asin"),
	COS(Value.COS,"button.cos"),
	ACOS(Value.ACOS,"button.acos"),
	TAN(Value.TAN,"button.tan"),
	ATAN(Value.ATAN,"button.atan"),
	PERMUTATION(Value.PERMUTATION,"button.factorial"),
	RECIPROC(Value.RECIPROC,"button.reciproc"),
	PI(Value.PI,"button.pi"),
	POW2(Value.POW2,"button.pow2"),
	POW3(Value.POW3,"button.pow3"),
	ROOT2(Value.ROOT2,"button.root2"),
	ROOT3(Value.ROOT3,"button.root3"),
	POWY(Value.POWY,"button.powy"),
	ROOTY(Value.ROOTY,"button.rooty"),
	LOG10(Value.LOG10,"button.log10"),
	LOGX(Value.LOGX,"button.logx"),
	LN(Value.LN,"button.ln"),
	E_POW(Value.E_POW,"button.ePow"),
	TEN_POW(Value.TEN_POW,"button.tenPow"),
	DMS(Value.DMS,"button.dms"),
	REDMS(Value.REDMS,"button.redms"),
	MIXED_FRACTION(Value.MIXED_FRACTION,"button.mixedFraction"),
	IMPROPER_FRACTION(Value.IMPROPER_FRACTION,"button.improperFraction"),
	RECALL(Value.RECALL,"button.recall",ButtonStyle.CBS_MEMORY),
	STORE(Value.STORE,"button.store",ButtonStyle.CBS_MEMORY),
	M_IN(Value.M_IN,"button.mIn",ButtonStyle.CBS_MEMORY),
	M_PLUS(Value.M_PLUS,"button.mPlus",ButtonStyle.CBS_MEMORY),
	M_RECALL(Value.M_RECALL,"button.mRecall",ButtonStyle.CBS_MEMORY),
	M_MINUS(Value.M_MINUS,"button.mMinus",ButtonStyle.CBS_MEMORY),
	E(Value.E,"button.e"),
	/**
	 * Digits, braces and hex letters use the shown character as their label key instead of a
	 * button. key, and KeypadView passes it to Messages.getMessage unchanged.
	 */
	DIGIT_7(Value.DIGIT_7,"7"),
	DIGIT_8(Value.DIGIT_8,"8"),
	DIGIT_9(Value.DIGIT_9,"9"),
	OPENING_BRACE(Value.OPENING_BRACE,"(",ButtonStyle.CBS_OPERATION),
	CLOSING_BRACE(Value.CLOSING_BRACE,")",ButtonStyle.CBS_OPERATION),
	MODULO(Value.MODULO,"button.modulo"),
	DIGIT_4(Value.DIGIT_4,"4"),
	COMBINATION(Value.COMBINATION,"button.combination"),
	DIGIT_5(Value.DIGIT_5,"5"),
	PARTIAL_PERMUTATION(Value.PARTIAL_PERMUTATION,"button.partPerm"),
	DIGIT_6(Value.DIGIT_6,"6"),
	MULTIPLICATION(Value.MULTIPLICATION,"button.multiply",ButtonStyle.CBS_OPERATION),
	BASE_BIN(Value.BASE_BIN,"button.baseBin",ButtonStyle.CBS_NBASE),
	DIVISION(Value.DIVISION,"button.divide",ButtonStyle.CBS_OPERATION),
	BASE_OCT(Value.BASE_OCT,"button.baseOct",ButtonStyle.CBS_NBASE),
	DIGIT_1(Value.DIGIT_1,"1"),
	GCD(Value.GCD,"button.gcd"),
	DIGIT_2(Value.DIGIT_2,"2"),
	LCM(Value.LCM,"button.lcm"),
	DIGIT_3(Value.DIGIT_3,"3"),
	ADDITION(Value.ADDITION,"button.plus",ButtonStyle.CBS_OPERATION),
	BASE_DEC(Value.BASE_DEC,"button.baseDec",ButtonStyle.CBS_NBASE),
	SUBTRACTION(Value.SUBTRACTION,"button.minus",ButtonStyle.CBS_OPERATION),
	BASE_HEX(Value.BASE_HEX,"button.baseHex",ButtonStyle.CBS_NBASE),
	DIGIT_0(Value.DIGIT_0,"0"),
	SIGNUM(Value.SIGNUM,"button.signum"),
	DECIMAL_POINT(Value.DECIMAL_POINT,"button.decPoint"),
	RANDOM(Value.RANDOM,"button.random"),
	NEGATION(Value.NEGATION,"button.negate"),
	ABS(Value.ABS,"button.abs"),
	EXPONENT(Value.EXPONENT,"button.exp"),
	PERCENTAGE(Value.PERCENTAGE,"button.percentage"),
	RESULT(Value.RESULT,"button.result",ButtonStyle.CBS_OPERATION),
	ANSWER(Value.ANSWER,"button.answer"),
	DIGIT_A(Value.DIGIT_A,"A"),
	DIGIT_B(Value.DIGIT_B,"B"),
	DIGIT_C(Value.DIGIT_C,"C"),
	DIGIT_D(Value.DIGIT_D,"D"),
	DIGIT_E(Value.DIGIT_E,"E"),
	DIGIT_F(Value.DIGIT_F,"F"),
	AND(Value.AND,"button.and"),
	OR(Value.OR,"button.or"),
	XOR(Value.XOR,"button.xor"),
	NAND(Value.NAND,"button.nand"),
	NOR(Value.NOR,"button.nor"),
	XNOR(Value.XNOR,"button.xnor"),
	NOT(Value.NOT,"button.not"),
	SHL(Value.SHL,"button.shl"),
	SHR(Value.SHR,"button.shr"),
	/**
	 * UNSIGNER_SHR is the constant name the base function pad refers to; its type is
	 * Value.UNSIGNED_SHR.
	 */
	UNSIGNER_SHR(Value.UNSIGNED_SHR,"button.unsignedShr"),
	RL(Value.RL,"button.rl"),
	RR(Value.RR,"button.rr"),
	SHLN(Value.SHLN,"button.shln"),
	SHRN(Value.SHRN,"button.shrn"),
	UNSIGNED_SHRN(Value.UNSIGNED_SHRN,"button.unsignedShrn"),
	RLN(Value.RLN,"button.rln"),
	RRN(Value.RRN,"button.rrn"),
	/**
	 * RESIZABLE_AREA has a null type and label key, but since it is built by the two-argument
	 * constructor it still gets CBS_DEFAULT.
	 */
	RESIZABLE_AREA(null,null)
	;

	/**
	 * Several constants share one Value, for example HYP and HYP_NTL, so compare types rather than
	 * constants to test what a key does.
	 */
	private Value type;
	private String labelKey;
	private ButtonStyle style;

	/**
	 * Used by entries without a style argument, which all get CBS_DEFAULT.
	 */
	private ButtonDefinition(Value type,String labelKey)
	{
		this.type=type;
		this.labelKey=labelKey;
		style=ButtonStyle.CBS_DEFAULT;
	}

	/**
	 * Stores the style as given, null included.
	 */
	private ButtonDefinition(Value type,String labelKey,ButtonStyle style)
	{
		this.type=type;
		this.labelKey=labelKey;
		this.style=style;
	}

	public Value getType()
	{
		return type;
	}

	public String getLabelKey()
	{
		return labelKey;
	}

	/**
	 * Returns null for EMPTY, CONST and CONV; every other constant has a non-null style.
	 */
	public ButtonStyle getStyle()
	{
		return style;
	}
}
