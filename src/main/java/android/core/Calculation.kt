package android.core

import java.math.MathContext

/**
 * One numeric evaluation for ConversionsActivity: [calculate] evaluates [input] with [evaluator]; [format] then
 * rounds the result to the digits of the format its [formatter] holds. [listener] hears of the finished calculation.
 */
class Calculation(private val evaluator: Evaluator, private val input: GameNode, private val listener: ResultListener?) {

    /** The display format the result is rounded to. */
    class Formatter {
        var format: FormatSettings? = null
    }

    val formatter = Formatter()

    var result: GameNode? = null
        private set

    @Throws(CalculationException::class)
    fun calculate() {
        try {
            result = evaluator.evaluate(input, true)
        } catch (e: CalcException) {
            throw CalculationException(e.payload)
        }
        listener?.onResult(Callback.DEFAULT)
    }

    @Throws(CalculationException::class)
    fun format() {
        val value = result ?: throw CalculationException()
        val digits = formatter.format?.digits ?: 0
        if (digits > 0 && CalcNumbers.isReal(value)) {
            result = CalcNumbers.fromBigDecimal(CalcNumbers.toBigDecimal(value).round(MathContext(digits)))
        }
    }
}
