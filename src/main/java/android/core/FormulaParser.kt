/*
 * Builds RuleEntry messages from expression strings and collects them in a list that getMessages
 * returns. Each string first has its $name references replaced from a variable map. It is then
 * parsed into a MathNode, either by the Formatter2 parser when it starts with PREFIX or by the
 * comma-splitting parser otherwise. addMessage and addTextMessage use the map given to the
 * constructor. createMessage and createSimpleMessage take their map per call and skip substitution
 * when it is null.
 */
package android.core

import java.util.ArrayList
import java.util.HashMap

class FormulaParser(
		private val variables: Map<String, String> = HashMap()
) {

	companion object {

		const val PREFIX = ""
	}

	/**
	 * These are the entries appended by addMessage and addTextMessage, in call order.
	 */
	private val items: MutableList<RuleEntry> = ArrayList()

	private val splitter: ExpressionParser = ExpressionParser(',')

	private val lexer: Labels2
	private val parser: Formatter2

	/**
	 * The lexer is prepared only after the parser has been created from it.
	 */
	init {
		lexer = Labels2()
		parser = Formatter2.create(lexer)
		lexer.prepare()

		parser.setHashAllowed(true)
	}

	fun getMessages(): List<RuleEntry> {
		return items
	}

	/**
	 * Parses the data provided into a RuleEntry that can be added to the list of messages
	 */
	fun createMessage(category: RuleCategory, expression: String, rule: Rule,
	                  results: Array<Any>, variables: Map<String, String>?): RuleEntry {
		// resolve variables before resolving the expressions
		var expression = expression
		if (variables != null) expression = substituteVariables(expression, variables)

		val expr = resolveExpression(expression)

		// add parsed results
		val results2: MutableList<PatternResult> = ArrayList()
		// Each result becomes a PatternResult: a String is substituted and parsed into an
		// expression, and anything else must be an ErrorCode or the cast fails.
		for (i in results.indices) {
			var result: Any? = results[i]
			if (variables != null && result is String) {
				result = substituteVariables(result, variables)
			}
			val resultValue: PatternResult = if (result is String)
				PatternResult(resolveExpression(result), null) else
				PatternResult(null, result as ErrorCode)
			results2.add(resultValue)
		}

		return RuleEntry(category, expr, rule, results2)
	}

	fun createSimpleMessage(category: RuleCategory, expression: String, result: Any?,
	                        variables: Map<String, String>?): RuleEntry {
		// resolve variables before resolving the expressions
		var expression = expression
		var result: Any? = result

		if (variables != null) {
			expression = substituteVariables(expression, variables)
			if (result is String) result = substituteVariables(result, variables)
		}

		val expr = resolveExpression(expression)
		val resultValue: PatternResult = if (result is String)
			PatternResult(resolveExpression(result), null) else
			PatternResult(null, result as ErrorCode)

		return RuleEntry(category, expr, resultValue)
	}

	fun addMessage(category: RuleCategory, key: String, check: Rule, operands: Array<Any>) {
		val expression1 = createMessage(category, key, check, operands, variables)

		items.add(expression1)
	}

	fun addTextMessage(category: RuleCategory, key: String, reason: String) {
		val expression1 = createSimpleMessage(category, key, reason, variables)
		items.add(expression1)
	}

	/**
	 * For example, "a+$x*2" with x mapped to "10" becomes "a+10*2". Here index jumps to the last
	 * inserted character, and bound grows by the length difference, so the scan resumes at "*". A
	 * name missing from the map fails at the !! after the text has been rebuilt.
	 */
	fun substituteVariables(expression: String, variables: Map<String, String>): String {
		// replace every $name by the value of the variable
		var index = 0
		var expression = expression
		var bound = expression.length

		while (index < bound) {
			if (expression[index] == '$') {
				// find the end of the variable name
				val end = findTokenEnd(expression, index + 1)
				val key = expression.substring(index + 1, end)
				val `val` = variables[key]

				val before = expression.substring(0, index)
				var remainder = ""

				// append the remainder of the expression that lies behind the variable
				if (index + 1 + key.length < expression.length) remainder = expression.substring(index + 1 + key.length)
				expression = before + `val` + remainder

				// skip the inserted value
				index += `val`!!.length - 1
				bound += `val`.length - key.length - 1
			}
			index++
		}
		return expression
	}

	/**
	 * When parsing fails, the source text is reported through ParseErrors.fail with a marker
	 * inserted at the parser's error index. The marker is added only when that index is known and
	 * below 100.
	 */
	fun resolveExpression(expression: String): MathNode {
		return if (expression.startsWith(PREFIX)) {
			val source = expression.substring(PREFIX.length)
			val parsed: MathNode? = parser.parseString(source)
			if (parsed == null) {
				// mark the failing position in the reported text
				val builder = StringBuilder(source)
				val errorIndex = parser.errorIndex
				if (errorIndex != -1 && errorIndex < 100) builder.insert(errorIndex, TextCodec.decode(""))
				ParseErrors.fail("" + builder)
			}

			parsed!!
		} else splitter.parseSafe(expression)

	}

	/**
	 * Returns the index of the first character at or after offset that is not an ASCII letter,
	 * digit or underscore, or the string length if none; for "x*2" from 0 this gives 1.
	 */
	fun findTokenEnd(string: String, offset: Int): Int {
		val length = string.length
		var i = offset

		while (i < length) {
			val character = string[i]

			if (!(character >= 'a' && character <= 'z') &&
					!(character >= 'A' && character <= 'Z') &&
					!(character >= '0' && character <= '9') && character != '_') {
				return i
			}
			i++
		}
		return length
	}
}
