/*
 * A base class for summing a series to a MathContext precision, where each term is a rational
 * coefficient times a successive factor. Subclasses supply the coefficients through createTerm and
 * advanceState, and a PriceSource that yields the factors. computeSum multiplies each coefficient
 * by the next factor and adds it up until a term falls to the threshold. Coefficients are cached
 * in terms, shared across calls, and filled under a lock.
 */
package android.core

import ch.obermuhlner.math.big.BigRational
import java.math.BigDecimal
import java.math.MathContext

abstract class SeriesCalculator(val pairTerms: Boolean = false) {
	private val terms: MutableList<BigRational> = ArrayList<BigRational>()

	// Adds up series terms until a term is no larger than the precision threshold of the context.
	fun computeSum(startPower: BigDecimal?, context: MathContext): BigDecimal {
		// The threshold is 10^-(precision+1); e.g. precision 5 gives 0.000001.
		val powerThreshold: BigDecimal = BigDecimal.ONE.movePointLeft(context.getPrecision() + 1)
		val state: PriceSource = createState(startPower, context)
		var sum: BigDecimal = BigDecimal.ZERO
		var termIndex: Int = 0
		do {
			var currentTerm: BigRational = getTerm(termIndex)
			var price: BigDecimal = state.getPrice()
			state.refresh()
			var numericValue: BigDecimal = currentTerm.numerator.multiply(price)
			numericValue = numericValue.divide(currentTerm.denominator, context)
			termIndex += 1
			// With pairTerms set, two consecutive terms are added together before the stop test,
			// so one small term alone cannot end the loop.
			if (pairTerms) {
				currentTerm = getTerm(termIndex)
				price = state.getPrice()
				state.refresh()
				numericValue = numericValue.add(currentTerm.numerator.multiply(price).divide(currentTerm.denominator, context))
				termIndex += 1
			}
			sum = sum.add(numericValue)
		} while (numericValue.abs().compareTo(powerThreshold) > 0)
		sum = sum.round(context)
		return sum
	}
	abstract fun advanceState()

	abstract fun createState(startPower: BigDecimal?, context: MathContext): PriceSource

	abstract fun createTerm(): BigRational

	protected fun getTerm(index: Int): BigRational {
		synchronized(this, {
			// Fills the cache up to the requested index, calling advanceState after each
			// createTerm.
			while (terms.size <= index) {
				val freshTerm: BigRational = createTerm()
				addTerm(freshTerm)
				advanceState()
			}
			return terms[index]
		})
	}

	protected fun addTerm(term: BigRational) {
		terms.add(term)
	}

	companion object {
		// Undoes the alternating per-character XOR applied to embedded string constants.
		@JvmStatic
		fun decodeString(`val`: Any): String {
			val encoded: String = `val` as String
			val total: Int = encoded.length
			val result: CharArray = CharArray(total)
			var index: Int = total - 1
			while (index >= 0) {
				var c: Char = encoded[index]
				result[index] = (c.toInt() xor 1).toChar()
				if (--index < 0) {
					break
				}
				c = encoded[index]
				result[index] = (c.toInt() xor 33).toChar()
				--index
			}
			return String(result)
		}
	}
}
