/*
 * Converts the digit buffers of typed numbers (CalcNumber) into BigDecimal-backed nodes, and
 * formats BigDecimal results back into those buffers as text. Parsing runs parseByMode, then
 * parseNumber or parseSpecial. These lean on parseDigits for other bases, parseScientific for
 * exponent text and expandRepeatingDecimal for a marked repeating tail. Formatting runs
 * formatDispatch, then formatCore, which picks appendInBase, formatRounded, formatFixed,
 * formatScientific or formatPlain; formatOutput then localizes points, separators, signs and the
 * exponent. A CalcNumber's decimalPosition marks where a repeating cycle starts, with -1 meaning
 * none, and each step that inserts, removes or rounds digits shifts or clears it.
 */
package android.core

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Each instance reads from settings the precision per base, digit limits, per-mode position
 * limits, separators, padding and the calculator used for arithmetic. The private constructor
 * means instances come from fromSettings, default or withKey.
 */
class DecimalFormatter private constructor(val settings: NumberFormatSettings) {

    /**
     * Walks the node tree depth-first and answers true as soon as a number leaf's fraction buffer
     * reaches the digitsFor limit for nBase, through isOverflowing with the one-digit allowance.
     * formatFixed and formatScientific fill that buffer with the exponent. A node with no children
     * that is not a number gives false.
     */
    fun exceedsPrecision(`val`: GameNode?, nBase: Direction): Boolean {
        if (ExpressionHelper.isNumberNode(`val`)) {
            val sj1 = (`val` as EditableNumber).buffer!!
            return isOverflowing(sj1.fraction.toString(), nBase, true)
        }
        for (i in 0..<`val`!!.childCount) {
            if (exceedsPrecision(`val`.getChild(i), nBase)) {
                return true
            }
        }
        return false
    }

    /**
     * Counts digits by deleting the locale decimal, space and thousands characters, then
     * subtracting one for a sign in the first position, either U+2212 or an ASCII hyphen. A sign
     * anywhere else adds to the length like a digit.
     */
    fun countDigits(s: String): Int {
        val gqa1 = AppSettings2.current
        val xb1 = LocaleText.instance
        var s1 = s
        s1 = xb1.removeChar(s1, gqa1.decimalSeparator)
        s1 = xb1.removeChar(s1, gqa1.spaceChar)
        s1 = xb1.removeChar(s1, gqa1.thousandsSeparator)
        var res = s1.length
        if (s1.isNotEmpty() && s1[0] == '−') {
            res--
        }
        if (s1.isNotEmpty() && s1[0] == '-') {
            res--
        }
        if (s1.contains("")) {
            res--
        }
        if (s1.contains("")) {
            res--
        }
        if (s1.contains("")) {
            res--
        }
        return res
    }

    /**
     * Same walk as exceedsPrecision, but each number leaf's whole digit buffer is checked with
     * exceedsPrecisionLimit against precisionFor(nBase).
     */
    fun exceedsLimit(`val`: GameNode?, nBase: Direction): Boolean {
        if (ExpressionHelper.isNumberNode(`val`)) {
            val sj1 = (`val` as EditableNumber).buffer!!
            return exceedsPrecisionLimit(sj1.digits.toString(), nBase, true)
        }
        for (i in 0..<`val`!!.childCount) {
            if (exceedsLimit(`val`.getChild(i), nBase)) {
                return true
            }
        }
        return false
    }

    // The editor's names for the two checks CalcState2.validateAgainst makes (in that order): too many digits, too long a fraction.
    fun isRestricted(`val`: GameNode?, nBase: Direction): Boolean = exceedsLimit(`val`, nBase)

    fun isUnsupported(`val`: GameNode?, nBase: Direction): Boolean = exceedsPrecision(`val`, nBase)

    /**
     * True when the display mode has its rounding setting switched on (anything but -1). FIXED
     * reads sciDigits, ROUNDED reads maxDigitsLimit, ENGINEERING and NUMERAL both read
     * selectionStart, and NORMAL is always false. formatCore only looks for repeating cycles when
     * this is false.
     */
    fun shouldRound(st: Dictionary): Boolean {
        return when (st) {
            Dictionary.NORMAL -> false
            Dictionary.FIXED -> AppSettings2.current.sciDigits != -1
            Dictionary.ROUNDED ->  AppSettings2.current.maxDigitsLimit != -1
            Dictionary.ENGINEERING -> AppSettings2.current.selectionStart != -1
            Dictionary.NUMERAL -> AppSettings2.current.selectionStart != -1
            else -> false
        }
    }

    /**
     * Only the ASCII '.' counts, so the text must use the internal point (as after
     * stripSeparators) rather than the locale separator.
     */
    fun containsDecimalPoint(s: String): Boolean {
        return s.indexOf('.') != -1
    }

    /**
     * Compares s against a fixed set of spellings, some produced through StringDecoder and
     * IntHolder. A numerically zero text outside that set gives false.
     */
    fun isZeroLiteral(s: String): Boolean {
        return when (s) {
            "" -> true
            StringDecoder.decode(""), "", "", IntHolder.decodeString(""), StringDecoder.decode(""), IntHolder.decodeString("") -> true
            else -> false
        }
    }

    /**
     * The flag z raises the bar by one digit. If precisionFor gives 10 and z is true, 11 digits
     * return true and 10 return false; with z false, 10 digits already return true.
     */
    fun exceedsPrecisionLimit(s: String, al1: Direction, z: Boolean): Boolean {
        val present = if (z) 1 else 0
        return countDigits(s) >= settings.precisionFor(al1) + present
    }

    /**
     * Same rule, checked against digitsFor. formatFixed and formatScientific also pass the
     * exponent's decimal text here, so an exponent whose digit count reaches digitsFor(DECIMAL) +
     * 1 counts as overflow.
     */
    fun isOverflowing(s: String, al1: Direction, z: Boolean): Boolean {
        val present = if (z) 1 else 0
        return countDigits(s) >= settings.digitsFor(al1) + present
    }

    /**
     * Decimal text is negated purely as text, by adding or removing a leading hyphen. Other bases
     * round-trip through parseDigits and appendInBase. A negative result there throws OUT_OF_RANGE
     * unless settings allow overflow, in which case appendInBase writes it in reduced form.
     */
    fun negate3(nBase: Direction, builder: StringBuilder) {
        if (nBase == Direction.DECIMAL) {
            if (builder.isNotEmpty() && builder[0] == '-') {
                builder.deleteCharAt(0)
            } else {
                builder.insert(0, '-')
            }
        } else {
            // The builder is emptied before appendInBase because that method inserts digits at
            // index 0 and would otherwise put them in front of the old text.
            val s = builder.toString()
            val `val` = parseDigits(s, nBase).negate()
            builder.setLength(0)
            appendInBase(`val`, builder, nBase)
        }
    }

    /** The sign key on the number being typed: the editors' name for [negate3]. */
    fun toggleSign(nBase: Direction, builder: StringBuilder) = negate3(nBase, builder)

