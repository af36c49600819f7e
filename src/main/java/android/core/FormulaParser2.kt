/*
 * Turns user text into a Fraction2 by stripping spaces, turning commas into dots and parsing with
 * default number settings. Only a number, a binary numeric node or a binary operator node is
 * accepted. The node is converted through Lookup, and its value or its two operands become
 * numerator and denominator. The companion holds a character-by-character XOR decoder.
 */
package android.core

import java.math.BigDecimal

class FormulaParser2 {
    public fun parse(label: String): Fraction2? {
        // A decimal comma becomes a dot, so "3,5" is parsed as "3.5".
        val cleaned = LocaleText.getInstance().removeChar(label, ' ').replace(',', '.')
        val settings: NumberFormatSettings = NumberFormatSettings()
        settings.resetDefaults()

        val parsedNode: GameNode? = ExpressionParser3.create(settings).parseString(cleaned)
        // Unparseable text and any other node kind both give null.
        if (parsedNode == null) {
            return null
        } else if (!ExpressionHelper.isNumberNode(parsedNode) && !ExpressionHelper.isBinaryNumericNode(parsedNode) && !ExpressionHelper.isBinaryOperatorNode(parsedNode)
        ) {
            return null
        } else {
            val expressionContext = Evaluator.Companion.newEvaluator()
            val productVisitor2: Lookup = Lookup(expressionContext)
            // The conversion runs with a fresh evaluator and negation turned off.
            productVisitor2.setNegated(false)
            val processedNode: GameNode? = productVisitor2.convertExpression(parsedNode)
            // A plain number becomes value over one, so 2.5 yields Fraction2(null, 2.5, 1).
            if (ExpressionHelper.isNumberNode(processedNode)) {
                val valueOfValue: BigDecimal = ExpressionHelper.numericValue(processedNode!!)
                val one: BigDecimal = BigDecimal.ONE
                return Fraction2(null, valueOfValue, one)
            } else {
                // A binary numeric node supplies its left operand as numerator and its right as
                // denominator.
                return if (ExpressionHelper.isBinaryNumericNode(processedNode)) {
                    val leftVal: BigDecimal = ExpressionHelper.numericValue(ExpressionHelper.getLeftOperand(processedNode))
                    val rightVal: BigDecimal =
                        ExpressionHelper.numericValue(ExpressionHelper.getRightOperand(processedNode))
                    Fraction2(null, leftVal, rightVal)
                } else {
                    // The remaining case reads the first and second children; the !! throws if
                    // either is missing.
                    val numeratorNode: GameNode? = ExpressionHelper.getFirstChild(processedNode)
                    val denominatorNode: GameNode? = ExpressionHelper.getSecondChild(processedNode)
                    val numeratorVal: BigDecimal = ExpressionHelper.numericValue(numeratorNode!!)
                    val denominatorVal: BigDecimal = ExpressionHelper.numericValue(denominatorNode!!)
                    Fraction2(null, numeratorVal, denominatorVal)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun unscramble(encoded: Any?): String = decode(encoded)

        // Decodes a string by XOR-ing its characters from the end, alternating the keys 0x64 and 0x27.
        @JvmStatic
        fun decode(encoded: Any?): String {
            // The cast throws ClassCastException for a non-String. Characters are handled in pairs
            // from the end, and the length is kept: with length 3, index 2 uses 0x64, index 1 uses
            // 0x27 and index 0 uses 0x64. With even length, index 0 gets 0x27.
            val s = encoded as String
            val length = s.length
            val chars = CharArray(length)
            var i = length - 1
            while (i >= 0) {
                val current = s[i]
                val next = i - 1
                chars[i] = (current.code xor 0x64).toChar()
                if (next < 0) {
                    break
                }
                i -= 2
                // Uses next, captured before i dropped by two, so the pair's earlier character is
                // written.
                chars[next] = (s[next].code xor 0x27).toChar()
            }
            return String(chars)
        }
    }
}
