/*
 * Rebuilds a node tree from text in which each node is a header, optionally followed by a
 * bracketed argument list split by myParamSeparator. parseNode creates the node from the header
 * with parseRoot, then passes it by type to a fill method. Each fill method reads its arguments
 * with countArguments and getArgument and parses child arguments recursively with parseNode. All
 * argument splitting rests on findClosingIndex, which skips nested brackets. myNestedAllowed
 * affects only matrices.
 */
package android.core

import java.math.BigDecimal

class ExpressionParser(@JvmField var myParamSeparator: Char = ';') {

	@JvmField
	var myNestedAllowed: Boolean = false

	/** The parser-and-formatter this parser was made with (the other version's ExpressionParser(settings, verbose, separator)). */
	@JvmField
	var formatter: Formatter2? = null

	/** A parser that also formats: a [Formatter2] over [settings], verbose or not; a null separator keeps ';'. */
	constructor(settings: Labels2, verbose: Boolean, separator: Char?) : this(separator ?: ';') {
		formatter = Formatter2(settings, verbose)
	}

	companion object

	/**
	 * Returns null only for empty text. Non-numeric text makes toInt throw NumberFormatException.
	 */
	fun parseIntOrNull(intLit: String): Int? {
		if (intLit.isNotEmpty()) {
			return intLit.toInt()
		}
		return null
	}

	/**
	 * Find the corresponding closing bracket or top-level parameter separator
	 * for an open bracket
	 *
	 * @param argString the string to search in
	 * @param openIndex index to start searching at
	 * @return the position found, or -1 if there is none
	 */
	fun findClosingIndex(argString: String, openIndex: Int): Int {
		// Depth counts the brackets opened since openIndex. A separator ends the search only at
		// depth 0, and a ')' ends it only when it closes a bracket opened before openIndex. For
		// example, in "f(a;g(b;c);d)" a search from 4 passes the ';' inside g(...) and stops at
		// the ';' at 10, and a search from 11 stops at the final ')' at 12.
		var bracketCount = 0

		for (i in openIndex until argString.length) {
			if (argString[i] == '(') {
				bracketCount++
			}
			if ((argString[i] == ')' && --bracketCount < 0) || (argString[i] == myParamSeparator && bracketCount == 0)) {
				return i
			}
		}
		return -1
	}


	/**
	 * Only the text before the first '(' is examined. Optional bracketed numbers at its start
	 * become the node's FIRST and SECOND indices, and a marker sets the satisfied flag. The
	 * remaining text names the node type for ExpressionNodeFactory, which throws UNKNOWN_NODE when
	 * it yields null.
	 */
	fun parseRoot(orgString: String): Node {
		var argString = orgString
		val endIndex = argString.indexOf('(')

		var startIndex = 0

		if (endIndex != -1) {
			argString = argString.substring(0, endIndex)
		}

		var prodID = -1
		var argCount = -1
		var evaluated = false

		if (argString.startsWith("")) {
			val closeIndex = argString.indexOf(']')
			argCount = argString.substring(2, closeIndex).toInt()
			startIndex = closeIndex + 1
		}

		if (argString.substring(startIndex).startsWith("")) {
			val closeIndex = argString.indexOf(']', startIndex + 2)
			prodID = argString.substring(startIndex + 2, closeIndex).toInt()

			startIndex = closeIndex + 1
		}

		if (argString.substring(startIndex).startsWith("")) {
			evaluated = true
			startIndex++
		}

		val result: Node? = ExpressionNodeFactory.createNode(argString.substring(startIndex)) ?: throw ParseException2.create(ErrorCode.UNKNOWN_NODE, -1, argString)

		result!!.setSatisfied(evaluated)

		if (argCount != -1) {
			result.setIndex(Side.FIRST, argCount)
		}

		if (prodID != -1) {
			result.setIndex(Side.SECOND, prodID)
		}
		return result
	}


	/**
	 * Returns 0 when there is no '(' or when a separator comes before it. Otherwise each stop at a
	 * separator adds one argument until a ')' or no match is found. "f(a;g(b;c);d)" gives 3, and
	 * "f()" gives 1 because an empty list still holds one empty argument.
	 */
	fun countArguments(argString: String): Int {
		val startIndex = argString.indexOf('(')
		val separatorIndex = argString.indexOf(myParamSeparator)
		var depth = 0

		if (startIndex == -1) {
			return depth
		}
		if (separatorIndex != -1 && separatorIndex < startIndex) {
			return depth
		}

		var currentIndex = startIndex

		while (true) {
			depth++
			currentIndex = findClosingIndex(argString, currentIndex + 1)
			if (currentIndex == -1) {
				break
			}
			if (argString[currentIndex] != ')') {
				continue
			}
			break
		}

		return depth
	}

