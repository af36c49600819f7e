package android.core

/**
 * The kinds of expression nodes and operators: the operator between the operands of a chain
 * (FormulaChain), the function or operator an operator node (OpNode) applies to its children,
 * and the keys that put them into an expression. Each kind knows its key category, how many
 * arguments it takes (from minimum to maximum), how tightly it binds and the symbol it is written with.
 */
enum class Operator(
    private val kind: KeyCategory,
    private val minArgs: Int,
    private val maxArgs: Int,
    private val precedence: Int,
    private val symbol: String?
) {
    ABS(KeyCategory.FUNCTION, 1, 1, 7, "abs"),
    ACOS(KeyCategory.FUNCTION, 1, 1, 7, "acos"),
    ACOSH(KeyCategory.FUNCTION, 1, 1, 7, "acosh"),
    ADD(KeyCategory.OPERATOR, 2, 2, 4, "+"),
    ADVANCED(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_2(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_3(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_C(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_E(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_ENTER(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_F(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_G(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_H(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_I(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_L(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_L_FALLBACK(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_M(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_P(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_Y(KeyCategory.COMMAND, 0, 0, 0, null),
    ALT_Y_FALLBACK(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_A(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_A2(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_B(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_C(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_D(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_DD(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_E(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_G(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_G2(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_H(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_H_ALT(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_H_SLOT(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_H_SLOT_ALT(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_I(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_K(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_L(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_M(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_N(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_N_ALT(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_O(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_Q(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_U(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_V2(KeyCategory.COMMAND, 0, 0, 0, null),
    ANCHOR_Z(KeyCategory.COMMAND, 0, 0, 0, null),
    AND(KeyCategory.OPERATOR, 2, 2, 3, "and"),
    ANSWER(KeyCategory.CONSTANT, 0, 0, 10, "ans"),
    APPEND(KeyCategory.COMMAND, 0, 0, 0, null),
    ARG(KeyCategory.FUNCTION, 1, 1, 7, "arg"),
    ASIN(KeyCategory.FUNCTION, 1, 1, 7, "asin"),
    ASINH(KeyCategory.FUNCTION, 1, 1, 7, "asinh"),
    ASSIGN(KeyCategory.OPERATOR, 2, 2, 1, ":="),
    ATAN(KeyCategory.FUNCTION, 1, 1, 7, "atan"),
    ATANH(KeyCategory.FUNCTION, 1, 1, 7, "atanh"),
    AVOGADRO(KeyCategory.CONSTANT, 0, 0, 10, "NA"),
    Aa(KeyCategory.COMMAND, 0, 0, 0, null),
    Ad(KeyCategory.COMMAND, 0, 0, 0, null),
    Addition(KeyCategory.OPERATOR, 2, 2, 4, "+"),
    BA(KeyCategory.COMMAND, 0, 0, 0, null),
    BC(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_ALT_A(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_ALT_O(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_ALT_X(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_A(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_H(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_L(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_N(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_O(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_U(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_CTRL_X(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_KEY_H(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_KEY_L(KeyCategory.COMMAND, 0, 0, 0, null),
    BITWISE_KEY_U(KeyCategory.COMMAND, 0, 0, 0, null),
    BOLTZMANN(KeyCategory.CONSTANT, 0, 0, 10, "k"),
    Ba(KeyCategory.COMMAND, 0, 0, 0, null),
    Bb(KeyCategory.COMMAND, 0, 0, 0, null),
    Bc(KeyCategory.COMMAND, 0, 0, 0, null),
    CBRT(KeyCategory.FUNCTION, 1, 1, 7, "cbrt"),
    CEIL(KeyCategory.FUNCTION, 1, 1, 7, "ceil"),
    CEIL_STEP(KeyCategory.FUNCTION, 2, 2, 7, "ceil"),
    CHARACTER(KeyCategory.DIGIT, 0, 0, 0, null),
    CHAR_E(KeyCategory.DIGIT, 0, 0, 0, null),
    CHAR_N(KeyCategory.DIGIT, 0, 0, 0, null),
    CHAR_O(KeyCategory.DIGIT, 0, 0, 0, null),
    CLEAR(KeyCategory.COMMAND, 0, 0, 0, null),
    CLOSE_PAREN(KeyCategory.COMMAND, 0, 0, 0, null),
    COEFFICIENT(KeyCategory.FUNCTION, 2, 2, 7, null),
    COMMA(KeyCategory.OPERATOR, 2, 2, 1, ","),
    COMPACTABLE(KeyCategory.COMMAND, 0, 0, 0, null),
    CONSTANT(KeyCategory.CONSTANT, 0, 0, 10, null),
    COS(KeyCategory.FUNCTION, 1, 1, 7, "cos"),
    COSH(KeyCategory.FUNCTION, 1, 1, 7, "cosh"),
    COT(KeyCategory.FUNCTION, 1, 1, 7, "cot"),
    CSC(KeyCategory.FUNCTION, 1, 1, 7, "csc"),
    CTRL_2(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_3(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_ALT_E(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_ALT_L(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_ALT_M(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_C(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_D(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_E(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_F(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_FORWARD_DEL(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_G(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_I(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_L(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_M(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_R(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_S(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_SHIFT_C(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_SHIFT_S(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_SHIFT_T(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_T(KeyCategory.COMMAND, 0, 0, 0, null),
    CTRL_W(KeyCategory.COMMAND, 0, 0, 0, null),
    CUBE(KeyCategory.POSTFIX, 1, 1, 9, "^3"),
    CURSOR_DOWN(KeyCategory.COMMAND, 0, 0, 0, null),
    CURSOR_END(KeyCategory.COMMAND, 0, 0, 0, null),
    CURSOR_HOME(KeyCategory.COMMAND, 0, 0, 0, null),
    CURSOR_LEFT(KeyCategory.COMMAND, 0, 0, 0, null),
    CURSOR_RIGHT(KeyCategory.COMMAND, 0, 0, 0, null),
    CURSOR_UP(KeyCategory.COMMAND, 0, 0, 0, null),
    Ca(KeyCategory.COMMAND, 0, 0, 0, null),
    Cc(KeyCategory.COMMAND, 0, 0, 0, null),
    DB(KeyCategory.COMMAND, 0, 0, 0, null),
    DECIMAL(KeyCategory.DIGIT, 0, 0, 0, "."),
    DECIMAL_POINT(KeyCategory.DIGIT, 0, 0, 0, "."),
    DECIMAL_SEPARATOR(KeyCategory.DIGIT, 0, 0, 0, "."),
    DEFAULT(KeyCategory.COMMAND, 0, 0, 0, null),
    DEG_TO_GRAD(KeyCategory.FUNCTION, 1, 1, 7, null),
    DEG_TO_RAD(KeyCategory.FUNCTION, 1, 1, 7, null),
    DELETE(KeyCategory.COMMAND, 0, 0, 0, null),
    DELETE_BACKWARD(KeyCategory.COMMAND, 0, 0, 0, null),
    DELETE_FORWARD(KeyCategory.COMMAND, 0, 0, 0, null),
    DERIVATIVE(KeyCategory.FUNCTION, 2, 2, 7, "d/dx"),
    DIGIT_0(KeyCategory.DIGIT, 0, 0, 0, "0"),
    DIGIT_1(KeyCategory.DIGIT, 0, 0, 0, "1"),
    DIGIT_2(KeyCategory.DIGIT, 0, 0, 0, "2"),
    DIGIT_3(KeyCategory.DIGIT, 0, 0, 0, "3"),
    DIGIT_4(KeyCategory.DIGIT, 0, 0, 0, "4"),
    DIGIT_5(KeyCategory.DIGIT, 0, 0, 0, "5"),
    DIGIT_6(KeyCategory.DIGIT, 0, 0, 0, "6"),
    DIGIT_7(KeyCategory.DIGIT, 0, 0, 0, "7"),
    DIGIT_8(KeyCategory.DIGIT, 0, 0, 0, "8"),
    DIGIT_9(KeyCategory.DIGIT, 0, 0, 0, "9"),
    DISPLAY(KeyCategory.COMMAND, 0, 0, 0, null),
    DIVIDE(KeyCategory.OPERATOR, 2, 2, 5, "/"),
    Db(KeyCategory.COMMAND, 0, 0, 0, null),
    E(KeyCategory.COMMAND, 0, 0, 0, null),
    EB(KeyCategory.COMMAND, 0, 0, 0, null),
    EMPTY(KeyCategory.COMMAND, 0, 0, 0, null),
    END(KeyCategory.OPERATOR, 0, 0, 0, null),
    ENTER(KeyCategory.COMMAND, 0, 0, 0, null),
    EQUAL(KeyCategory.OPERATOR, 2, 2, 1, "="),
    EQUALS(KeyCategory.OPERATOR, 2, 2, 1, "="),
    EQUAL_SIGN(KeyCategory.OPERATOR, 2, 2, 1, "="),
    EULER(KeyCategory.CONSTANT, 0, 0, 10, "e"),
    EXIT(KeyCategory.COMMAND, 0, 0, 0, null),
    EXP(KeyCategory.FUNCTION, 1, 1, 7, "exp"),
    EXP2(KeyCategory.FUNCTION, 1, 1, 7, "exp2"),
    EXP2_ALT(KeyCategory.FUNCTION, 1, 1, 7, "exp2"),
    EXTRA(KeyCategory.COMMAND, 0, 0, 0, null),
    E_CONST(KeyCategory.CONSTANT, 0, 0, 10, "e"),
    E_POWER(KeyCategory.FUNCTION, 1, 1, 7, "e^"),
    Eb(KeyCategory.COMMAND, 0, 0, 0, null),
    Ec(KeyCategory.COMMAND, 0, 0, 0, null),
    FA(KeyCategory.COMMAND, 0, 0, 0, null),
    FACTORIAL(KeyCategory.POSTFIX, 1, 1, 9, "!"),
    FB(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_AND_THIRD(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_CONSTANT(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_ONLY(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_ONLY_PAIRED(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_ONLY_SINGLE(KeyCategory.COMMAND, 0, 0, 0, null),
    FIRST_SECOND_AND_FOURTH(KeyCategory.COMMAND, 0, 0, 0, null),
    FLOOR(KeyCategory.FUNCTION, 1, 1, 7, "floor"),
    FLOOR_STEP(KeyCategory.FUNCTION, 2, 2, 7, "floor"),
    FORMAT(KeyCategory.COMMAND, 0, 0, 0, null),
    FORMULA(KeyCategory.COMMAND, 0, 0, 0, null),
    FOURTH(KeyCategory.COMMAND, 0, 0, 0, null),
    FRACTION(KeyCategory.FUNCTION, 2, 2, 7, null),
    FREE_TOOL(KeyCategory.COMMAND, 0, 0, 0, null),
    FUNCTION(KeyCategory.FUNCTION, 0, Int.MAX_VALUE, 7, null),
    FUNCTION_CALL(KeyCategory.FUNCTION, 0, Int.MAX_VALUE, 7, null),
    G(KeyCategory.COMMAND, 0, 0, 0, null),
    GOLDEN_RATIO(KeyCategory.CONSTANT, 0, 0, 10, "phi"),
    GRAD_TO_DEG(KeyCategory.FUNCTION, 1, 1, 7, null),
    GRAD_TO_RAD(KeyCategory.FUNCTION, 1, 1, 7, null),
    GRAVITY(KeyCategory.CONSTANT, 0, 0, 10, "g"),
    GREATER(KeyCategory.OPERATOR, 2, 2, 1, ">"),
    GREATER_EQUAL(KeyCategory.OPERATOR, 2, 2, 1, ">="),
    GREATER_OR_EQUAL(KeyCategory.OPERATOR, 2, 2, 1, ">="),
    GREATER_THAN(KeyCategory.OPERATOR, 2, 2, 1, ">"),
    Gb(KeyCategory.COMMAND, 0, 0, 0, null),
    Gd(KeyCategory.COMMAND, 0, 0, 0, null),
    HA(KeyCategory.COMMAND, 0, 0, 0, null),
    HALF(KeyCategory.CONSTANT, 0, 0, 10, null),
    HB(KeyCategory.COMMAND, 0, 0, 0, null),
    HELP(KeyCategory.COMMAND, 0, 0, 0, null),
    HEX_A(KeyCategory.DIGIT, 0, 0, 0, "A"),
    HEX_B(KeyCategory.DIGIT, 0, 0, 0, "B"),
    HEX_C(KeyCategory.DIGIT, 0, 0, 0, "C"),
    HEX_D(KeyCategory.DIGIT, 0, 0, 0, "D"),
    HEX_E(KeyCategory.DIGIT, 0, 0, 0, "E"),
    HEX_F(KeyCategory.DIGIT, 0, 0, 0, "F"),
    HiPER(KeyCategory.COMMAND, 0, 0, 0, null),
    IMAGINARY(KeyCategory.CONSTANT, 0, 0, 10, "i"),
    IMAGINARY_UNIT(KeyCategory.CONSTANT, 0, 0, 10, "i"),
    IMPLICIT_MULTIPLY(KeyCategory.OPERATOR, 2, 2, 6, ""),
    INCREMENT(KeyCategory.COMMAND, 0, 0, 0, null),
    INFINITY(KeyCategory.CONSTANT, 0, 0, 10, "inf"),
    INLINE_JOIN(KeyCategory.COMMAND, 0, 0, 0, null),
    INLINE_LABEL(KeyCategory.COMMAND, 0, 0, 0, null),
    INSERT_ENTRY(KeyCategory.COMMAND, 0, 0, 0, null),
    INSERT_HISTORY_NAME(KeyCategory.COMMAND, 0, 0, 0, null),
    INTEGRAL(KeyCategory.FUNCTION, 4, 4, 7, null),
    INVALID(KeyCategory.COMMAND, 0, 0, 0, null),
    ITEM_GROUPS(KeyCategory.COMMAND, 0, 0, 0, null),
    Ia(KeyCategory.COMMAND, 0, 0, 0, null),
    JA(KeyCategory.COMMAND, 0, 0, 0, null),
    JB(KeyCategory.COMMAND, 0, 0, 0, null),
    JC(KeyCategory.COMMAND, 0, 0, 0, null),
    JOIN(KeyCategory.COMMAND, 0, 0, 0, null),
    JOIN_IMPLICIT(KeyCategory.COMMAND, 0, 0, 0, null),
    JUXTAPOSITION(KeyCategory.OPERATOR, 2, 2, 6, ""),
    Jb(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_D(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_F(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_GROUP(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_I(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_L(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_M(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_R(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_S(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_X(KeyCategory.COMMAND, 0, 0, 0, null),
    KEY_Y(KeyCategory.COMMAND, 0, 0, 0, null),
    Kb(KeyCategory.COMMAND, 0, 0, 0, null),
    LAMBERT_W(KeyCategory.FUNCTION, 1, 1, 7, "W"),
    LAST_RESULT(KeyCategory.CONSTANT, 0, 0, 10, "ans"),
    LAYOUT(KeyCategory.COMMAND, 0, 0, 0, null),
    LEFT_PAREN(KeyCategory.COMMAND, 0, 0, 0, null),
    LESS(KeyCategory.OPERATOR, 2, 2, 1, "<"),
    LESS_EQUAL(KeyCategory.OPERATOR, 2, 2, 1, "<="),
    LESS_OR_EQUAL(KeyCategory.OPERATOR, 2, 2, 1, "<="),
    LESS_THAN(KeyCategory.OPERATOR, 2, 2, 1, "<"),
    LIMIT(KeyCategory.FUNCTION, 2, 2, 7, "lim"),
    LN(KeyCategory.FUNCTION, 1, 1, 7, "ln"),
    LOG(KeyCategory.FUNCTION, 1, 1, 7, "log"),
    LOG10(KeyCategory.FUNCTION, 1, 1, 7, "log"),
    LOG_BASE(KeyCategory.FUNCTION, 2, 2, 7, "log"),
    La(KeyCategory.COMMAND, 0, 0, 0, null),
    Lb(KeyCategory.COMMAND, 0, 0, 0, null),
    Lc(KeyCategory.COMMAND, 0, 0, 0, null),
    MEMORY(KeyCategory.CONSTANT, 0, 0, 10, null),
    MEMORY_RECALL(KeyCategory.CONSTANT, 0, 0, 10, null),
    MINUS(KeyCategory.OPERATOR, 2, 2, 4, "-"),
    MIXED_FRACTION(KeyCategory.FUNCTION, 3, 3, 7, null),
    MIXED_NUMBER(KeyCategory.FUNCTION, 3, 3, 7, null),
    MOD(KeyCategory.OPERATOR, 2, 2, 5, "mod"),
    MULTIPLY(KeyCategory.OPERATOR, 2, 2, 5, "*"),
    Mb(KeyCategory.COMMAND, 0, 0, 0, null),
    NAMED_CONSTANT(KeyCategory.CONSTANT, 0, 0, 10, null),
    NAND(KeyCategory.OPERATOR, 2, 2, 3, "nand"),
    NBASE_FIRST(KeyCategory.COMMAND, 0, 0, 0, null),
    NBASE_SECOND(KeyCategory.COMMAND, 0, 0, 0, null),
    NEGATE(KeyCategory.PREFIX, 1, 1, 8, "-"),
    NONE(KeyCategory.COMMAND, 0, 0, 0, null),
    NOR(KeyCategory.OPERATOR, 2, 2, 2, "nor"),
    NOT_EQUAL(KeyCategory.OPERATOR, 2, 2, 1, "!="),
    NTH_DERIVATIVE(KeyCategory.FUNCTION, 3, 3, 7, null),
    NUMBER(KeyCategory.CONSTANT, 0, 0, 10, null),
    OB(KeyCategory.COMMAND, 0, 0, 0, null),
    OPEN_PAREN(KeyCategory.COMMAND, 0, 0, 0, null),
    OPEN_URL(KeyCategory.COMMAND, 0, 0, 0, null),
    OR(KeyCategory.OPERATOR, 2, 2, 2, "or"),
    Ob(KeyCategory.COMMAND, 0, 0, 0, null),
    Od(KeyCategory.COMMAND, 0, 0, 0, null),
    PAIRED(KeyCategory.COMMAND, 0, 0, 0, null),
    PARENTHESES(KeyCategory.FUNCTION, 1, 1, 7, null),
    PATTERN(KeyCategory.COMMAND, 0, 0, 0, null),
    PB(KeyCategory.COMMAND, 0, 0, 0, null),
    PENDING(KeyCategory.COMMAND, 0, 0, 0, null),
    PERCENT(KeyCategory.POSTFIX, 1, 1, 9, "%"),
    PI(KeyCategory.CONSTANT, 0, 0, 10, "pi"),
    PLANCK(KeyCategory.CONSTANT, 0, 0, 10, "h"),
    PLUS(KeyCategory.OPERATOR, 2, 2, 4, "+"),
    POWER(KeyCategory.FUNCTION, 2, 2, 7, "^"),
    POWERS(KeyCategory.COMMAND, 0, 0, 0, null),
    POW_MINUS_ONE(KeyCategory.FUNCTION, 1, 1, 7, "^-1"),
    POW_TEN(KeyCategory.FUNCTION, 1, 1, 7, "10^"),
    PREFIX_MINUS(KeyCategory.PREFIX, 1, 1, 8, "-"),
    PREFIX_NOT(KeyCategory.PREFIX, 1, 1, 8, "not"),
    PREFIX_PLUS(KeyCategory.PREFIX, 1, 1, 8, "+"),
    PREVIOUS_ANSWER(KeyCategory.CONSTANT, 0, 0, 10, "ans"),
    PRODUCT(KeyCategory.FUNCTION, 4, 4, 7, null),
    Pa(KeyCategory.COMMAND, 0, 0, 0, null),
    Pb(KeyCategory.COMMAND, 0, 0, 0, null),
    Q(KeyCategory.COMMAND, 0, 0, 0, null),
    QA(KeyCategory.COMMAND, 0, 0, 0, null),
    QC(KeyCategory.COMMAND, 0, 0, 0, null),
    Qb(KeyCategory.COMMAND, 0, 0, 0, null),
    RAD_TO_DEG(KeyCategory.FUNCTION, 1, 1, 7, null),
    RAD_TO_GRAD(KeyCategory.FUNCTION, 1, 1, 7, null),
    RANDOM(KeyCategory.FUNCTION, 0, 0, 7, "rand"),
    RANDOM_INTEGER(KeyCategory.FUNCTION, 1, 1, 7, "randInt"),
    RANDOM_RANGE(KeyCategory.FUNCTION, 2, 2, 7, "rand"),
    RANGE(KeyCategory.COLLECTION, 2, 2, 7, null),
    RC(KeyCategory.COMMAND, 0, 0, 0, null),
    RECIPROCAL(KeyCategory.FUNCTION, 1, 1, 7, "recip"),
    RESTRICTED(KeyCategory.COMMAND, 0, 0, 0, null),
    RESTRICTED_ACTION(KeyCategory.COMMAND, 0, 0, 0, null),
    RESTRICTED_MODE(KeyCategory.COMMAND, 0, 0, 0, null),
    RESTRICTED_TOOL(KeyCategory.COMMAND, 0, 0, 0, null),
    RESTRICTED_TOOL_ALT(KeyCategory.COMMAND, 0, 0, 0, null),
    RESTRICTED_TOOL_EXTRA(KeyCategory.COMMAND, 0, 0, 0, null),
    RIGHT_PAREN(KeyCategory.COMMAND, 0, 0, 0, null),
    ROOT(KeyCategory.FUNCTION, 2, 2, 7, "root"),
    ROOT_MINUS_ONE(KeyCategory.FUNCTION, 1, 1, 7, "root-1"),
    ROOT_OPERATORS(KeyCategory.COMMAND, 0, 0, 0, null),
    ROOT_POWER(KeyCategory.FUNCTION, 2, 2, 7, "root"),
    ROOT_TEN(KeyCategory.FUNCTION, 1, 1, 7, "root10"),
    ROUND(KeyCategory.FUNCTION, 1, 1, 7, "round"),
    ROUND_DIGITS(KeyCategory.FUNCTION, 2, 2, 7, "round"),
    Rb(KeyCategory.COMMAND, 0, 0, 0, null),
    Rc(KeyCategory.COMMAND, 0, 0, 0, null),
    SA(KeyCategory.COMMAND, 0, 0, 0, null),
    SC(KeyCategory.COMMAND, 0, 0, 0, null),
    SEC(KeyCategory.FUNCTION, 1, 1, 7, "sec"),
    SECOND_CONSTANT(KeyCategory.COMMAND, 0, 0, 0, null),
    SECOND_ONLY(KeyCategory.COMMAND, 0, 0, 0, null),
    SELECTION(KeyCategory.COMMAND, 0, 0, 0, null),
    SEPARATOR(KeyCategory.COMMAND, 0, 0, 0, null),
    SERIES(KeyCategory.FUNCTION, 4, 4, 7, null),
    SHORT_LABEL(KeyCategory.COMMAND, 0, 0, 0, null),
    SHRINKABLE(KeyCategory.COMMAND, 0, 0, 0, null),
    SHRINKABLE_ALT(KeyCategory.COMMAND, 0, 0, 0, null),
    SHRINK_PARENT(KeyCategory.COMMAND, 0, 0, 0, null),
    SIGN(KeyCategory.FUNCTION, 1, 1, 7, "sign"),
    SILENT(KeyCategory.COMMAND, 0, 0, 0, null),
    SIN(KeyCategory.FUNCTION, 1, 1, 7, "sin"),
    SINH(KeyCategory.FUNCTION, 1, 1, 7, "sinh"),
    SPEED_OF_LIGHT(KeyCategory.CONSTANT, 0, 0, 10, "c"),
    SQRT(KeyCategory.FUNCTION, 1, 1, 7, "sqrt"),
    SQUARE(KeyCategory.POSTFIX, 1, 1, 9, "^2"),
    STORE(KeyCategory.COMMAND, 0, 0, 0, null),
    SUBTRACT(KeyCategory.OPERATOR, 2, 2, 4, "-"),
    SUM(KeyCategory.FUNCTION, 4, 4, 7, null),
    SUMMATION(KeyCategory.FUNCTION, 4, 4, 7, null),
    TA(KeyCategory.COMMAND, 0, 0, 0, null),
    TAN(KeyCategory.FUNCTION, 1, 1, 7, "tan"),
    TANH(KeyCategory.FUNCTION, 1, 1, 7, "tanh"),
    TC(KeyCategory.COMMAND, 0, 0, 0, null),
    TEMPLATE(KeyCategory.COMMAND, 0, 0, 0, null),
    TEN_POWER(KeyCategory.FUNCTION, 1, 1, 7, "10^"),
    TERNARY(KeyCategory.FUNCTION, 3, 3, 7, null),
    TOGGLE(KeyCategory.COMMAND, 0, 0, 0, null),
    TOOLS(KeyCategory.COMMAND, 0, 0, 0, null),
    TO_BINARY(KeyCategory.FUNCTION, 1, 1, 7, null),
    TO_DECIMAL(KeyCategory.FUNCTION, 1, 1, 7, null),
    TO_HEXADECIMAL(KeyCategory.FUNCTION, 1, 1, 7, null),
    TO_OCTAL(KeyCategory.FUNCTION, 1, 1, 7, null),
    TRAILING(KeyCategory.COMMAND, 0, 0, 0, null),
    TRUNCATE(KeyCategory.FUNCTION, 1, 1, 7, "trunc"),
    TRUNCATE_DIGITS(KeyCategory.FUNCTION, 2, 2, 7, "trunc"),
    Ta(KeyCategory.COMMAND, 0, 0, 0, null),
    Tb(KeyCategory.COMMAND, 0, 0, 0, null),
    Tc(KeyCategory.COMMAND, 0, 0, 0, null),
    U(KeyCategory.COMMAND, 0, 0, 0, null),
    UA(KeyCategory.COMMAND, 0, 0, 0, null),
    UB(KeyCategory.COMMAND, 0, 0, 0, null),
    UC(KeyCategory.COMMAND, 0, 0, 0, null),
    UNARY_MINUS(KeyCategory.PREFIX, 1, 1, 8, "-"),
    UNARY_NOT(KeyCategory.PREFIX, 1, 1, 8, "not"),
    UNARY_PLUS(KeyCategory.PREFIX, 1, 1, 8, "+"),
    UNSUPPORTED(KeyCategory.COMMAND, 0, 0, 0, null),
    Ua(KeyCategory.COMMAND, 0, 0, 0, null),
    VARIABLE(KeyCategory.CONSTANT, 0, 0, 10, null),
    VIEW(KeyCategory.COMMAND, 0, 0, 0, null),
    Vb(KeyCategory.COMMAND, 0, 0, 0, null),
    WA(KeyCategory.COMMAND, 0, 0, 0, null),
    Wa(KeyCategory.COMMAND, 0, 0, 0, null),
    X(KeyCategory.COMMAND, 0, 0, 0, null),
    XNOR(KeyCategory.OPERATOR, 2, 2, 2, "xnor"),
    XOR(KeyCategory.OPERATOR, 2, 2, 2, "xor"),
    Xa(KeyCategory.COMMAND, 0, 0, 0, null),
    ZEROS(KeyCategory.COMMAND, 0, 0, 0, null),
    Za(KeyCategory.COMMAND, 0, 0, 0, null),
    aA(KeyCategory.COMMAND, 0, 0, 0, null),
    ad(KeyCategory.COMMAND, 0, 0, 0, null),
    c(KeyCategory.COMMAND, 0, 0, 0, null),
    cA(KeyCategory.COMMAND, 0, 0, 0, null),
    cC(KeyCategory.COMMAND, 0, 0, 0, null),
    ca(KeyCategory.COMMAND, 0, 0, 0, null),
    cd(KeyCategory.COMMAND, 0, 0, 0, null),
    d(KeyCategory.COMMAND, 0, 0, 0, null),
    dB(KeyCategory.COMMAND, 0, 0, 0, null),
    da(KeyCategory.COMMAND, 0, 0, 0, null),
    e(KeyCategory.COMMAND, 0, 0, 0, null),
    eB(KeyCategory.COMMAND, 0, 0, 0, null),
    eC(KeyCategory.COMMAND, 0, 0, 0, null),
    eb(KeyCategory.COMMAND, 0, 0, 0, null),
    ed(KeyCategory.COMMAND, 0, 0, 0, null),
    f(KeyCategory.COMMAND, 0, 0, 0, null),
    fC(KeyCategory.COMMAND, 0, 0, 0, null),
    fa(KeyCategory.COMMAND, 0, 0, 0, null),
    fc(KeyCategory.COMMAND, 0, 0, 0, null),
    gA(KeyCategory.COMMAND, 0, 0, 0, null),
    ga(KeyCategory.COMMAND, 0, 0, 0, null),
    h(KeyCategory.COMMAND, 0, 0, 0, null),
    hA(KeyCategory.COMMAND, 0, 0, 0, null),
    ha(KeyCategory.COMMAND, 0, 0, 0, null),
    hc(KeyCategory.COMMAND, 0, 0, 0, null),
    hd(KeyCategory.COMMAND, 0, 0, 0, null),
    i(KeyCategory.COMMAND, 0, 0, 0, null),
    ib(KeyCategory.COMMAND, 0, 0, 0, null),
    ic(KeyCategory.COMMAND, 0, 0, 0, null),
    j(KeyCategory.COMMAND, 0, 0, 0, null),
    jA(KeyCategory.COMMAND, 0, 0, 0, null),
    jC(KeyCategory.COMMAND, 0, 0, 0, null),
    jc(KeyCategory.COMMAND, 0, 0, 0, null),
    jd(KeyCategory.COMMAND, 0, 0, 0, null),
    k(KeyCategory.COMMAND, 0, 0, 0, null),
    kC(KeyCategory.COMMAND, 0, 0, 0, null),
    ka(KeyCategory.COMMAND, 0, 0, 0, null),
    l(KeyCategory.COMMAND, 0, 0, 0, null),
    lB(KeyCategory.COMMAND, 0, 0, 0, null),
    la(KeyCategory.COMMAND, 0, 0, 0, null),
    m(KeyCategory.COMMAND, 0, 0, 0, null),
    mb(KeyCategory.COMMAND, 0, 0, 0, null),
    n(KeyCategory.COMMAND, 0, 0, 0, null),
    nb(KeyCategory.COMMAND, 0, 0, 0, null),
    o(KeyCategory.COMMAND, 0, 0, 0, null),
    oB(KeyCategory.COMMAND, 0, 0, 0, null),
    pA(KeyCategory.COMMAND, 0, 0, 0, null),
    pa(KeyCategory.COMMAND, 0, 0, 0, null),
    pb(KeyCategory.COMMAND, 0, 0, 0, null),
    qB(KeyCategory.COMMAND, 0, 0, 0, null),
    qa(KeyCategory.COMMAND, 0, 0, 0, null),
    rC(KeyCategory.COMMAND, 0, 0, 0, null),
    rb(KeyCategory.COMMAND, 0, 0, 0, null),
    rd(KeyCategory.COMMAND, 0, 0, 0, null),
    sa(KeyCategory.COMMAND, 0, 0, 0, null),
    sd(KeyCategory.COMMAND, 0, 0, 0, null),
    t(KeyCategory.COMMAND, 0, 0, 0, null),
    tC(KeyCategory.COMMAND, 0, 0, 0, null),
    tb(KeyCategory.COMMAND, 0, 0, 0, null),
    td(KeyCategory.COMMAND, 0, 0, 0, null),
    uA(KeyCategory.COMMAND, 0, 0, 0, null),
    uc(KeyCategory.COMMAND, 0, 0, 0, null),
    vA(KeyCategory.COMMAND, 0, 0, 0, null),
    va(KeyCategory.COMMAND, 0, 0, 0, null),
    vb(KeyCategory.COMMAND, 0, 0, 0, null),
    wA(KeyCategory.COMMAND, 0, 0, 0, null),
    wB(KeyCategory.COMMAND, 0, 0, 0, null),
    wC(KeyCategory.COMMAND, 0, 0, 0, null),
    wa(KeyCategory.COMMAND, 0, 0, 0, null),
    xb(KeyCategory.COMMAND, 0, 0, 0, null),
    y(KeyCategory.COMMAND, 0, 0, 0, null),
    yB(KeyCategory.COMMAND, 0, 0, 0, null),
    ya(KeyCategory.COMMAND, 0, 0, 0, null),
    yb(KeyCategory.COMMAND, 0, 0, 0, null),
    yc(KeyCategory.COMMAND, 0, 0, 0, null),
    zA(KeyCategory.COMMAND, 0, 0, 0, null),
    zC(KeyCategory.COMMAND, 0, 0, 0, null),
    IMPLICIT_ADD(KeyCategory.OPERATOR, 2, 2, 6, ""),
    PAIR(KeyCategory.OPERATOR, 2, 2, 1, ","),
    PAIR_MERGED(KeyCategory.OPERATOR, 2, 2, 1, ","),
    PAIR_CANDIDATE(KeyCategory.OPERATOR, 2, 2, 1, ",");

    /** The key category this kind belongs to. */
    fun category(): KeyCategory = kind

    fun getCategory(): KeyCategory = kind

    /** The symbol the kind is written with, null when it has none. */
    fun getSymbol(): String? = symbol

    /** Binding strength between operands: a higher value binds tighter; END binds least of all. */
    fun precedence(): Int = precedence

    fun getPrecedence(): Int = precedence

    /** The fewest arguments the kind takes. */
    fun getArity(): Int = minArgs

    fun arity(): Int = minArgs

    fun getMinArgs(): Int = minArgs

    fun minOperands(): Int = minArgs

    /** The most arguments the kind takes (Int.MAX_VALUE: any number). */
    fun getArity2(): Int = maxArgs

    fun getMaxArgs(): Int = maxArgs

    fun maxArity(): Int = maxArgs

    /** True when the number of arguments may vary. */
    fun isVariadic(): Boolean = maxArgs > minArgs

    fun hasVariableArity(): Boolean = maxArgs > minArgs

    /** True when a call may be written with no arguments at all. */
    fun allowsEmptyArguments(): Boolean = minArgs == 0 && maxArgs > 0

    fun isSequence(): Boolean = maxArgs == Int.MAX_VALUE

    fun isPrefix(): Boolean = kind == KeyCategory.PREFIX

    fun isInitial(): Boolean = kind == KeyCategory.PREFIX

    fun isPostfix(): Boolean = kind == KeyCategory.POSTFIX

    fun isFinal(): Boolean = kind == KeyCategory.POSTFIX

    /** True when the last argument follows the written name (a function whose trailing argument may stay open). */
    fun supportsTrailing(): Boolean = kind == KeyCategory.FUNCTION && maxArgs > 0

    /** True when the arguments are written inside brackets after the name. */
    fun isWrapped(): Boolean = kind == KeyCategory.FUNCTION && maxArgs > 0

    /** True when the kind opens a scope of its own (parentheses, functions with arguments). */
    fun isScope(): Boolean = this == PARENTHESES || (kind == KeyCategory.FUNCTION && maxArgs > 0)

    /** The relation with its two sides swapped (a < b is b > a); other kinds stay as they are. */
    fun reversed(): Operator = when (this) {
        LESS_THAN -> GREATER_THAN
        LESS -> GREATER
        LESS_EQUAL -> GREATER_EQUAL
        LESS_OR_EQUAL -> GREATER_OR_EQUAL
        GREATER_THAN -> LESS_THAN
        GREATER -> LESS
        GREATER_EQUAL -> LESS_EQUAL
        GREATER_OR_EQUAL -> LESS_OR_EQUAL
        else -> this
    }

    companion object {
        /** The variable kind (a named variable node) under the name some callers give it. */
        @JvmField
        val RB: Operator = VARIABLE

        private val RELATIONS = arrayOf(EQUALS, EQUAL, NOT_EQUAL, LESS_THAN, LESS, LESS_EQUAL, LESS_OR_EQUAL,
            GREATER_THAN, GREATER, GREATER_EQUAL, GREATER_OR_EQUAL)

        /** The relations between the two sides of an equation or inequality. */
        @JvmStatic
        fun relations(): Array<Operator> = RELATIONS

        /** The relations that make an equation or an inequality of a chain. */
        @JvmStatic
        fun equationRelations(): Array<Operator> = RELATIONS

        /** The relations other than equality. */
        @JvmStatic
        fun inequalities(): Array<Operator> = arrayOf(LESS_THAN, LESS, LESS_EQUAL, LESS_OR_EQUAL,
            GREATER_THAN, GREATER, GREATER_EQUAL, GREATER_OR_EQUAL, NOT_EQUAL)

        /** The operators that split a chain into separately simplified terms. */
        @JvmStatic
        fun splitOperators(): Array<Operator> = arrayOf(PLUS, MINUS, ADD, SUBTRACT) + RELATIONS

        /** The operators that stand between two operands. */
        @JvmStatic
        fun binaryOperators(): Array<Operator> = entries.filter { it.kind == KeyCategory.OPERATOR && it.minArgs == 2 }.toTypedArray()

        /** The functions whose value depends on the angle unit. */
        @JvmStatic
        fun stateFunctions(): Array<Operator> = arrayOf(SIN, COS, TAN, SEC, CSC, COT)

        /** The inverse functions that hand back an angle. */
        @JvmStatic
        fun wrapperOperators(): Array<Operator> = arrayOf(ASIN, ACOS, ATAN)

        /** The kinds a function search leaves out. */
        @JvmStatic
        fun excludedOperators(): Array<Operator> = arrayOf(RANDOM, RANDOM_INTEGER, RANDOM_RANGE, DERIVATIVE, INTEGRAL, LIMIT)

        /** The kinds that act on a collection of values. */
        @JvmStatic
        fun matrixOperators(): Array<Operator> = entries.filter { it.kind == KeyCategory.COLLECTION }.toTypedArray()

        /** The functions other than the elementary ones. */
        @JvmStatic
        fun specialFunctions(): Array<Operator> = arrayOf(LAMBERT_W, FACTORIAL, FLOOR, CEIL, ROUND, TRUNCATE, SIGN, ARG, RANDOM)

        /** The kinds written after their operand. */
        @JvmStatic
        fun suffixOperators(): Array<Operator> = entries.filter { it.kind == KeyCategory.POSTFIX }.toTypedArray()

        /** The kinds that leave no mark in a laid-out row. */
        @JvmStatic
        fun unmarkedKinds(): Array<Operator> = arrayOf(IMPLICIT_MULTIPLY, JUXTAPOSITION, PARENTHESES)

        /** The operators a chain puts between juxtaposed operands (2x, 1 1/2). */
        @JvmStatic
        fun implicitOperators(): Array<Operator> = arrayOf(IMPLICIT_MULTIPLY, IMPLICIT_ADD)

        /** Every kind, in declaration order. */
        @JvmStatic
        fun getAll(): List<Operator> = entries
    }
}

/** The key category of the kind, as a property. */
val Operator.category: KeyCategory get() = category()