    /**
     * Non-decimal buffers go straight to parseDigits. Decimal text containing the marker searched
     * for here goes wholly to parseScientific. Texts matching isZeroLiteral become a signed zero,
     * where negativeZero keeps the sign of a typed negative zero. All other texts are checked for
     * a single point, expanded if they carry a repeat marker and joined with the exponent from the
     * fraction buffer before BigDecimal parses them.
     */
    fun parseNumber(sj1: CalcNumber): GameNode {
        val al1 = sj1.numberType
        var s = sj1.digits.toString()
        if (al1 != Direction.DECIMAL) {
            return ExpressionHelper.numberFromDecimal(parseDigits(s, al1!!))
        }
        val `val`: BigDecimal
        if (s.indexOf("") != -1) {
            return parseScientific(s)
        } else if (isZeroLiteral(s)) {
            `val` = if (sj1.isNegative()) {
                BigRealMath.util.negativeZero()
            } else {
                BigDecimal.ZERO
            }
        } else {
            val s1 = sj1.fraction.toString()
            var nDots = 0
            for (i in s.indices) {
                val c = s[i]
                if (c == '.') {
                    nDots++
                }
            }
            // Text such as 1.2.3 gets MULTIPLE_POINTS here, before BigDecimal sees it, instead of
            // the OVERFLOW reported below for other unparsable text.
            if (nDots > 1) {
                throw CalcException(ErrorCode2.MULTIPLE_POINTS)
            }
            // The repeat marker means the digits from decimalPosition onward repeat.
            // expandRepeatingDecimal writes them out to working precision so that BigDecimal gets
            // a finite, rounded text.
            if (sj1.decimalPosition != -1) {
                s = expandRepeatingDecimal(sj1)
            }
            // The fraction buffer carries the exponent. A name that starts with a letter is turned
            // back into its code by codeForName, and a code of 0 adds nothing. A lone minus adds
            // nothing either.
            if (s1.isNotEmpty()) {
                val xb1 = LocaleText.instance
                if (xb1.startsWithLetter(s1)) {
                    val integ = xb1.codeForName(s1)
                    if (integ == null || integ.toInt() != 0) {
                        s += "" + integ
                    }
                } else if (!(s1.length == 1 && s1[0] == '-')) {
                    s += "" + s1
                }
            }
            // A lone minus with no digits is read as zero instead of failing in BigDecimal.
            if (s.length == 1 && s[0] == '-') {
                `val` = BigDecimal.ZERO
            } else {
                val s2 = s.replace('-', '-')
                // Any text that BigDecimal rejects is reported as OVERFLOW.
                `val` = try {
                    BigDecimal(s2)
                } catch (ex: NumberFormatException) {
                    throw CalcException(ErrorCode2.OVERFLOW)
                }
            }
        }
        return ExpressionHelper.numberFromDecimal(`val`)
    }

    /**
     * Splits s at the marker text. The part after any leading sign is the mantissa, the next part
     * is a power of ten applied with settings.calculator, and a further part, if present,
     * multiplies by another power of ten. The sign is applied last, through the calculator's
     * negate. For example, mantissa 1.5 with exponent 3 gives 1.5 × 10^3 = 1500, and a leading
     * minus turns it into -1500.
     */
    fun parseScientific(s: String): GameNode {
        val ks1 = settings.calculator
        var offset = 0
        if (s[0] == '-' || s[0] == '−') {
            offset = 1
        }
        var pos = s.indexOf("")
        val s1 = s.substring(offset, pos)
        val bddec = parsePlainDecimal(s1)
        var res: GameNode = ExpressionHelper.numberFromDecimal(bddec)
        if (pos < s.length - 1) {
            var pos2 = s.indexOf("")
            if (pos2 == -1) {
                pos2 = s.length
            }
            val s2 = s.substring(pos + 1, pos2)
            ++pos
            val bdexp = parsePlainDecimal(s2)
            val expn = ExpressionHelper.numberFromDecimal(bdexp)
            val nq1 = BigRealMath.util
            val ten = ExpressionHelper.numberFromDecimal(nq1.ten())
            res = ks1!!.multiply(res, ks1.power(ten, expn))
            if (pos2 < s.length - 1) {
                pos = s.indexOf("")
                if (pos == -1) {
                    pos = s.length
                }
                val s3 = s.substring(pos2 + 1, pos)
                val bdpow = parsePlainDecimal(s3)
                val pow = ExpressionHelper.numberFromDecimal(bdpow)
                val pow10 = ExpressionHelper.numberFromDecimal(nq1.ten())
                res = ks1.multiply(res, ks1.power(pow10, pow))
            }
        }
        if (offset != 0) {
            res = ks1!!.negate(res)
        }
        return res
    }

    /**
     * Builds a finite text for a number whose digits from decimalPosition onward repeat. The cycle
     * is appended workPrecision / cycle-length times, the text is cut near workPrecision, and the
     * first cut-off character rounds the rest through incrementDigit. checkPlain requires that a
     * repeat marker is set.
     */
    fun expandRepeatingDecimal(sj1: CalcNumber): String {
        Preconditions.checkPlain(sj1.decimalPosition != -1)
        val builder = StringBuilder()
        builder.append(sj1.digits)
        // A marker at the very end leaves an empty cycle, and returning here also keeps prec /
        // s.length from dividing by zero.
        if (builder.length == sj1.decimalPosition) {
            return builder.toString()
        }
        val s = builder.substring(sj1.decimalPosition)
        val prec = settings.math.workPrecision
        val reps = prec / s.length
        for (r in 0..<reps) {
            builder.append(s)
        }
        var c: Char
        // The cut index starts at workPrecision and moves one place further for each of the two
        // checks below that finds its text in the builder.
        var i = prec
        if (builder.toString().indexOf("") != -1) {
            ++i
        }
        if (builder.toString().indexOf(StringDecoder.decode("")) != -1 ||
            builder.indexOf(IntHolder.decodeString("")) != -1) {
            ++i
        }
        c = builder[i]
        builder.setLength(i)
        incrementDigit(builder, c, sj1, sj1.digits.length - sj1.decimalPosition)
        return builder.toString()
    }

