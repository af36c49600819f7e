package android.core

/**
 * The input modes of the ADVANCED calculator; [EngineFactory.createEditor] makes the editor of each:
 * BASIC the classic one ([CalculatorEditor]), PROGRAMMER the expression editor ([CalcEditor]),
 * SCIENTIFIC the RPN one ([CalcController2], a stack). The files name the modes under several names;
 * these stand for the same three modes (EditorMode and EditMode are this enum too). NONE is no mode chosen yet.
 */
enum class CalcMode2 {
    BASIC,
    PROGRAMMER,
    SCIENTIFIC;

    companion object {
        // the classic mode: '=' computes, ENTER is '='
        @JvmField val d = BASIC
        @JvmField val CLASSIC = BASIC
        @JvmField val NORMAL = BASIC
        @JvmField val DEFAULT = BASIC
        @JvmField val ALTERNATE = BASIC
        @JvmField val FIRST = BASIC

        // the expression mode: a formula is edited; '=' types an equation sign
        @JvmField val g = PROGRAMMER
        @JvmField val EXPRESSION = PROGRAMMER
        @JvmField val EQUATION = PROGRAMMER
        @JvmField val STANDARD = PROGRAMMER
        @JvmField val NATURAL = PROGRAMMER
        @JvmField val BLOCK = PROGRAMMER
        @JvmField val SECOND = PROGRAMMER
        @JvmField val SYMBOLIC = PROGRAMMER
        @JvmField val EDITING = PROGRAMMER
        @JvmField val MOVE = PROGRAMMER
        @JvmField val ACTIVE = PROGRAMMER
        @JvmField val EXTENDED = PROGRAMMER

        // the RPN mode: ENTER pushes onto the stack
        @JvmField val L = SCIENTIFIC
        @JvmField val RPN = SCIENTIFIC
        @JvmField val STACK = SCIENTIFIC
        @JvmField val LINKED = SCIENTIFIC
        @JvmField val THIRD = SCIENTIFIC
        // the promotion is not offered in this mode (which one the code does not show; taken as RPN)
        @JvmField val PROMO_BLOCKED = SCIENTIFIC

        @JvmField val NONE: CalcMode2? = null
    }
}