	// Get the paramID'th argument inside the brackets, or null if there is none
	fun getArgument(argString: String, paramID: Int): String? {
		// Skips paramID top-level separators and then cuts out the text up to the next separator
		// or ')'. getArgument("f(a;g(b;c);d)", 1) returns "g(b;c)". It returns null when there is
		// no '(' or when a skipped argument has no end. Asking for the argument after the last one
		// throws BAD_ARGUMENTS, because its search returns -1.
		var startIndex = argString.indexOf('(')
		var endIndex: Int

		if (startIndex == -1) {
			return null
		}

		for (i in 0 until paramID) {
			startIndex++
			endIndex = findClosingIndex(argString, startIndex)

			if (endIndex == -1) {
				return null
			}
			startIndex = endIndex
		}

		startIndex++
		endIndex = findClosingIndex(argString, startIndex)

		if (startIndex > endIndex) {
			throw ParseException2.create(ErrorCode.BAD_ARGUMENTS, -1, argString)
		}

		return argString.substring(startIndex, endIndex)
	}

	/**
	 * Looks up the operator with the given name.
	 *
	 * @param code name of the operator
	 * @return matching instance
	 */
	fun parseTypeCode(code: String): Operator {
		// Operator.valueOf throws IllegalArgumentException for a name that is not an Operator
		// constant.
		return Operator.valueOf(code);
	}


	/**
	 * A null marker compares unequal and gives false.
	 */
	fun isEmptyMarker(marker: String?): Boolean {
		return marker == ""
	}

	/**
	 * Logs the header and the failing input, then rethrows the same exception unchanged.
	 */
	fun parseSafe(argString: String): Node {
		try {
			return parseNode(argString)
		} catch (e: Exception) {

			Logger.instance.printHeader()
			Logger.instance.v("" + argString)

			throw e
		}

	}

	fun fillSimpleNode(reference: CellReference, argString: String) {

		// Arguments in order are the type, the reference, an optional subtype and an optional
		// subReference.
		var count = countArguments(argString)
		val nameStr = getArgument(argString, 0)
		reference.type = ReferenceType.valueOf(nameStr!!)

		val referenceStr = getArgument(argString, 1)
		reference.reference = referenceStr!!

		// A trailing marker argument sets optional and is removed from the count so that it is not
		// read as a subtype or subReference. For example, four arguments ending in the marker
		// leave count 3, so the subtype is read and no subReference is.
		if (getArgument(argString, count - 1) == TextDecoder.decode("")) {
			count--
			reference.optional = true
		}

		if (count >= 3) {
			val subTypeStr = getArgument(argString, 2)
			reference.subtype = ReferenceSubtype.valueOf(subTypeStr!!)
		}

		if (count >= 4) {
			reference.subReference = getArgument(argString, 3)
		}
	}

	fun fillMatrix(group: Group, argString: String) {
		val count = countArguments(argString)
		// At least three arguments are required: the row count, the column count and one or more
		// cells.
		if (count <= 2) {
			throw ParseException2.create(ErrorCode.BAD_ARGUMENTS, -1, argString)
		}

		val rowCountStr = getArgument(argString, 0)

		val rowCount = parseIntOrNull(rowCountStr!!)!!


		val colCountStr = getArgument(argString, 1)

		val colCount = parseIntOrNull(colCountStr!!)!!

		// The group is resized before the cells are set. Cells follow in row-major order, so a 2x2
		// matrix reads arguments 2 to 5 as (0,0), (0,1), (1,0), (1,1).
		group.resize(rowCount, colCount)

		var itIndex = 2

		for (r in 0 until rowCount) {
			for (c in 0 until colCount) {
				val argStr = getArgument(argString, itIndex++)

				val node = parseNode(argStr!!)

				group.setCell(r, c, node)
			}
		}
		if (myNestedAllowed) {
			group.addExtraCells()
		}
	}

	fun fillArrayNode(opNode: OpNode, argString: String) {
		val count = countArguments(argString)
		// For RB the first argument is a name. Otherwise it names the Operator that becomes the
		// node's mode. The remaining arguments are parsed and inserted as children at positions 0,
		// 1 and so on.
		if (opNode.getMode() === Operator.RB) {
			opNode.setName(getArgument(argString, 0))
		} else {
			val typeStr = getArgument(argString, 0)

			val code = parseTypeCode(typeStr!!)
			opNode.setModeQuiet(code)
		}
		var i = 1
		var pos = 0
		while (i < count) {
			val str = getArgument(argString, i)
			val arg = parseNode(str!!)

			opNode.insertChild2(pos++, arg)
			i++
		}
	}