    /**
     * The BOOLEAN-mode counterpart of setSpecialValue. Exactly two spellings of the digit buffer
     * are accepted, mapping to EditableNumber(false) and EditableNumber(true); anything else is
     * INVALID_INPUT.
     */
    fun parseSpecial(sj1: CalcNumber): GameNode {
        val s = sj1.digits.toString()
        if (s == "") {
            return EditableNumber(false)
        } else if (s == "") {
            return EditableNumber(true)
        } else {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    /**
     * Reads the digits with Horner's rule in al1's radix. A hyphen (code 45) or U+2212 (code 8722)
     * anywhere in the text only sets the sign. Codes from 65 up map to the code minus 55, so A is
     * 10, and all others to the code minus 48. Hex 1F, for example, gives 1 × 16 + 15 = 31. Only
     * upper-case letters give the values 10 to 35.
     */
    fun parseDigits(s: String, al1: Direction): BigDecimal {
        var `val` = BigDecimal.ZERO
        val bdbase = BigDecimal.valueOf(al1.radix().toLong())
        val prec = settings.precisionFor(al1)
        val allowsOverflow = settings.allowsOverflow
        var neg = 0
        for (i in s.indices) {
            val c = s[i].code
            if (c == 45 || c == 8722) {
                neg = 1
            } else {
                val digit = (if (c >= 65) c - 55 else c - 48)
                `val` = `val`.multiply(bdbase).add(BigDecimal.valueOf(digit.toLong()))
            }
        }
        // The magnitude is range-checked before the sign is applied. A value at or above the first
        // powerOfBase bound throws OUT_OF_RANGE. When overflow is allowed, a value at or above the
        // second bound is reduced with reduceMod instead.
        val ev1 = settings.math
        if (`val`.compareTo(ev1.powerOfBase(al1, prec, false)) >= 0) {
            throw CalcException(ErrorCode2.OUT_OF_RANGE)
        } else if (allowsOverflow && `val`.compareTo(ev1.powerOfBase(al1, prec, true)) >= 0) {
            `val` = ev1.reduceMod(`val`, al1, prec)
        }
        if (neg != 0) {
            `val` = `val`.negate()
        }
        return `val`
    }

    /**
     * Parses a plain decimal for parseScientific. More than one point throws MULTIPLE_POINTS, and
     * nothing or a lone point gives zero. Any other text goes to the BigDecimal constructor, which
     * throws NumberFormatException for text it cannot read.
     */
    fun parsePlainDecimal(s: String): BigDecimal {
        var nDots = 0
        for (i in s.indices) {
            val c = s[i]
            if (c == '.') {
                ++nDots
            }
        }
        if (nDots > 1) {
            throw CalcException(ErrorCode2.MULTIPLE_POINTS)
        } else if (s.isEmpty() || (s.length == 1 && s[0] == '.')) {
            return BigDecimal.ZERO
        } else {
            return BigDecimal(s)
        }
    }

    /**
     * Called after incrementDigit has rounded a mantissa. If the text is now the matched prefix
     * alone, or the prefix followed by a point and zeros, it is replaced with fixed text. The
     * caller adds the returned step to the exponent: 3 in ENGINEERING and NUMERAL, whose exponents
     * move in threes, 1 in other modes, and 0 when nothing matched.
     */
    fun applyRounding(st: Dictionary, builder: StringBuilder, i: Int): Int {
        when (st) {
            Dictionary.ENGINEERING, Dictionary.NUMERAL -> {
                val s = builder.toString()
                if (isPrefixWithZeros(s, StringDecoder.decode(""))) {
                    builder.setLength(0)
                    builder.append("")
                    return 3
                }
            }
            else -> {
                val s = builder.toString()
                if (isPrefixWithZeros(s, "")) {
                    builder.setLength(0)
                    builder.append("")
                    return 1
                }
            }
        }
        return 0
    }

    /**
     * The when has no else, so every NodeMode constant is one of these two: BOOLEAN values go to
     * parseSpecial and NUMBER values to parseNumber.
     */
    fun parseByMode(oh1: NodeMode, sj1: CalcNumber): GameNode {
        return when (oh1) {
            NodeMode.BOOLEAN -> parseSpecial(sj1)
            NodeMode.NUMBER -> parseNumber(sj1)
        }
    }

    /**
     * True when s is exactly s1, or s1 followed by '.' and only zeros. With s1 = 10, both 10 and
     * 10.00 match. 10.01 fails on its last digit, and 100 fails because the character after the
     * prefix is not a point.
     */
    fun isPrefixWithZeros(s: String, s1: String): Boolean {
        if (!s.startsWith(s1)) {
            return false
        }
        val len = s.length
        val prefixLen = s1.length
        if ((len >= prefixLen + 1) && s[prefixLen] != '.') {
            return false
        }
        for (i in prefixLen + 1..<len) {
            if (s[i] != '0') {
                return false
            }
        }
        return true
    }

    /**
     * Rounds a digit text half up. When the dropped character c is '5' or more, one is added from
     * the last character backwards, skipping the point. Each 9 turns into 0, and the walk stops at
     * the first digit that did not carry or at the sign. A carry past the first digit inserts 1
     * after the sign. Example: -9.99 with c = '7' becomes -0.00 digit by digit, then -10.00.
     * Callers cut the text before calling.
     */
    fun incrementDigit(builder: StringBuilder, c: Char, sj1: CalcNumber?, i: Int) {
        if (c.code >= '5'.code) {
            val isNegative = builder.isNotEmpty() && builder[0] == '-'
            val signOffset = if (isNegative) 1 else 0
            var c1 = '\u0000'
            var index: Int = builder.length - 1
            while (index >= signOffset) {
                c1 = builder[index]
                if (c1 == '.') {
                    if (index == signOffset) {
                        break
                    }
                    --index
                    continue
                } else if (c1 == '-') {
                    break
                }
                builder.setCharAt(index, if (c1 == '9') '0' else c1 + 1)
                // A changed digit before decimalPosition + i breaks the detected repetition, so
                // the repeat marker is cleared. When i is the cycle length, that position is the
                // end of the first cycle.
                if (sj1 != null && index < sj1.decimalPosition + i) {
                    sj1.clearDecimalPosition()
                }
                if (c1 != '9') {
                    break
                }
                if (index == signOffset) {
                    break
                }
                --index
            }
            if (c1 == '9') {
                builder.insert(signOffset, '1')
            }
        }
    }

    /**
     * Looks for a repeating cycle in the fraction of the digit buffer. When one is found, it sets
     * decimalPosition to where the cycle starts and returns its length; otherwise it clears the
     * marker and returns 0. Texts without a point, or with fewer digits than ioPrecision - i, are
     * skipped. The last three characters are left out of the comparison.
     */
    fun detectRepeatingPattern(sj1: CalcNumber, i: Int): Int {
        val s = sj1.digits.toString()
        if (!containsDecimalPoint(s)) {
            sj1.clearDecimalPosition()
            return 0
        }
        if (countDigits(s) < settings.math.ioPrecision - i) {
            sj1.clearDecimalPosition()
            return 0
        }
        // Candidate cycles end at highestIndex and grow from one character up to about half the
        // span after the point. Each candidate is compared with the equal-length blocks before it
        // until one differs. It is taken when at least one block matched, the run is longer than 6
        // characters and its first block is not all zeros. Example: 0.333333333333 (14 characters)
        // tries 3 first, matches back to index 2, sets decimalPosition to 2 and returns 1.
        val decimalPointIndex = s.indexOf('.')
        val highestIndex = s.length - 3
        val firstReptIndex = (decimalPointIndex + highestIndex) / 2 + 1
        val lowestIndex = highestIndex - 1
        val lowerBound = firstReptIndex
        for (curIndex in lowestIndex downTo lowerBound) {
            val word = s.substring(curIndex, highestIndex)
            val wordLength = highestIndex - curIndex
            var backwardsIndex = curIndex - wordLength
            while (backwardsIndex > decimalPointIndex) {
                val testWord = s.substring(backwardsIndex, backwardsIndex + wordLength)
                if (word != testWord) {
                    break
                }
                backwardsIndex -= wordLength
            }
            val wordEndIndex = backwardsIndex + wordLength
            if ((wordEndIndex != curIndex) && (highestIndex - wordEndIndex > 6)) {
                val testWord = s.substring(wordEndIndex, wordEndIndex + wordLength)
                val zeroWord = LocaleText.instance.repeatChar('0', wordLength)
                if (testWord != zeroWord) {
                    val wordLen2 = wordLength - 1
                    var fullPower = wordEndIndex
                    var j = wordLen2
                    // move the start of the repetition back while the preceding digits still match the pattern
                    while (j > 0) {
                        if (s[fullPower - 1] != word[j]) {
                            break
                        }
                        --fullPower
                        --j
                    }
                    // The start moves back at most wordLength - 1 places, because word[0] is never
                    // compared.
                    sj1.decimalPosition = fullPower
                    return wordLength
                }
            }
            if (curIndex == lowerBound) {
                break
            }
        }
        sj1.clearDecimalPosition()
        return 0
    }

    /**
     * Writes a mantissa from the integer part s, with the fraction s1 appended, putting the point
     * after its leading digit; the exponent goes to the fraction buffer. absPower is the integer
     * length minus one plus the earlier scaling i. ENGINEERING and NUMERAL move up to two more
     * digits before the point so that the exponent is a multiple of 3. Example: 12345 with i = 0
     * gives 1.2345 and exponent 4, or in ENGINEERING 12.345 and exponent 3.
     */
    fun formatFixed(sj1: CalcNumber, z: Boolean, s: String, s1: String?, i: Int, st: Dictionary, i1: Int) {
        val builder = sj1.digits
        var realPower = 0
        val builder2 = sj1.fraction
        var leftWord = if (s1 != null) s + s1 else s
        var absPower = s.length - 1 + i
        var leadingDigits = if (st == Dictionary.ENGINEERING ||
                st == Dictionary.NUMERAL) {
            (absPower % 3).also { absPower -= it }
        } else {
            0
        }
        // i1 moves the point further. A positive value keeps that many more digits before it; a
        // negative value puts padding in front and keeps one leading digit. In both cases the
        // exponent totalDigits is lowered by i1.
        if (i1 > 0) {
            leadingDigits += i1
        } else if (i1 < 0) {
            leftWord = "".repeat(-i1 - leadingDigits) + leftWord
            leadingDigits = 0
        }
        var totalDigits = absPower - i1
        if (leftWord.length < leadingDigits + 1) {
            leftWord += "".repeat(leadingDigits + 1 - leftWord.length)
            sj1.clearDecimalPosition()
        }
        // The mantissa is cut at the decimal precision. When the mode has a position limit, it is
        // also cut at that many digits after the point. If not even the leading block fits, the
        // result is OVERFLOW.
        var wholeLimit = minOf(settings.precisionFor(Direction.DECIMAL), leftWord.length)
        val limit = settings.positionFor(st)
        if (limit != -1) {
            wholeLimit = minOf(wholeLimit, limit + leadingDigits + 1)
        }
        if (leadingDigits + 1 > wholeLimit) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
        builder.append(if (z) IntHolder.decodeString("") else "")
        builder.append(leftWord.substring(0, leadingDigits + 1))
        builder.append('.')
        builder.append(leftWord.substring(leadingDigits + 1, wholeLimit))
        // With padding on, the whole uncut mantissa is scanned for a repeating cycle in a scratch
        // CalcNumber. The marker is dropped if one cycle would reach past the digits actually
        // written.
        if (settings.usesPadding) {
            val prefix = if (z) StringDecoder.decode("") else ""
            val s4 = prefix + leftWord.substring(0, leadingDigits + 1) + "" + leftWord.substring(leadingDigits + 1)
            val sj2 = CalcNumber()
            sj2.digits.append(s4)
            realPower = detectRepeatingPattern(sj2, 0)
            sj1.decimalPosition = sj2.decimalPosition
            if ((sj1.decimalPosition != -1) && (sj1.decimalPosition + realPower > builder.length)) {
                sj1.clearDecimalPosition()
            }
        }
        // When digits were cut off, the first dropped one rounds the rest. A carry into a new
        // leading digit raises the exponent through applyRounding, and an exponent with too many
        // digits is OVERFLOW.
        if (leftWord.length > wholeLimit) {
            incrementDigit(builder, leftWord[wholeLimit], sj1, realPower)
            totalDigits += applyRounding(st, builder, totalDigits)
            if (isOverflowing(totalDigits.toString(), Direction.DECIMAL, true)) {
                throw CalcException(ErrorCode2.OVERFLOW)
            }
        }
        // When a cycle was found, the text ends after its first full cycle.
        if (sj1.decimalPosition != -1) {
            builder.setLength(sj1.decimalPosition + realPower)
        }
        builder2!!.append(toNumeralString(totalDigits, st))
    }

    /**
     * Writes a mantissa built only from the fraction text s. Its leading zeros are counted and
     * skipped, and the exponent goes negative to match. Example: fraction 000123 with power 0
     * gives 1.23 and exponent -4. In ENGINEERING, absPower -4 needs leadingDigits (3 - 4 % 3) % 3
     * = 2, which gives 123. and exponent -6.
     */
    fun formatScientific(sj1: CalcNumber, i: Int, z: Boolean, s: String?, i1: Int, st: Dictionary, i2: Int) {
        val builder = sj1.digits
        var realPower = 0
        val builder2 = sj1.fraction
        val length = s!!.length
        var leadingZeroes = 0
        while (leadingZeroes < length && s[leadingZeroes] == '0') {
            ++leadingZeroes
        }
        var absPower = -leadingZeroes - 1 + i1
        var leadingDigits: Int
        var shiftedExp: Int
        var totalDigits: Int
        if (st == Dictionary.ENGINEERING ||
                st == Dictionary.NUMERAL) {
            leadingDigits = (3 - -absPower % 3) % 3
            absPower -= leadingDigits
        } else {
            leadingDigits = 0
        }
        var leftWord: String
        // A positive i2 keeps that many more digits before the point. A negative one pads the
        // front and, because realPower stays 0, keeps a single leading digit.
        if (i2 > 0) {
            leftWord = s
            realPower = leadingDigits + i2
        } else if (i2 < 0) {
            leftWord = "".repeat(-i2 - leadingDigits) + s
        } else {
            leftWord = s
            realPower = leadingDigits
        }
        totalDigits = absPower - i2
        if (leftWord.length < leadingZeroes + realPower + 1) {
            leftWord += "".repeat(leadingZeroes + realPower + 1 - leftWord.length)
            sj1.clearDecimalPosition()
        }
        var wholeLimit = minOf(leadingZeroes + 1 + settings.precisionFor(Direction.DECIMAL) - 1, leftWord.length)
        val limit = settings.positionFor(st)
        if (limit != -1) {
            wholeLimit = minOf(wholeLimit, limit + leadingZeroes + realPower + 1)
        }
        if (leadingZeroes + realPower + 1 > wholeLimit) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
        builder.append(if (z) IntHolder.decodeString("") else "")
        builder.append(leftWord.substring(leadingZeroes, leadingZeroes + realPower + 1))
        builder.append('.')
        builder.append(leftWord.substring(leadingZeroes + realPower + 1, wholeLimit))
        // decimalPosition arrives counted from the first fraction digit, because formatCore
        // rebased it. Subtracting the skipped zeros and adding 2 maps it into the mantissa text.
        // If it lands on or before the point, it is pushed just past it, and it is dropped if one
        // cycle of length i would run past the text.
        if (sj1.decimalPosition != -1) {
            shiftedExp = sj1.decimalPosition + (-leadingZeroes + 2)
            sj1.decimalPosition = shiftedExp
            val s22 = builder.toString()
            val dotPos = s22.indexOf('.')
            if (sj1.decimalPosition <= dotPos) {
                sj1.decimalPosition = dotPos + 1
            }
            if (sj1.decimalPosition + i > builder.length) {
                sj1.clearDecimalPosition()
            }
        }
        // Same rounding path as formatFixed, except that trailing zeros are stripped right after
        // the carry, outside the first repeating cycle.
        if (leftWord.length > wholeLimit) {
            incrementDigit(builder, leftWord[wholeLimit], sj1, i)
            stripTrailingZerosInPlace(sj1.digits, if (sj1.decimalPosition != -1) sj1.decimalPosition + i else -1)
            totalDigits += applyRounding(st, builder, totalDigits)
            if (isOverflowing(totalDigits.toString(), Direction.DECIMAL, true)) {
                throw CalcException(ErrorCode2.OVERFLOW)
            }
        }
        if (sj1.decimalPosition != -1) {
            builder.setLength(sj1.decimalPosition + i)
        }
        builder2!!.append(toNumeralString(totalDigits, st))
    }

    /**
     * Writes the number without an exponent. The integer part must fit the decimal precision, or
     * OVERFLOW is thrown. The fraction gets the remaining digits, capped by the mode's position
     * limit, and the first dropped digit rounds the text. Example: with precision 10, no limit,
     * 123 and fraction 456789012345 keep 7 fraction digits, giving 123.4567890. The dropped digit
     * 1 does not round up, and formatCore later strips the trailing zero.
     */
    fun formatPlain(sj1: CalcNumber, i: Int, z: Boolean, s: String, s1: String?, st: Dictionary) {
        val builder = sj1.digits
        val nativePrec = settings.precisionFor(Direction.DECIMAL)
        if (nativePrec < s.length) {
            throw CalcException(ErrorCode2.OVERFLOW)
        }
        builder.append(if (z) IntHolder.decodeString("") else "")
        builder.append(s.substring(0, minOf(nativePrec, s.length)))
        if (s1 != null) {
            val realPrec = minOf(nativePrec - s.length, s1.length)
            val limit = settings.positionFor(st)
            val finalPrec = if (limit != -1) minOf(realPrec, limit) else realPrec
            val dp = builder.length
            builder.append('.')
            builder.append(s1.substring(0, finalPrec))
            // decimalPosition was counted from the first fraction digit; adding the point's index
            // plus one maps it into this text.
            if (sj1.decimalPosition != -1) {
                sj1.decimalPosition = sj1.decimalPosition + dp + 1
                if (sj1.decimalPosition + i > builder.length) {
                    sj1.clearDecimalPosition()
                }
            }
            if (s1.length > finalPrec) {
                incrementDigit(builder, s1[finalPrec], sj1, i)
            }
            if (sj1.decimalPosition != -1) {
                builder.setLength(sj1.decimalPosition + i)
            }
        }
    }

    /**
     * Writes the integer part of decimal in base al1 by repeated mod and divide, inserting each
     * digit at index 0 so that the digits come out in order. Digits of 10 and up become letters
     * (digit + 55, so 15 is F). Example: 31 in base 16 gives 15, written F, then 1, giving 1F. The
     * text is inserted in front of whatever the builder holds; negate3 clears the builder first,
     * and formatCore calls sj1.reset first.
     */
    fun appendInBase(decimal: BigDecimal, builder: StringBuilder, al1: Direction) {
        val allowsOverflow = settings.allowsOverflow
        val ks1 = settings.calculator
        var `val` = ks1!!.math.truncateValue(decimal)
        // The digit loop writes nothing for zero, so zero gets its own text here.
        if (`val`.compareTo(BigDecimal.ZERO) == 0) {
            builder.insert(0, "")
        }
        // Negative values are refused with OUT_OF_RANGE unless overflow is allowed. In that case
        // reduceNeg maps them, using the base's precision, onto the value the loop writes.
        if (`val`.compareTo(BigDecimal.ZERO) < 0) {
            if (!allowsOverflow) {
                throw CalcException(ErrorCode2.OUT_OF_RANGE)
            } else {
                val nHeader = settings.precisionFor(al1)
                `val` = settings.math.reduceNeg(`val`, al1, nHeader)
            }
        }
        var valIn = `val`.toBigInteger()
        val bibase = BigInteger.valueOf(al1.radix().toLong())
        while (valIn.compareTo(BigInteger.ZERO) > 0) {
            val next = valIn.mod(bibase)
            valIn = valIn.divide(bibase)
            val digit = next.toInt()
            val c = (if (digit >= 10) digit + 55 else digit + 48).toChar()
            builder.insert(0, c)
        }
    }

    /**
     * Fills sj1 from decimal after resetting it to base al1. Other bases are written with
     * appendInBase, and FRACTION and MIXED entries in display form (z) with formatRounded. Other
     * decimals go through formatFixed, formatScientific or formatPlain, chosen by the mode st and
     * the size of the value. i is passed on as the extra point shift of the exponent forms, and
     * sj1.numberType is set only after writing succeeded.
     */
    fun formatCore(decimal: BigDecimal, sj1: CalcNumber, al1: Direction, pb1: EntryKind, st: Dictionary, z: Boolean, i: Int) {
        var `val` = decimal
        try {
            sj1.reset(al1)
            if (al1 != Direction.DECIMAL) {
                appendInBase(`val`, sj1.digits, al1)
            } else if ((pb1 == EntryKind.FRACTION || pb1 == EntryKind.MIXED) && z) {
                formatRounded(`val`, sj1, pb1 == EntryKind.FRACTION)
            } else {
                // compareTo ignores scale, so any zero such as 0.000 is replaced by
                // BigDecimal.ZERO, whose toPlainString has no fraction digits.
                if (`val`.compareTo(BigDecimal.ZERO) == 0) {
                    `val` = BigDecimal.ZERO
                }
                var power: Int
                // In display form, precision minus scale is the number of digits before the point
                // (12345.6 gives 6 - 1 = 5). Values whose count lies outside ±ioPrecision are
                // rescaled, and power keeps the amount for the exponent chosen below.
                if (z) {
                    val ev1 = settings.math
                    val exp = `val`.precision() - `val`.scale()
                    if (exp > ev1.ioPrecision) {
                        power = exp - ev1.ioPrecision
                        `val` = `val`.divide(BigDecimal("" + power))
                    } else if (exp < -ev1.ioPrecision) {
                        power = ev1.ioPrecision + exp
                        `val` = `val`.multiply(BigDecimal("" + -power))
                    } else {
                        power = 0
                    }
                } else {
                    power = 0
                }
                val s1: String = `val`.toPlainString()

                var repLen = 0
                // Repeat detection runs on a copy so that sj1's digits stay untouched. The start
                // it finds is an index into s1 and is rebased below to count from the first
                // fraction digit, as formatScientific and formatPlain expect.
                if (settings.usesPadding && !shouldRound(st)) {
                    val sj2 = CalcNumber(sj1)
                    sj2.digits.append(s1)
                    repLen = detectRepeatingPattern(sj2, 0)
                    sj1.decimalPosition = sj2.decimalPosition
                }
                val isNegative = s1[0] == '-'
                val dotPos = s1.indexOf('.')
                val posEnd = if (dotPos == -1) s1.length else dotPos
                val posStart = if (isNegative) 1 else 0
                val leftWord = s1.substring(posStart, posEnd)
                var rightWord: String? = null
                if (dotPos != -1) {
                    rightWord = s1.substring(dotPos + 1)
                }
                if (sj1.decimalPosition != -1) {
                    sj1.decimalPosition = sj1.decimalPosition - (dotPos + 1)
                }
                var sci: Boolean
                var fix: Boolean
                // Display form chooses the layout. FIXED and NORMAL use the integer-side exponent
                // only when the integer part has more digits than the decimal precision, and FIXED
                // uses the fraction side when isPaddedZeroPrefix accepts the parts. ROUNDED,
                // ENGINEERING and NUMERAL always use an exponent: the fraction side when the
                // integer part matches the text compared below and the fraction is not all zeros,
                // otherwise the integer side.
                if (z) {
                    fix = false
                    sci = false
                    if (st == Dictionary.FIXED || st == Dictionary.NORMAL) {
                        if (leftWord.length > settings.precisionFor(Direction.DECIMAL)) {
                            sci = true
                        } else {
                            val `as` = isPaddedZeroPrefix(leftWord, rightWord, st)
                            if (`as` && st != Dictionary.NORMAL) {
                                fix = true
                            }
                        }
                    } else if (st == Dictionary.ROUNDED ||
                            st == Dictionary.ENGINEERING ||
                            st == Dictionary.NUMERAL) {
                        if (leftWord == "" && rightWord != null && (rightWord != LocaleText.instance.repeatChar('0', rightWord.length))) {
                            fix = true
                        } else {
                            sci = true
                        }
                    }
                } else {
                    fix = false
                    sci = false
                }
                // A leftover scaling power forces an exponent: positive onto the integer side, and
                // negative onto the fraction side except in NORMAL mode.
                if (power != 0 && !sci && !fix) {
                    if (power > 0) {
                        sci = true
                    } else if (st != Dictionary.NORMAL) {
                        fix = true
                    }
                }
                // sci takes the integer part as mantissa through formatFixed, and fix takes the
                // fraction through formatScientific.
                if (sci) {
                    formatFixed(sj1, isNegative, leftWord, rightWord, power, st, i)
                } else if (fix) {
                    formatScientific(sj1, repLen, isNegative, rightWord, power, st, i)
                } else {
                    formatPlain(sj1, repLen, isNegative, leftWord, rightWord, st)
                }
                // Trailing zeros are removed, but never inside the first repeating cycle, which
                // ends at decimalPosition + repLen.
                stripTrailingZerosInPlace(sj1.digits, if (sj1.decimalPosition != -1) sj1.decimalPosition + repLen else -1)
                // Without a repeating cycle, modes with a position limit get their fraction padded
                // with zeros up to that many digits.
                if (z && sj1.decimalPosition == -1) {
                    val limit = settings.positionFor(st)
                    if (limit != -1) {
                        padScale(sj1.digits, limit)
                    }
                }
            }
            sj1.numberType = al1
        } catch (ex: StringIndexOutOfBoundsException) {
            throw Error("" + `val` + "" + al1.name + "" + pb1.name + "" + st.name, ex)
        } catch (ex: ArithmeticException) {
            throw Error("" + `val` + "" + al1.name + "" + pb1.name + "" + st.name, ex)
        }
    }

    /**
     * Groups digits from the right with a space, so only the leftmost group can be short. Example:
     * with binary group size 4, 1011011 gets a first group of 7 % 4 = 3, giving 101 1011. Decimal
     * has no group size, so Preconditions.fail is called and 8 is used if it returns.
     */
    fun groupDigits(builder: StringBuilder, al1: Direction) {
        val gpSize: Int = when (al1) {
            Direction.BINARY -> settings.binaryGroupSize
            Direction.HEX -> settings.hexGroupSize
            Direction.OCTAL -> settings.octalGroupSize
            else -> {
                Preconditions.fail("" + al1)
                8
            }
        }
        var i = builder.length % gpSize
        if (i == 0) {
            i = gpSize
        }
        while (i < builder.length) {
            builder.insert(i, ' ')
            i += gpSize + 1
        }
    }

    /**
     * Finishes the exponent text in the fraction buffer. Text starting with a letter is already a
     * name and is left alone. In NUMERAL mode without z, the exponent must be a multiple of 3 and
     * is replaced by its name when one exists. z1 pads it with leading zeros to the decimal digit
     * limit, handling a leading minus separately. Without z1, empty text gets fixed text. Group
     * separators are inserted last.
     */
    fun finalizeDigits(builder: StringBuilder?, st: Dictionary, z: Boolean, z1: Boolean) {
        val xb1 = LocaleText.instance
        val s = builder.toString()
        if (xb1.startsWithLetter(s)) {
            return
        }
        if (st == Dictionary.NUMERAL) {
            if (!z) {
                val `val` = builder.toString().toInt()
                Preconditions.check(`val` % 3 == 0, StringDecoder.decode(""))
                val numName = xb1.nameForCode(`val`)
                if (numName != null) {
                    builder!!.setLength(0)
                    builder.append(numName)
                    return
                }
            }
        }
        if (z1) {
            val maxLen = settings.digitsFor(Direction.DECIMAL)
            val padString = xb1.repeatChar('0', maxLen)
            val result: String
            if (builder!!.isNotEmpty() && builder[0] == '-') {
                var wordStart = ("" + padString).substring(0, maxLen + 2 - builder.length)
                wordStart += builder.substring(1)
                result = wordStart
            } else {
                val prefix = if (builder.length < padString.length) padString.substring(builder.length) else ""
                result = prefix + builder
            }
            builder.setLength(0)
            builder.append(result)
        } else if (!(builder!!.isNotEmpty())) {
            builder.append("")
        }
        insertGroupSeparators(builder, null)
    }

    /**
     * Normalizes every NUMBER-mode number in the tree with normalizeDigits. A number node of
     * another mode returns at once, so its children are not visited. Number nodes without a buffer
     * are skipped, but their children are still walked.
     */
    fun normalizeTree(`val`: GameNode?) {
        if (ExpressionHelper.isNumberNode(`val`)) {
            val ge1 = `val` as EditableNumber
            if (ge1.type != NodeMode.NUMBER) {
                return
            }
            val sj1 = ge1.buffer
            if (sj1 != null) {
                normalizeDigits(sj1)
            }
        }
        for (i in 0..<`val`!!.childCount) {
            normalizeTree(`val`.getChild(i))
        }
    }

    /** A saved value taken in (BaseEditor.saveNode, after an older session loads): its typed numbers' digits are normalized ([normalizeTree]). */
    fun setValue(node: GameNode?) = normalizeTree(node)

    /**
     * Splits the digit text at up to three marker texts and runs normalizeDecimal on each piece,
     * without a number (so decimalPosition is untouched) and without forcing a point. The pieces
     * are then joined with the markers again. offset is where the next piece begins; all three
     * searches start from the beginning of the unchanged text.
     */
    fun normalizeSeparators(sj1: CalcNumber) {
        val digits = sj1.digits
        val s = digits.toString()
        var offset = s.indexOf("")
        var result = ""
        var builder: StringBuilder
        if (offset != -1) {
            builder = StringBuilder(digits.substring(0, offset))
            normalizeDecimal(builder, null, false)
            result = builder.toString() + ""
            ++offset
        } else {
            offset = 0
        }
        val s2 = digits.toString()
        val offset2 = s2.indexOf("")
        if (offset2 != -1) {
            builder = StringBuilder(digits.substring(offset, offset2))
            normalizeDecimal(builder, null, false)
            result = result + builder + ""
            offset = offset2 + 1
        }
        val s3 = digits.toString()
        val offset3 = s3.indexOf("")
        if (offset3 != -1) {
            builder = StringBuilder(digits.substring(offset, offset3))
            normalizeDecimal(builder, null, false)
            result = result + builder + ""
            offset = offset3 + 1
        }
        if (offset < digits.length) {
            builder = StringBuilder(digits.substring(offset))
            normalizeDecimal(builder, null, false)
            result += builder
        }
        digits.setLength(0)
        digits.append(result)
    }

    /**
     * Deletes every space and thousands character, moving start back one for each deletion at or
     * before it so that it keeps pointing at the same digit; -1 stays -1. Then the locale decimal
     * separator becomes '.' and U+2212 becomes a hyphen. Example: 1,234.567 with ',' as the
     * thousands separator and start 6 becomes 1234.567 with start 5.
     */
    fun stripSeparators(builder: StringBuilder?, start: Int): Int {
        val gqa1 = AppSettings2.current
        val space = gqa1.spaceChar
        val thousands = gqa1.thousandsSeparator
        var count = builder!!.length
        var offset = start
        var i = 0
        while (i < count) {
            val c = builder[i]
            if (c == space || c == thousands) {
                builder.deleteCharAt(i)
                if (offset != -1 && offset >= i) {
                    --offset
                }
                --count
                // i steps back so that the character shifted into the deleted slot is checked too.
                --i
            }
            ++i
        }
        val xb1 = LocaleText.instance
        xb1.replaceChars(builder, gqa1.decimalSeparator, '.')
        xb1.replaceChars(builder, '−', '-')
        return offset
    }

    /**
     * The reverse of stripSeparators' point mapping: the internal '.' becomes
     * settings.decimalSeparator.
     */
    fun replaceDecimalPoint(s: String): String {
        return if (s.indexOf('.') == -1) s else s.replace('.', settings.decimalSeparator)
    }

    /**
     * Writes decimal as text pieces joined with fixed separators: the whole part, then the
     * remaining fraction times 10, and for FRACTION (z) a single digit plus the next remainder
     * times 10. Magnitudes above 10^digits are OVERFLOW, and those below 10^-digits become zero.
     * The sign is removed first and put back with negate3. Example: 3.25 splits into 3 and 0.25 ×
     * 10 = 2.50; with z, that becomes 2 and 0.50 × 10 = 5.0.
     */
    fun formatRounded(decimal: BigDecimal, sj1: CalcNumber, z: Boolean) {
        val ev1 = settings.math
        val bilimit = BigDecimal.TEN.pow(ev1.digits)
        if (decimal.abs().compareTo(bilimit) > 0) {
            throw CalcException(ErrorCode2.OVERFLOW)
        } else {
            val bismall = BigDecimal.ONE
            val nq1 = BigRealMath.util
            val rbismall = bismall.divide(bilimit, nq1.context())
            val sgn: Int
            var `val` = if (decimal.abs().compareTo(rbismall) < 0) BigDecimal.ZERO else decimal
            sgn = if (`val`.compareTo(BigDecimal.ZERO) < 0) {
                `val` = `val`.negate()
                1
            } else {
                0
            }
            val valLeft = BigDecimal(`val`.toBigInteger())
            `val` = `val`
                    .subtract(valLeft)
                    .multiply(nq1.ten())
            var rightRight: BigDecimal? = null
            if (z) {
                val valRight = BigDecimal(`val`.toBigInteger())
                val rest = `val`.subtract(valRight).multiply(nq1.ten())
                `val` = valRight
                // Remainders smaller than tolerance (0.000001) count as zero.
                rightRight = if (rest.abs().compareTo(tolerance) >= 0) rest else BigDecimal.ZERO
            } else {
                if (`val`.abs().compareTo(tolerance) < 0) {
                    `val` = BigDecimal.ZERO
                }
            }
            var sleft = valLeft.toPlainString()
            val valRight2 = StringBuilder(`val`.toPlainString())
            stripTrailingZerosInPlace(valRight2, -1)
            val sub2: StringBuilder?
            if (z) {
                sub2 = StringBuilder(rightRight!!.toPlainString())
                stripTrailingZerosInPlace(sub2, -1)
                val r4 = sub2.toString()
                val r4dot = r4.indexOf('.')
                val r4dot2 = if (r4dot == -1) sub2.length else r4dot
                // The last piece is cut so that all pieces fit the decimal precision, and the
                // first cut digit rounds it.
                val prec = minOf(settings.precisionFor(Direction.DECIMAL) - sleft.length - valRight2.length + r4dot2 + 2, sub2.length)
                if (sub2.length > prec) {
                    val c = sub2[prec]
                    sub2.setLength(prec)
                    incrementDigit(sub2, c, null, 0)
                    stripTrailingZerosInPlace(sub2, -1)
                }
                // A rounded piece that starts with the compared text is reset, and its carry moves
                // into the piece to its left, as the check below does for the whole part.
                if (StringDecoder.decode("") == sub2.substring(0, minOf(sub2.length, 2))) {
                    sub2.setLength(0)
                    sub2.append("")
                    valRight2.setLength(0)
                    valRight2.append(`val`.add(bismall))
                }
            } else {
                sub2 = null
                val r3 = valRight2.toString()
                val r3dot = r3.indexOf('.')
                val r3dot2 = if (r3dot == -1) valRight2.length else r3dot
                val prec = minOf(settings.precisionFor(Direction.DECIMAL) - sleft.length + r3dot2 + 2, valRight2.length)
                if (valRight2.length > prec) {
                    val c = valRight2[prec]
                    valRight2.setLength(prec)
                    incrementDigit(valRight2, c, null, 0)
                    stripTrailingZerosInPlace(valRight2, -1)
                }
            }
            if (StringDecoder.decode("") == valRight2.substring(0, minOf(valRight2.length, 2))) {
                valRight2.setLength(0)
                valRight2.append("")
                sleft = valLeft.add(bismall).toPlainString()
            }
            var sand = sleft + ""
            sand = sand + valRight2 + ""
            if (z) {
                sand = sand + sub2 + ""
            }
            sj1.digits.append(sand)
            if (sgn != 0) {
                negate3(Direction.DECIMAL, sj1.digits)
            }
        }
    }

    /**
     * i defaults to 0, meaning no extra point shift.
     */
    fun formatDispatch(oh1: NodeMode, decimal: BigDecimal, sj1: CalcNumber, al1: Direction, pb1: EntryKind, st: Dictionary, z: Boolean, i: Int = 0) {
        when (oh1) {
            NodeMode.BOOLEAN -> {
                setSpecialValue(decimal, sj1)
            }
            NodeMode.NUMBER -> {
                formatCore(decimal, sj1, al1, pb1, st, z, i)
            }
        }
    }

    /**
     * Exponent text. NUMERAL mode names it, using fixed text for 0 and the decimal digits when
     * nameForCode has no name; other modes always use the digits.
     */
    fun toNumeralString(i: Int, st: Dictionary): String {
        var numName: String? = null
        if (st == Dictionary.NUMERAL) {
            if (i == 0) {
                numName = ""
            } else {
                val xb1 = LocaleText.instance
                numName = xb1.nameForCode(i)
            }
        }
        return numName ?: i.toString()
    }

    /**
     * Inside the guard, '0's are removed from the end, never at index 0 and never at or before
     * index i (-1 means no bound), and a point left at the end is removed too. Examples: 12.500
     * with i = -1 becomes 12.5, and 1.000 becomes 1. 1.2000 with i = 3 keeps the zero at index 3
     * and becomes 1.20.
     */
    fun stripTrailingZeros(text: String, i: Int): String {
        var res = text
        if (res.contains("")) {
            var offset = res.length - 1
            var ntrunc = 0
            while ((offset > 0) && (res[offset] == '0') && ((i == -1) || (offset > i))) {
                ++ntrunc
                --offset
            }
            if (offset > 0 && res[offset] == '.') {
                ++ntrunc
            }
            res = res.substring(0, res.length - ntrunc)
        }
        return res
    }

    fun stripTrailingZerosInPlace(builder: StringBuilder, i: Int) {
        val s1 = builder.toString()
        val s2 = stripTrailingZeros(s1, i)
        builder.setLength(0)
        builder.append(s2)
    }

    /**
     * Makes sure the text has at least i digits after the point by appending zeros. When the
     * searched text is absent and i > 0, a '.' is appended first.
     */
    fun padScale(builder: StringBuilder, i: Int) {
        val sg = builder.toString()
        val r3dot = sg.indexOf("")
        val dotPos: Int
        if (r3dot == -1 && i > 0) {
            builder.append('.')
            dotPos = builder.length - 1
        } else {
            dotPos = r3dot
        }
        if (i > builder.length - dotPos - 1) {
            builder.append(LocaleText.instance.repeatChar(
                    '0',
                    i - (builder.length - dotPos - 1)))
        }
    }

    /**
     * Left-pads with zeros to the base's full precision; with precision 8, 101 becomes 00000101.
     */
    fun padToWidth(builder: StringBuilder, al1: Direction) {
        val prec = settings.precisionFor(al1)
        val xb1 = LocaleText.instance
        builder.insert(0, xb1.repeatChar('0', prec - builder.length))
    }

    /**
     * Can only be true when the integer part matches the compared text and a fraction is present.
     * In NORMAL mode, a fraction of at most sciDigits digits gives false. A fraction of 10 or more
     * digits starting with four zeros gives true, as does a NORMAL fraction longer than
     * digitsForMode; everything else gives false.
     */
    fun isPaddedZeroPrefix(s: String, s1: String?, st: Dictionary): Boolean {
        if ("" == s && s1 != null) {
            val gqa1 = AppSettings2.current
            if (st == Dictionary.NORMAL && s1.length <= gqa1.sciDigits) {
                return false
            }
            val rightLen = s1.length
            if ((rightLen >= 10) && (s1[0] == '0') && (s1[1] == '0') && (s1[2] == '0') && (s1[3] == '0')) {
                return true
            }
            if ((st == Dictionary.NORMAL) && (rightLen > gqa1.digitsForMode(st))) {
                return true
            }
        }
        return false
    }

    /**
     * Inserts group separators into the integer part, and with altGroupSeparator into the
     * fraction, moving sj1's decimalPosition right for each insertion at or before it. Nothing
     * happens when both separators have code 0.
     */
    fun insertGroupSeparators(builder: StringBuilder, sj1: CalcNumber?) {
        val gpsep = settings.groupSeparator
        val altgpsep = settings.altGroupSeparator
        if (gpsep.code == 0 && altgpsep.code == 0) {
            return
        }
        var offset = sj1?.decimalPosition ?: -1
        var negative = false
        if (builder.isNotEmpty() && builder[0] == '-') {
            negative = true
        }
        val s = builder.toString()
        var dotPos = s.indexOf(settings.decimalSeparator.toString())
        // This branch keeps the last three integer digits together and groups the rest in pairs.
        // Each separator goes 3 past the previous one because the string grows with each
        // insertion. Example: 1234567 becomes 12,34,567 with ',' as the separator.
        if (settings.groupsFromLeft) {
            if (gpsep.code != 0) {
                if (dotPos == -1) {
                    dotPos = builder.length
                }
                dotPos -= 3
                if ((!negative && dotPos > 0) || (negative && dotPos > 1)) {
                    var i = dotPos % 2
                    if ((i == 0) || ((i == 1) && negative)) {
                        i += 2
                    }
                    var maxOffsetShift = -1
                    while (i <= dotPos) {
                        builder.insert(i, gpsep)
                        if (offset != -1 && i <= offset) {
                            ++offset
                        } else if (offset != -1 && i > offset &&
                                i < offset + maxOffsetShift) {
                            ++maxOffsetShift
                        }
                        i += 3
                        ++dotPos
                    }
                }
            }
        } else {
            // Groups of three are counted back from the point, so the first group takes the
            // remainder; a remainder that is only the minus is joined with the next group.
            // Example: 1234567 gets separators after 1 and after 234, giving 1,234,567. At the
            // point, the scan jumps past it and groups the fraction digits in threes with the
            // alternative separator.
            var i = if (dotPos == -1) builder.length else dotPos
            i %= 3
            if ((i == 0) || ((i == 1) && negative)) {
                i += 3
            }
            var maxOffsetShift = -1
            var usegp = gpsep
            while (i < builder.length) {
                if (builder[i] == settings.decimalSeparator) {
                    // the fraction part is grouped with the alternative separator
                    usegp = altgpsep
                    i = builder.lastIndexOf(settings.decimalSeparator) + 1
                } else if (usegp.code != 0) {
                    builder.insert(i, usegp)
                    if (offset != -1 && i <= offset) {
                        ++offset
                    } else if (offset != -1 && i > offset &&
                            i < offset + maxOffsetShift) {
                        ++maxOffsetShift
                    }
                    ++i
                }
                i += 3
            }
        }
        sj1?.decimalPosition = offset
    }

    /**
     * The display variant: the point is localized and grouped, then ASCII hyphens become U+2212.
     */
    fun formatLeading(builder: StringBuilder, sj1: CalcNumber?, z: Boolean) {
        normalizeDecimal(builder, sj1, z)
        val xb1 = LocaleText.instance
        xb1.replaceChars(builder, '-', '−')
    }

    /**
     * With z, a number without a point gets text appended. Text starting with a point, with or
     * without a minus, gets text put in front, and decimalPosition moves one place right. Then the
     * point is localized and separators are inserted.
     */
    fun normalizeDecimal(builder: StringBuilder, sj1: CalcNumber?, z: Boolean) {
        var s = builder.toString()
        if (!containsDecimalPoint(s) && z) {
            s = s + ""
        }
        if (s.length >= 1 && s[0] == '.') {
            s = "" + s
            if (sj1 != null && sj1.decimalPosition != -1) {
                sj1.decimalPosition = sj1.decimalPosition + 1
            }
        }
        if (s.length >= 2 && s[0] == '-' && s[1] == '.') {
            s = s.substring(1)
            s = "" + s
            if (sj1 != null && sj1.decimalPosition != -1) {
                sj1.decimalPosition = sj1.decimalPosition + 1
            }
        }
        val ff = replaceDecimalPoint(s)
        builder.setLength(0)
        builder.append(ff)
        insertGroupSeparators(builder, sj1)
    }

    /**
     * Finishes non-decimal digits: empty text becomes 0, z pads to full width, and groupDigits
     * spaces the groups. A DECIMAL number here reaches Preconditions.fail in groupDigits.
     */
    fun finishDigits(sj1: CalcNumber, z: Boolean) {
        val builder = sj1.digits
        if (!(builder.isNotEmpty())) {
            builder.append('0')
        }
        if (z) {
            padToWidth(builder, sj1.numberType!!)
        }
        groupDigits(builder, sj1.numberType!!)
    }

    /** Writes the value of a [mode] number into [sj1] in its plain form (the named constants Formatter2 writes out). */
    fun formatOutput(mode: NodeMode, decimal: BigDecimal, sj1: CalcNumber, al1: Direction, pb1: EntryKind, st: Dictionary, i: Int) {
        // z is false, so neither an exponent form nor formatRounded is used: other bases go
        // through appendInBase and decimals through formatPlain.
        formatCore(decimal, sj1, al1, pb1, st, false, i)
    }

    /**
     * Prepares a buffer for display, leaving a number without a base alone. Text with the marker
     * is normalized piece by piece, and other bases get finishDigits with z3 padding. Decimals get
     * normalizeDecimal, with z2 forcing a point, then finalizeDigits on the exponent; without z,
     * that runs only when an exponent exists. z4 turns the hyphens in both buffers into U+2212.
     */
    fun formatOutput(sj1: CalcNumber, st: Dictionary, z: Boolean, z1: Boolean, z2: Boolean, z3: Boolean, z4: Boolean) {
        if (sj1.numberType == null) {
            return
        }
        val digits = sj1.digits.toString()
        if (digits.indexOf("") != -1) {
            normalizeSeparators(sj1)
        } else if (sj1.numberType != Direction.DECIMAL) {
            finishDigits(sj1, z3)
        } else {
            normalizeDecimal(sj1.digits, sj1, z2)
            if (!z) {
                if (sj1.fraction!!.isNotEmpty()) {
                    finalizeDigits(sj1.fraction, st, z, z1)
                }
            } else {
                finalizeDigits(sj1.fraction, st, z, z1)
            }
        }
        if (z4) {
            val xb1 = LocaleText.instance
            xb1.replaceChars(sj1.digits, '-', '−')
            xb1.replaceChars(sj1.fraction!!, '-', '−')
        }
    }

    /**
     * The inverse of parseSpecial for BOOLEAN numbers: after reset(null), zero and one get their
     * own spellings. BigDecimal.equals also compares scale, so 0.0 or 1.00 do not match and throw
     * INVALID_INPUT.
     */
    fun setSpecialValue(decimal: BigDecimal, sj1: CalcNumber) {
        sj1.reset(null)
        if (decimal == BigDecimal.ZERO) {
            sj1.digits.append("")
        } else if (decimal == BigDecimal.ONE) {
            sj1.digits.append("")
        } else {
            throw CalcException(ErrorCode2.INVALID_INPUT)
        }
    }

    /**
     * Returns a typed number's text to internal form. The base must be set. Separators are removed
     * from the digits with decimalPosition following its digit, and the exponent buffer is
     * stripped with no position to keep.
     */
    fun normalizeDigits(sj1: CalcNumber) {
        Preconditions.checkPlain(sj1.numberType != null)
        val posInfo = stripSeparators(sj1.digits, sj1.decimalPosition)
        sj1.decimalPosition = posInfo
        if (sj1.fraction != null) {
            stripSeparators(sj1.fraction, -1)
        }
    }

    /**
     * instance is the shared formatter. It is nullable, so setInstance(null) drops it and the next
     * read of default builds a fresh one from defaults.
     */
    companion object {
        @JvmStatic
        var instance: DecimalFormatter? = null

        // The callers that name the shared formatter in the getter and setter form.
        @JvmName("instanceOrNull")
        fun getInstance(): DecimalFormatter = default

        @JvmName("assignInstance")
        fun setInstance(formatter: DecimalFormatter?) {
            instance = formatter
        }

        /** A formatter for the given settings. */
        @JvmStatic
        fun fromSettings(settings: NumberFormatSettings): DecimalFormatter = DecimalFormatter(settings)

        /** The shared formatter, made from the saved settings on first use. */
        @JvmStatic
        val default: DecimalFormatter
            get() {
                // Built on first read from a NumberFormatSettings with applyDefaults(false) and
                // the Evaluator.DEFAULT rules, then kept.
                if (instance == null) {
                    val settings = NumberFormatSettings()
                    settings.applyDefaults(false)
                    settings.rules = Evaluator.DEFAULT
                    instance = DecimalFormatter(settings)
                }
                return instance!!
            }

        /** The formatter computing with the given request: this one, or one with its settings and that request. */
        @JvmStatic
        fun withKey(formatter: DecimalFormatter, evaluator: Evaluator?): DecimalFormatter {
            // Returns the same formatter when its rules already equal evaluator. Otherwise a copy
            // of its settings with the new rules makes a new formatter, a fresh one on every such
            // call.
            if (formatter.settings.rules == evaluator) return formatter
            val settings = NumberFormatSettings()
            settings.copyFrom(formatter.settings)
            settings.rules = evaluator
            return DecimalFormatter(settings)
        }

        /**
         * 0.1 to the sixth power, which is 0.000001; formatRounded treats fraction remainders
         * smaller than this as zero.
         */
        @JvmField
        val tolerance: BigDecimal = BigDecimal.valueOf(0.1).pow(6)
    }
}
