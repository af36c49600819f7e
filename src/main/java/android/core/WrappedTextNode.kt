/*
 * Lays out, draws and hit-tests a number as rows of digits, followed by an optional smaller
 * fraction run and an optional rich-text hint. setSourceText keeps a raw copy and a formatted copy
 * of the text. layout() measures the formatted digits against owner.rawValue. When they overflow
 * in a wrappable parent, it breaks them at separators into indented rows, each recording its end
 * index in flags, and then places the fraction and hint with layoutLine. Drawing, caret placement
 * and taps read what the last layout() stored in lines, prefixLine and hintLine. Slots from 1000
 * up address the fraction. Lower slots are logical digit positions, which adjustIndex and
 * indexWithoutSeparators convert to and from positions in the formatted text, where separators
 * also appear.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.max
import android.core.AppConstants as MathSymbols

class WrappedTextNode(renderContext: RenderContext) : LayoutNode(renderContext) {
	/**
	 * Copy of textPaint for the string drawn before the fraction, shrunk unless isCjk; a 16-pixel
	 * text size gives about 12.44.
	 */
	private var symbolPaint: Paint? = null
	/**
	 * Paint for the fraction run, shrunk only when neither isCjk nor the animated session state
	 * holds, the same condition under which getBaselineY raises the fraction.
	 */
	private var linePaint: Paint? = null
	/**
	 * Formatted copy that layout, drawing and slot mapping measure; its digits contain separator
	 * characters, unlike logical slots.
	 */
	private var sourceContent: TextBuilder? = null
	private var sourceText: TextBuilder? = null // raw, for decimal position
	/**
	 * Bounds of the fraction run, set by layout() only when hasContent() or isExpanded; while
	 * null, fraction slots have no position.
	 */
	private var prefixLine: LayoutBounds? = null
	private var hint: String? = null
	private var hintLine: LayoutBounds? = null
	/**
	 * One entry per row of digits, in order, with flags holding the exclusive end index into
	 * sourceContent.digits; layoutLine may append rows for the fraction or hint with flags -1.
	 */
	private val lines = ArrayList<LayoutBounds>()
	private var expanded = false
	private var compact = false
	/**
	 * layout() sets this to zero, so it adds nothing to row baselines or the decimal stroke's y.
	 */
	private var baseOffset = 0.0f
	/**
	 * Width of a space in textPaint, the unit for indent (three spaces) and hintSpacing (one).
	 */
	private var spaceWidth = 0.0f

	/**
	 * The layout settings the digit width reads under the name this version gives them: [ViewSettings]
	 * (its isEnabled is the fallback flag the fraction precision takes, as NBaseCondition reads it).
	 */
	private object FormatOptions {
		val instance: ViewSettings.Companion
			get() = ViewSettings.companion
	}

	companion object

	fun setHint(s: String?) {
		hint = s
	}

	/**
	 * Tells whether a fraction run is shown: with a group attached this follows the group's
	 * isInExponent, otherwise it needs a non-empty fraction in the raw text.
	 */
	private fun hasContent(): Boolean {
		if (group != null) return (group as Constant).isInExponent
		if (sourceText != null && sourceText!!.fraction!!.isNotEmpty()) {
			return true
		}
		return false
	}

	/**
	 * sourceText stays raw for its decimal position and fraction test, while sourceContent is
	 * passed to formatOutput with the owner's flags and is what gets measured and drawn.
	 */
	fun setSourceText(source: TextBuilder) {
		sourceText = TextBuilder(source)
		sourceContent = TextBuilder(sourceText!!)
		DecimalFormatter.getInstance()!!.formatOutput(
			sourceContent!!, owner.unit, owner.isActive,
			owner.isLocked, owner.isReversed, owner.isInverted, true
		)
	}

	/**
	 * Gives the string measured by measurePrefixWidth and drawn by drawPrefix ahead of the
	 * fraction; with isCjk it is a single space.
	 */
	private fun isGroupVisible(): String {
		if (isCjk) return " "
		return if (AppContainer.sessionState.isAnimated()) {
			""
		} else {
			""
		}
	}

	/**
	 * Lists the characters treated as separators when mapping positions: only a space for SPACED
	 * numbers, else the session's space and thousands characters, leaving out zero characters and
	 * a thousands character equal to the space one. Null before any text is set, so the mapping
	 * methods then skip nothing.
	 */
	fun getSeparators(): Array<Char>? {
		if (sourceContent == null) return null
		if (sourceContent!!.numberType === Direction.SPACED) return arrayOf(' ')
		val list = ArrayList<Char>()
		val state = AppContainer.sessionState
		if (state.spaceChar != 0.toChar()) {
			list.add(state.spaceChar)
		}
		if (state.thousandsSeparator != 0.toChar() &&
			state.thousandsSeparator != state.spaceChar
		) {
			list.add(state.thousandsSeparator)
		}
		return list.toTypedArray<Char>()
	}

	override fun updatePaint() {
		super.updatePaint()
		symbolPaint = Paint(textPaint)
		if (!isCjk) symbolPaint!!.textSize = textPaint!!.textSize * 0.7777778f
		linePaint = Paint(textPaint)
		if (!isCjk && !AppContainer.sessionState.isAnimated()) linePaint!!.textSize = textPaint!!.textSize * 0.7777778f
		// Refreshed here because indent, hintSpacing and the wrap limits in layout read it.
		spaceWidth = textPaint!!.measureText(" ")
	}

	/**
	 * With a group attached this follows its isSpecialValue; otherwise it holds when LocaleText
	 * says the raw fraction starts with a letter.
	 */
	private val isCjk: Boolean
		get() {
			if (group != null) return (group as Constant).isSpecialValue
			if (sourceText != null && LocaleText.instance.startsWithLetter(sourceText!!.fraction.toString())
			) return true
			return false
		}

	/**
	 * Reports the number of rows, counting any row appended for the fraction or hint.
	 */
	override fun getType(): Int {
		return lines.size
	}

	/**
	 * When true the node is a two-position target: hitTest picks the zero or one outcome by which
	 * half was tapped, and getSlotPosition puts slot 0 at the origin and any other slot at the
	 * right edge.
	 */
	private val isLeading: Boolean
		get() = compact || ((group as Constant?)?.type === NodeMode.TOGGLE)

	fun isMinusSign(s: String): Boolean =
		s.length == 1 && s[0] == '\u2212'

	var isExpanded: Boolean
		get() = expanded
		set(value) {
			expanded = value
		}

	fun setCompact(value: Boolean) {
		compact = value
	}

	override fun hitTest(point: PointF, outside: Boolean, flag: Boolean): Answer? {
		val margin = DensityScaler.instance.dpToPx(MathSymbols.getCornerRadius()) // touch target tolerance
		if (!outside && (point.x < -margin || point.x > size.x + margin)) return null
		if (isLeading) {
			return if (point.x < size.x / 2) group!!.getZeroOutcome()
			else group!!.getOneOutcome()
		}
		val node = group as Constant
		var decimalSlot = node.findDecimalIndex()
		var secondSlot = node.findSecondSeparator()
		val thirdSlot = node.findThirdSeparator()
		val builder = sourceContent!!.digits
		var startIndex: Int
		var fillIndex: Int
		var inFillIndex: Int
		var isLast: Boolean
		// The x at which the tapped line is drawn (drawLine draws at line.size: lines after the first are indented)
		var lineOffset = 0.0f

		// The row is found by y; the first row also takes points above it and the last row points
		// below it.
		if (isWrappable) {
			val count = lines.size
			var runningFlags = 0
			startIndex = -1
			fillIndex = -1
			isLast = false
			for (i in 0 until count) {
				val line = lines[i]
				if ((i == 0 || point.y >= line.freeSpace) &&
					(i == lines.size - 1 || point.y < line.total)
				) {
					val curFlags = line.flags
					// startIndex is the row's end and fillIndex its start, the previous row's end;
					// flags -1 means the row runs to the digits' end.
					startIndex = if (curFlags != -1) curFlags else builder.length
					fillIndex = runningFlags
					isLast = (i == lines.size - 1)
					lineOffset = line.size
					break
				}
				runningFlags = line.flags
			}
			// After a break runningFlags still holds the matched row's start, so widths are
			// measured from there.
			inFillIndex = runningFlags
		} else {
			startIndex = builder.length
			isLast = true
			fillIndex = 0
			inFillIndex = 0
		}

		var prevWidth = lineOffset
		var hiPos = Float.NEGATIVE_INFINITY
		var fractionStart: Float

		// Each boundary hiPos is the midpoint between neighbouring caret x values, so a tap goes
		// to the nearest stop. Example: lineOffset 0 with widths 10 for "1" and 20 for "12" gives
		// stop 0 below x 5, stop 1 from 5 to 15, and stop 2 from 15.
		if (fillIndex <= startIndex) {
			var i = fillIndex
			var loPos = Float.NEGATIVE_INFINITY
			fractionStart = 0.0f
			while (true) {
				// Past the last digit the next stop is the fraction start after the prefix, or the
				// node's right edge when there is no fraction.
				if (i == builder.length) {
					if (hasContent()) {
						fractionStart = measureText2(builder.substring(fillIndex, startIndex)) + measurePrefixWidth() + lineOffset
						hiPos = (prevWidth + fractionStart) / 2
						prevWidth = fractionStart
					} else {
						prevWidth = size.x
						hiPos = prevWidth
					}
				} else {
					val nextWidth = measureText2(builder.substring(inFillIndex, i + 1)) + lineOffset
					hiPos = (prevWidth + nextWidth) / 2
					prevWidth = nextWidth
				}
				if (point.x >= loPos && point.x < hiPos) {
					val s = builder.toString()
					// i counts formatted characters; dropping the separators before it gives the
					// logical index, e.g. i 3 in "1 234" becomes 2.
					var index = indexWithoutSeparators(s, i)
					if (decimalSlot != -1 && index > decimalSlot && index < decimalSlot + 1) {
						index = decimalSlot
					}
					if (secondSlot != -1 && index > secondSlot && index < secondSlot + 1) {
						index = secondSlot
					}
					if (thirdSlot != -1 && index > thirdSlot && index < thirdSlot + 1) {
						index = thirdSlot
					}
					return Answer(group!!, index)
				}
				if (i == startIndex) break
				i++
				loPos = hiPos
			}
		} else {
			fractionStart = 0.0f
		}

		// Fraction stops are reachable only from the last row, and their ranges continue from the
		// last digit boundary hiPos.
		if (hasContent() && isLast) {
			val t = sourceContent!!.fraction!!
			val len = t.length
			if (len >= 0) {
				var idx = 0
				while (true) {
					val hi: Float
					if (idx == t.length) {
						hi = size.x
						prevWidth = hi
					} else {
						val w = measureText2(t.substring(0, idx + 1)) + fractionStart
						hi = (prevWidth + w) / 2
						prevWidth = w
					}
					if (point.x >= hiPos && point.x < hi) {
						val sub = t.toString()
						val baseIndex = indexWithoutSeparators(sub, idx)
						// With isCjk the first fraction stop returns the end of the group's digits
						// and any other the end of its fraction; otherwise the stop index is
						// offset by 1000.
						if (isCjk) {
							if (baseIndex == 0) {
								val curBuf = (group as Constant).buffer!!
								val length = curBuf.digits.length
								return Answer(group!!, length)
							} else {
								val curBuf = (group as Constant).buffer!!
								val fractionLength = curBuf.fraction!!.length
								return Answer(group!!, fractionLength + 1000)
							}
						} else {
							return Answer(group!!, baseIndex + 1000)
						}
					}
					if (idx == len) break
					idx++
					hiPos = hi
				}
			}
		}

		// A tap right of every stop resolves to the one outcome, unless outside is false and it
		// lies beyond the margin.
		return if (!outside && point.x > size.x + margin) null
		else group!!.getOneOutcome()
	}

	/**
	 * Returns the last row, or with no rows a synthetic one spanning the node width, baseline at
	 * baseline, its descent filling the rest of size.y.
	 */
	override fun createHighlight(): LayoutBounds {
		if (lines.size != 0) {
			return lines[lines.size - 1]
		}
		val line = LayoutBounds()
		line.height = size.x
		line.addPadding = baseline
		line.top = baseline
		line.bottom = size.y - baseline
		return line
	}

	/**
	 * Gives the caret point for a logical slot: x is the row's start plus the width of the
	 * formatted digits before the slot, y is the row's freeSpace.
	 */
	override fun getSlotPosition(slot: Int): PointF? {
		if (lines.size == 0) return null
		if (textPaint == null) updatePaint()
		if (isLeading) {
			if (slot != 0) {
				return PointF(size.x, createHighlight().freeSpace)
			}
			return PointF(0.0f, 0.0f)
		}
		if (slot >= 1000) {
			if (prefixLine == null) return null

			val text = sourceContent!!.fraction.toString()
			// slots from 1000 on address the fraction part
			val subSlot = adjustIndex(slot) - 1000
			// adjustIndex returns -1 for a slot past the fraction, which makes subSlot negative.
			if (subSlot < 0) return null
			val subText = text.substring(0, subSlot)
			// x continues after the prefix string, measured with linePaint, the smaller paint the
			// fraction is drawn with.
			val fractionStartX = prefixLine!!.size + measurePrefixWidth() + linePaint!!.measureText(subText)
			return PointF(fractionStartX, createHighlight().freeSpace)
		}
		// Example: digits "1 234" with space as separator map slot 2 to index 3, so x is measured
		// over "1 2".
		val index = adjustIndex(slot)
		if (index == -1) return null
		val lineIndex = findLineForIndex(index).first
		val flags = getLineStartIndex(lineIndex)
		val line = lines[lineIndex]
		val s = sourceContent!!.digits.substring(flags, index)
		val x = line.size + textPaint!!.measureText(s)
		return PointF(x, line.freeSpace)
	}

	/**
	 * Returns the row holding a formatted index and the offset within it. An index equal to a
	 * row's end belongs to that row, so a caret at a break stays at the end of the earlier row.
	 * Indexes from 1000 go to the last row, where the fraction sits. Example: rows ending at 4 and
	 * 9 give (1, 2) for index 6.
	 */
	fun findLineForIndex(index: Int): Pair<Int, Int> {
		if (index >= 1000) {
			return Pair(lines.size - 1, index)
		}
		var flags = 0
		for ((count, line) in lines.withIndex()) {
			if (index <= line.flags) {
				return Pair<Int, Int>(count, index - flags)
			}
			flags = line.flags
		}
		Assert.fail("" + index + "" + sourceText!!.digits.length)
		return Pair(-1, -1)
	}

	/**
	 * A row starts where the previous one ends: row 0 at 0 and row n at row n-1's flags; an index
	 * past the rows fails the assertion and yields -1.
	 */
	fun getLineStartIndex(index: Int): Int {
		var count = 0
		var flags = 0
		for (line in lines) {
			if (count == index) {
				return flags
			}
			flags = line.flags
			count++
		}
		Assert.fail("" + count + "" + index)
		return -1
	}

	override fun getBounds(): RectF? = cursorBounds

	/**
	 * In the exponent the caret box is one linePaint space wide at the caret x and spans
	 * linePaint's ascent and descent around getBaselineY; elsewhere the base class bounds apply.
	 */
	private val cursorBounds: RectF?
		get() {
			val constant = group as Constant
			val position = getSlotPosition(constant.getStatus())
			if (position == null) return null

			if (constant.isAtExponent()) {
				prefixLine ?: return null
				val spaceWidth = measureSpace(linePaint!!)
				val baselineY = getBaselineY()
				return RectF(
					position.x,
					baselineY - (-linePaint!!.ascent()),
					position.x + spaceWidth,
					baselineY + linePaint!!.descent()
				)
			} else {
				return super.getBounds()
			}
		}

	/**
	 * Height of the row holding slot, taken as the distance between its freeSpace and total.
	 */
	override fun getItemHeight(slot: Int): Float {
		val lineIndex = findLineForIndex(slot).first
		val line = lines[lineIndex]
		return line.total - line.freeSpace
	}

	/**
	 * Converts a logical index to a formatted one: each separator met before the target pushes the
	 * target one further. Indexes from 1000 are checked against the fraction and keep their
	 * offset; -1 means the index runs past the text. Example: "1 234" with index 2 scans '1', ' '
	 * (target becomes 3) and '2', returning 3.
	 */
	fun adjustIndex(index: Int): Int {
		var adjustedIndex = index
		val achor = if (adjustedIndex >= 1000) 1 else 0
		val s: String
		if (achor != 0) {
			s = sourceContent!!.fraction.toString()
			adjustedIndex -= 1000
		} else {
			s = sourceContent!!.digits.toString()
		}
		val separators = getSeparators()
		var i = 0
		while (i < adjustedIndex) {
			if (i >= s.length) return -1
			val c = s[i]
			if (separators != null && separators.contains(c)) adjustedIndex += 1
			++i
		}
		if (adjustedIndex > s.length) return -1
		if (achor != 0) {
			adjustedIndex += 1000
		}
		return adjustedIndex
	}

	/**
	 * Inverse of adjustIndex: subtracts the separators among the first index characters; index
	 * must not exceed s.length.
	 */
	fun indexWithoutSeparators(s: String, index: Int): Int {
		var count = 0
		val chars = getSeparators()
		for (i in 0 until index) {
			val c = s[i]
			if (chars != null && chars.contains(c)) count++
		}
		return index - count
	}

	/**
	 * Wrapping needs a numeric owner.rawValue, which layout uses as the width limit, and a node at
	 * the top, directly in a ScrollPresenter, or in a LineBlock inside one.
	 */
	val isWrappable: Boolean
		get() {
			if (owner.rawValue.isNaN()) {
				return false
			}
			val parentNode = parent
			if (parentNode == null) return true
			if (parentNode is ScrollPresenter) {
				return true
			}
			return parentNode is LineBlock && parentNode.parent is ScrollPresenter
		}

	/**
	 * Width reserved for a full-precision fraction: as many zeros as the session's fraction
	 * precision, with group separators inserted, plus the prefix string.
	 */
	fun measureDigitWidth(): Float {
		if (linePaint == null) updatePaint()
		val enabled = FormatOptions.instance.isEnabled()
		val digits = AppContainer.sessionState.precisionFor(Direction.FRACTION, enabled)
		val dSb = StringBuilder(LocaleText.instance.repeatChar('0', digits))
		DecimalFormatter.getInstance()!!.insertGroupSeparators(dSb, null)
		val s = "" + dSb
		return measurePrefixWidth() + linePaint!!.measureText(s)
	}

	/**
	 * Width of the fraction run: the reserved full width when expanded, the actual prefix and
	 * fraction when hasContent(), else zero.
	 */
	private fun measureContentWidth(): Float {
		if (isExpanded) return measureDigitWidth()
		if (hasContent()) {
			val string = sourceContent!!.fraction
			return measurePrefixWidth() + linePaint!!.measureText(string.toString())
		}
		return 0.0f
	}

	/**
	 * Lays out the hint with the owner's layout mode and text size and returns its contentWidth,
	 * which layout() passes to layoutLine as the hint's width.
	 */
	fun measureHintHeight(): Float {
		val s = hint ?: return 0.0f
		val style = textStyle!!
		val mode = owner.layoutMode
		val layout = RichTextLayout(mode, s, style.text, style.text, style.text, textPaint!!.textSize.toInt(), null, null, 0)
		layout.layoutText()
		return layout.contentWidth
	}

	/**
	 * Places a fraction or hint piece: the second argument is a gap before it and the third its
	 * width, kept in height. The piece joins the last row when it fits in owner.rawValue, widening
	 * that row; otherwise, or with no rows, it opens a new row at indent below and grows size.y.
	 * Example: last row at 0 with width 100, gap 8, width 40 and limit 200 gives x 108 and row
	 * width 148; with limit 140 it moves down.
	 */
	fun layoutLine(line: LayoutBounds, contentWidth: Float, contentHeight: Float) {
		// flags -1 marks a piece with no digits: drawContent skips such a row and hitTest treats
		// it as ending at the digits' end.
		line.flags = -1
		line.height = contentHeight
		line.addPadding = -textPaint!!.ascent()
		val descent = textPaint!!.descent()
		line.bottom = descent

		var left = 0.0f
		val lineCount = lines.size
		if (lineCount <= 0) {
			left = 0.0f
		} else {
			val prevLine = lines[lineCount - 1]
			left = prevLine.size + prevLine.height
		}
		if (lines.size == 0 ||
			(isWrappable && (left + contentWidth + contentHeight > owner.rawValue))
		) {
			line.size = indent
			line.top = size.y + baseOffset + (-textPaint!!.ascent())
			size.y = line.top + descent
			lines.add(line)
		} else {
			val tail = lines[lineCount - 1]
			val x = tail.size + tail.height + contentWidth
			tail.height = tail.height + contentWidth + contentHeight
			line.size = x
			line.top = tail.top
		}

		size.x = max(size.x, line.size + line.height)
	}

	/**
	 * The prefix row's baseline, lifted by 35% of linePaint's height under the same condition in
	 * which updatePaint shrinks linePaint.
	 */
	fun getBaselineY(): Float {
		var baseline = prefixLine!!.top
		if (!isCjk && !AppContainer.sessionState.isAnimated()) {
			baseline -= (-linePaint!!.ascent() + linePaint!!.descent()) * 0.35f
		}
		return baseline
	}

	private fun measureSourceText(): Float {
		if (sourceContent == null) return 0.0f
		var s = sourceContent!!.digits.toString()
		if (isMinusSign(s)) {
			s = s + ""
		}
		return textPaint!!.measureText(s)
	}

	/**
	 * With the animated state and not isCjk it adds 0.4 of a space; drawPrefix shifts the string
	 * 0.2 of a space right, leaving an equal gap on each side.
	 */
	fun measurePrefixWidth(): Float {
		if (hasContent()) {
			var i = symbolPaint!!.measureText(isGroupVisible()).toFloat()
			if (!isCjk && AppContainer.sessionState.isAnimated()) {
				i += 2 * symbolPaint!!.measureText(" ") * 0.2f
			}
			return i
		}
		return 0.0f
	}

	val hintSpacing: Float
		get() = if (hint != null) (spaceWidth * 1.0f) else 0.0f

	/**
	 * Start x of every row after the first, and of a piece that layoutLine moves to a new row.
	 */
	val indent: Float
		get() = spaceWidth * 3.0f

	/**
	 * Rebuilds the rows from scratch, then places the fraction and hint with layoutLine, which
	 * relies on the rows just built.
	 */
	override fun layout() {
		updatePaint()
		val ascent = -textPaint!!.ascent()
		val descent = textPaint!!.descent()
		baseOffset = ascent * 0.0f
		val height = baseOffset + ascent + descent
		baseline = baseOffset + ascent
		val number = measureSourceText()
		val digit = measureContentWidth()
		val hintspace = hintSpacing
		val hintHeight = measureHintHeight()
		val paddingTop = DensityScaler.instance.dpToPx(0.9f)

		size.y = 0.0f
		size.x = 0.0f

		// One row is kept when there is no text, wrapping is not allowed, or digits, fraction,
		// hint gap and hint together fit in owner.rawValue.
		if (sourceContent == null || !isWrappable ||
			!(number + digit + hintspace + hintHeight > owner.rawValue)
		) {
			lines.clear()
			val line = LayoutBounds()
			line.size = 0.0f
			line.height = number
			line.addPadding = baseOffset + ascent
			line.bottom = descent
			line.top = paddingTop + baseOffset + ascent
			line.flags = if (sourceContent != null) sourceContent!!.digits.length else 0
			lines.add(line)
			size.x = number
			size.y = paddingTop + height // includes padding
		} else {
			lines.clear()
			val state = AppContainer.sessionState
			val spaceChar = state.spaceChar
			val thousandsChar = state.thousandsSeparator
			val decimalChar = state.decimalSeparator

			val s = sourceContent!!.digits.toString()
			val len = s.length
			val slot = s.indexOf(decimalChar)

			// The first row gets the full width; later rows lose the indent.
			var maxWidth = owner.rawValue
			// lines after the first are indented
			val wrappedMaxWidth = maxWidth - indent
			val hyphenWidth = textPaint!!.measureText("")
			// lineWidth is the row's start x and tempWidth the width of words already on it; both
			// are Ints, so a word width of 12.7 adds 12.
			var lineWidth = 0
			var breakIndex = 0
			var tempIndex = 0
			wrap@ while (true) {
				var tempWidth = 0
				while (breakIndex < len) {
					// A word runs from breakIndex to the end findBreakIndex returns, trailing
					// separator included.
					val pair = findBreakIndex(s, spaceChar, thousandsChar, breakIndex, slot)
					val index = pair
					val wordWidth = textPaint!!.measureText(s, breakIndex, index)
					val total = lineWidth + tempWidth + wordWidth
					// A row closes before a word that would overflow, but only if the row already
					// holds a word since tempIndex, or after the last word when it fits; a row's
					// first word is never pushed to the next row.
					if ((total + hyphenWidth > maxWidth && breakIndex > tempIndex) ||
						(index == len && total <= maxWidth)
					) {
						val wIndent: Int
						// Breaking before a word ends the row at breakIndex and leaves that word
						// for the next row; at the text's end the row takes the last word and ends
						// at len.
						if (index < len) {
							wIndent = tempWidth + hyphenWidth.toInt()
							tempIndex = breakIndex
						} else {
							wIndent = tempWidth + wordWidth.toInt()
							tempIndex = index
						}
						val line = LayoutBounds()
						line.size = lineWidth.toFloat()
						line.height = wIndent.toFloat()
						line.addPadding = ascent
						line.bottom = descent
						// Rows are stacked one text height apart below paddingTop.
						line.top = paddingTop + lines.size * height + ascent
						line.flags = tempIndex
						lines.add(line)
						size.x = max(size.x, (lineWidth + wIndent).toFloat())
						// The next row starts at the indent with the narrower limit, from where
						// this one ended; continue resets tempWidth.
						lineWidth = indent.toInt()
						breakIndex = tempIndex
						maxWidth = wrappedMaxWidth
						continue@wrap
					}
					tempWidth += wordWidth.toInt()
					breakIndex = index
				}
				size.y = paddingTop + height * lines.size
				break
			}
		}
		// The fraction is placed before the hint, so the hint follows it on the same or a later
		// row.
		if (hasContent() || isExpanded) {
			prefixLine = LayoutBounds()
			layoutLine(prefixLine!!, 0.0f, digit)
		} else {
			prefixLine = null
		}

		if (hint != null) {
			hintLine = LayoutBounds()
			layoutLine(hintLine!!, hintspace, hintHeight)
		} else {
			hintLine = null
		}
	}

	/**
	 * Returns the exclusive end of the word starting at start. Without a space character, digits
	 * before the decimal separator break one at a time, as do those after it without a thousands
	 * character. Otherwise the word ends right after the earliest of the next space character (or,
	 * when none follows, the decimal separator ahead), the next thousands character and the next
	 * plain space, else at the text's end. Example: "1 234" with space ' ' from 0 returns 2.
	 */
	fun findBreakIndex(text: String, spaceChar: Char, thousandsChar: Char, start: Int, decimalSlot: Int): Int {
		if (spaceChar == 0.toChar() && (start < decimalSlot || decimalSlot == -1)) {
			return start + 1
		}
		if (thousandsChar == 0.toChar() && start >= decimalSlot) {
			return start + 1
		}

		val nextIndex: Int = text.indexOf(spaceChar, start)
		val spaceIndex = text.indexOf(thousandsChar, start)
		val terminatorIndex = text.indexOf(' ', start)
		var breakAt = if (nextIndex == -1 && start < decimalSlot && decimalSlot != -1) {
			decimalSlot + 1
		} else {
			-1
		}
		if (nextIndex != -1) {
			breakAt = nextIndex + 1
		}
		if (spaceIndex != -1 && (spaceIndex < breakAt || breakAt == -1)) {
			breakAt = spaceIndex + 1
		}
		if (terminatorIndex != -1 && (terminatorIndex < breakAt || breakAt == -1)) {
			breakAt = terminatorIndex + 1
		}
		return if (breakAt != -1) breakAt else text.length
	}

	/**
	 * Lays out the hint again with the tint s and renders it at the hint row's x, offset from the
	 * row's baseline by the layout's first-line ascent; draws nothing until layout() has set
	 * hintLine.
	 */
	fun drawHint(canvas: Canvas, s: String?) {
		val hint = hint ?: return
		hintLine ?: return
		val style = textStyle!!
		val mode = owner.layoutMode
		val layout = RichTextLayout(mode, hint, style.text, style.text, style.text, textPaint!!.textSize.toInt(), s, null, 0)
		layout.layoutText()
		layout.render(canvas, hintLine!!.size, hintLine!!.top - layout.firstLineAscent)
	}

	/**
	 * Draws the prefix string at the prefix row's baseline with the symbol paint, then the
	 * fraction after measurePrefixWidth at the raised baseline, using paints returned by
	 * tintPaint.
	 */
	fun drawPrefix(canvas: Canvas, s: String?) {
		sourceText ?: return
		prefixLine ?: return

		val symbolPaint = tintPaint(this.symbolPaint!!, s)
		val linePaint = tintPaint(this.linePaint!!, s)
		val t = sourceContent!!.fraction.toString()
		val len = t.length
		var i1 = prefixLine!!.size
		if (!isCjk && AppContainer.sessionState.isAnimated()) {
			i1 += this.symbolPaint!!.measureText(" ") * 0.2f
		}
		val spaceString = isGroupVisible()
		canvas.drawText(spaceString, i1, prefixLine!!.top, symbolPaint)
		if (len > 0) {
			val i2 = i1 + measurePrefixWidth()
			canvas.drawText(t, i2, getBaselineY(), linePaint)
		}
	}

	override fun drawContent(canvas: Canvas, s: String?) {
		if (textPaint == null) updatePaint()
		val tintColor = formatLabel(s, isSelected(true), false, isEnabled)
		val pText = tintPaint(textPaint!!, tintColor)

		if (sourceContent != null) {
			val size = lines.size
			var validCount = size
			// A fraction or hint piece that opened its own row sits at indent and is not counted,
			// so the last counted row is the last digit row, passed to drawLine as isLastLine.
			if (prefixLine != null && size > 1) {
				if (prefixLine!!.size <= indent) validCount--
			}
			if (hintLine != null && validCount > 1) {
				if (hintLine!!.size <= indent) validCount--
			}
			var start = 0

			for (index in 0 until size) {
				val line = lines[index]
				val temp = line.flags
				val isLastValid = (index == validCount - 1)

				if (line.flags != -1) {
					drawLine(canvas, line, start, temp, isLastValid, pText)
				}
				start = temp
			}

			if (hasContent()) {
				drawPrefix(canvas, tintColor)
			}
		}

		if (hint != null) {
			drawHint(canvas, tintColor)
		}
	}

	/**
	 * Highlights the range between the group's start and end marks, defaulting to 0 and maxStatus:
	 * the first row from the start caret, the last up to the end caret, rows between across the
	 * full width.
	 */
	override fun drawCursor(canvas: Canvas) {
		if (group == null) return
		val markLo = group!!.getMarkFor(Side.START)
		val markHi = group!!.getMarkFor(Side.END)

		if (markLo == null && markHi == null) return
		val indexLo = markLo?.position ?: 0
		val indexHi = markHi?.position ?: group!!.maxStatus

		// Map logical positions to positions in the formatted text
		val adjIndexLo = adjustIndex(indexLo)
		val adjIndexHi = adjustIndex(indexHi)

		// Rows come from formatted indexes, while getSlotPosition takes the logical ones and
		// converts them itself.
		val startLine = findLineForIndex(adjIndexLo).first
		val endLine = findLineForIndex(adjIndexHi).first

		val startPos = getSlotPosition(indexLo)!!
		val endPos = getSlotPosition(indexHi)!!

		for (lineIndex in startLine..endLine) {
			val line = lines[lineIndex]
			val left = if (lineIndex == startLine) startPos.x else 0f
			val right = if (lineIndex == endLine) endPos.x else size.x
			val highlightRect = RectF(left, line.freeSpace, right, line.total)
			drawBackground(canvas, highlightRect)
		}
	}

	fun drawLine(canvas: Canvas, line: LayoutBounds, startIndex: Int, endIndex: Int, isLastLine: Boolean, paint: Paint) {
		var text = sourceContent!!.digits.substring(startIndex, endIndex)
		if (!isLastLine) text += ""

		val x = line.size
		canvas.drawText(text, x, line.top, paint)

		// The decimal position comes from the raw text, so it is converted to a formatted index.
		// Each row ending after it gets a stroke from the decimal position, or from the row start
		// if the decimal lies on an earlier row, to its text's end, and the minus handling is
		// skipped. Example: decimal at 5 on row 4..10 starts one character in.
		var decimalSlot = sourceText!!.decimalPosition
		if (decimalSlot != -1) {
			decimalSlot = adjustIndex(decimalSlot)
		}
		if (decimalSlot != -1 && decimalSlot < endIndex) {
			paint.strokeWidth = fontSize * 0.9f
			val substr = text.substring(0, max((decimalSlot - startIndex), 0))
			val prefixWidth = paint.measureText(substr)
			val digitsWidth = paint.measureText(text)
			val y = baseOffset
			canvas.drawLine(x + prefixWidth, y + line.freeSpace, x + digitsWidth, y + line.freeSpace, paint)
			return
		}

		// A lone minus sign on the last row is followed by a string in the color from the owner
		// label's style, when that style gives one.
		if (isLastLine && isMinusSign(text)) {
			val p = Paint(paint)
			val style = DensityScaler.instance.findStyle(owner.label)
			val color = style!!.getInteger("")
			if (color != null) {
				p.color = color
			}
			canvas.drawText("", x + paint.measureText(text), line.top, p)
		}
	}
}

// A text line's bounds under the names the wrapped text uses (as LayoutNode.createHighlight fills them):
// the baseline (offset), the width (padTop), the ascent (padBottom) and the descent (extraWidth).
var LayoutBounds.top: Float
	get() = offset
	set(value) { offset = value }

/**
 * Holds the row's drawn width; layoutLine widens the last row here when a fraction or hint joins
 * it.
 */
var LayoutBounds.height: Float
	get() = padTop
	set(value) { padTop = value }

var LayoutBounds.addPadding: Float
	get() = padBottom
	set(value) { padBottom = value }

var LayoutBounds.bottom: Float
	get() = extraWidth
	set(value) { extraWidth = value }