	fun fillNumberNode(constant: Constant, argString: String) {
		var state = NodeMode.HiPER
		val text = TextBuilder()
		val count = countArguments(argString)
		var inExponent = false

		val firstArg = getArgument(argString, 0)

		// A leading '*' means the rest is a decimal literal that is assigned directly, and the
		// other arguments are ignored. Otherwise the arguments are the digits, the fraction, the
		// decimal position, the number type and the state.
		if (firstArg!!.isNotEmpty() && firstArg[0] == '*') {
			val mpirString = firstArg.substring(1)
			constant.assignValue(BigDecimal(mpirString), true)
		} else {
			text.digits.append(getArgument(argString, 0))
			if (count >= 2) {
				val frac = getArgument(argString, 1)
				if (frac!!.isNotEmpty()) {
					if (frac != KeyDecoder.decode("")) {
						text.fraction!!.append(frac)
					}
					// Any non-empty second argument sets inExponent, even when it equals the
					// marker and so adds nothing to the fraction.
					inExponent = true
				}
			}

			if (count >= 3) {
				val comma = getArgument(argString, 2)
				val n = parseIntOrNull(comma!!)

				// An empty position leaves decimalPosition unchanged, while non-numeric text
				// throws.
				if (n != null) {
					text.decimalPosition = n
				}
			}

			if (count >= 4) {
				val dimStr = getArgument(argString, 3)

				// A present but empty fourth argument leaves numberType as it is. Only a list
				// shorter than four arguments applies the default below.
				if (dimStr!!.isNotEmpty()) {
					text.numberType = Dimension.valueOf(dimStr)
				}
			} else {
				// Default number type when none is given
				text.numberType = Dimension.g
			}

			if (count >= 5) {
				val state_arg = getArgument(argString, 4)
				if (state_arg!!.isNotEmpty()) {
					state = NodeMode.valueOf(state_arg)
				}
			}
			constant.setState(state, text, true)
		}
		constant.setInExponent(inExponent)
	}

	fun parseNode(cleanArgs: String): Node {
		val result = parseRoot(cleanArgs)

		// The first matching check wins, so if one of these types extends another, the earlier
		// branch handles it. A node matching none of the types is returned with its arguments
		// unread.
		if (result is Compound) {
			fillChildren(result, cleanArgs)
			return result
		} else if (result is GroupNode) {
			fillPairNode(result, cleanArgs)
			return result
		} else if (result is Placeholder2) {
			fillPlaceholder(result, cleanArgs)
			return result
		} else if (result is CellReference) {
			fillSimpleNode(result, cleanArgs)
			return result
		} else if (result is Group) {
			fillMatrix(result, cleanArgs)
			return result
		} else if (result is OpNode) {
			fillArrayNode(result, cleanArgs)
			return result
		} else if (result is Constant) {
			fillNumberNode(result, cleanArgs)
			return result
		} else if (result is CompoundExpression) {
			fillSequence(result, cleanArgs)
			return result
		} else if (result is Bound) {
			fillConditional(result, cleanArgs)
		}
		return result
	}

	fun setNestedAllowed(allow: Boolean) {
		myNestedAllowed = allow
	}

	fun fillChildren(compound: Compound, argString: String) {
		val count = countArguments(argString)
		for (paramID in 0 until count) {
			val param = getArgument(argString, paramID)

			// Arguments alternate between operand and operator: even indices are parsed as nodes
			// and odd indices as Operator names.
			if (paramID % 2 == 0) {
				val node = parseNode(param!!)
				compound.addOperand(node)
			} else {
				val `val` = parseTypeCode(param!!)
				compound.addOperator(`val`)
			}
		}
		// Three arguments such as a;+;b give 2 operands and 1 operator and pass. Four arguments
		// give 2 of each and throw OPERAND_MISMATCH.
		if (compound.getChildCount() != compound.getOperatorCount() + 1) {
			throw ParseException2.create(ErrorCode.OPERAND_MISMATCH, -1, argString)
		}
	}

	fun fillPairNode(groupNode: GroupNode, argString: String) {
		// Arguments 0 and 1 become the locked and forced flags, and argument 2 is parsed as the
		// single child.
		var arg = getArgument(argString, 0)
		groupNode.setLocked2(isEmptyMarker(arg!!))

		arg = getArgument(argString, 1)
		groupNode.setForced(isEmptyMarker(arg!!))

		arg = getArgument(argString, 2)
		groupNode.replaceChild(parseNode(arg!!))
	}

	fun fillPlaceholder(placeholder: Placeholder2, argString: String) {

	}

	fun fillSequence(sequence: CompoundExpression, argString: String) {
		// With no bracketed list the count is 0, so no children are added.
		val count = countArguments(argString)
		var paramID = 0

		while (paramID < count) {
			val argStr = getArgument(argString, paramID)

			val newChild = parseNode(argStr!!)
			sequence.addChild(newChild)
			paramID++
		}

	}

	fun fillConditional(bound: Bound, argString: String) {
		// Arguments 0 and 3 are flags, which are false when missing because getArgument may return
		// null. Arguments 1 and 2 are parsed as the two child nodes.
		bound.setFirstStatus(isEmptyMarker(getArgument(argString, 0)))
		val firstArg = getArgument(argString, 1)
		bound.setFirst(parseNode(firstArg!!))

		val secondArg = getArgument(argString, 2)
		bound.setSecond(parseNode(secondArg!!))

		val secondArg2 = getArgument(argString, 3)
		bound.setSecondStatus(isEmptyMarker(secondArg2))
	}

}
