package android.core

class NumberFormatSettings {
    // --- Formatting fields ---
    var digits: Int = 0
    var decimalPrecision: Int = 0
    var hexDigits: Int = 0
    var radixDigits: Int = 0

    var maxDigitsLimit: Int = 0
    var precision: Int = 0
    var sciDigits: Int = 0
    var thousandsSeparator: Char = Char(0)

    var silent: Boolean = false
    var spaceChar: Char = Char(0)
    var decimalSeparator: Char = Char(0)
    var hexPrecision: Int = 0

    var useGrouping: Boolean = false
    var fractionDigits: Int = 0
    var fixedDigits: Int = 0
    var autoExpand: Boolean = false

    var selectionStart: Int = 0
    var rules: Evaluator? = null

    // --- Other bases (DecimalFormatter) ---
    /** Negative values in binary, octal and hex wrap into the base's digit range (two's complement). */
    var allowsOverflow: Boolean = true
    /** Repeating decimals are recognised and shown with their period. */
    var usesPadding: Boolean = true
    var binaryGroupSize: Int = 4
    var hexGroupSize: Int = 4
    var octalGroupSize: Int = 3
    /** Digit groups are counted from the left (other bases) rather than from the decimal point. */
    var groupsFromLeft: Boolean = false

    /** The separator between digit groups of the whole part and of the fraction; none without grouping. */
    val groupSeparator: Char
        get() = if (useGrouping) thousandsSeparator else Char(0)
    val altGroupSeparator: Char
        get() = if (useGrouping) spaceChar else Char(0)

    /** The request whose arithmetic the formatter computes with. */
    val calculator: Evaluator?
        get() = rules
    val math: BigRealMath
        get() = arithmetic()

    fun setMaxDigits(value: Int) {
        maxDigitsLimit = value
    }

    @JvmName("assignPrecision")
    fun setPrecision(value: Int) {
        precision = value
    }

    /** The request the formatter computes with (rules). */
    fun setEvaluator(evaluator: Evaluator?) {
        rules = evaluator
    }

    fun getEvaluator(): Evaluator? = rules

    /** The editor's refresh sets the keypad's fallback mode: the app settings' digits for it (as [applyDefaults]). */
    fun setMode(overrideInline: Boolean) = applyDefaults(overrideInline)

    /**
     * Apply default formatting based on app settings.
     */
    fun applyDefaults(overrideInline: Boolean) {
        val settings = AppSettings2.session
        digits = settings.digitsFor(Dimension.DECIMAL, overrideInline)
        precision = settings.precisionFor(Dimension.DECIMAL, overrideInline)
        useGrouping = settings.useGrouping
        decimalSeparator = settings.getDecimalSeparator()
        spaceChar = settings.spaceChar
        thousandsSeparator = settings.getThousandsSeparator()
        sciDigits = settings.sciDigits
        maxDigitsLimit = settings.maxDigitsLimit
        selectionStart = settings.selectionStart
        autoExpand = settings.autoExpand
        decimalPrecision = settings.decimalPrecision
        fixedDigits = settings.fixedDigits
        hexDigits = settings.hexDigits
        hexPrecision = settings.hexPrecision
        radixDigits = settings.radixDigits
        fractionDigits = settings.fractionDigits
        silent = settings.silent
    }

    /**
     * Returns the digit limit for a given number base.
     */
    fun digitsOf(nBase: Dimension): Int {
        when (nBase.ordinal) {
            0 -> return decimalPrecision
            1 -> return hexDigits
            2 -> return digits
            3 -> return radixDigits
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the precision for a given number base.
     */
    fun precisionOf(nBase: Dimension): Int {
        when (nBase.ordinal) {
            2 -> return precision
            0, 1, 3 -> return 0
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** The most digits a number in [base] holds (the whole part in decimal). */
    fun precisionFor(base: Direction): Int = when (base) {
        Direction.DECIMAL -> digits
        Direction.HEX, Direction.HEXADECIMAL -> hexDigits
        Direction.OCTAL -> radixDigits
        else -> decimalPrecision
    }

    /** The fraction digits a number in [base] shows: only decimal numbers have a fraction. */
    fun digitsFor(base: Direction): Int = if (base == Direction.DECIMAL) precision else 0

    /**
     * Returns the setting that applies to the given ordering, or -1 for the first one.
     */
    fun positionFor(ordering: Dictionary): Int {
        when (ordering.ordinal) {
            0 -> return -1
            1 -> return sciDigits
            2 -> return maxDigitsLimit
            3 -> return selectionStart
            4 -> return selectionStart
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Create a copy of these settings.
     */
    fun duplicate(): NumberFormatSettings {
        val copy = NumberFormatSettings()
        copy.digits = this.digits
        copy.precision = this.precision
        copy.useGrouping = this.useGrouping
        copy.decimalSeparator = this.decimalSeparator
        copy.spaceChar = this.spaceChar
        copy.thousandsSeparator = this.thousandsSeparator
        copy.sciDigits = this.sciDigits
        copy.maxDigitsLimit = this.maxDigitsLimit
        copy.selectionStart = this.selectionStart
        copy.autoExpand = this.autoExpand
        copy.decimalPrecision = this.decimalPrecision
        copy.fixedDigits = this.fixedDigits
        copy.hexDigits = this.hexDigits
        copy.hexPrecision = this.hexPrecision
        copy.radixDigits = this.radixDigits
        copy.fractionDigits = this.fractionDigits
        copy.silent = this.silent
        copy.rules = this.rules
        return copy
    }

    /**
     * Reset all formatting fields to their defaults.
     */
    /** The fixed defaults (reset), which the rule and label parsers read text under. */
    fun prepare() = reset()

    fun resetDefaults() = reset()

    fun reset() {
        digits = 12
        precision = 3
        useGrouping = true
        decimalSeparator = '.'
        spaceChar = ' '
        thousandsSeparator = ' '
        sciDigits = 6
        maxDigitsLimit = -1
        selectionStart = -1
        autoExpand = true
        decimalPrecision = 16
        fixedDigits = 8
        hexDigits = 16
        hexPrecision = 8
        radixDigits = 16
        fractionDigits = 4
        silent = false
    }

    companion object {
        /** The decoder under the name the number-base dialog calls. */
        @JvmStatic
        fun labelFor(input: Any): String = decodeString(input)

        @JvmStatic
        fun decodeString(input: Any): String {
            val encoded = input as String
            val chars = CharArray(encoded.length)
            var i = encoded.length - 1
            while (i >= 0) {
                var v = encoded[i].code
                chars[i--] = (v xor 0x50).toChar()
                if (i >= 0) {
                    v = encoded[i].code
                    chars[i--] = (v xor 0xC).toChar()
                } else break
            }
            return String(chars)
        }

        /** [decodeString] as the key view calls it. */
        @JvmStatic
        fun decode(input: Any): String = decodeString(input)
    }

    fun copyFrom(other: NumberFormatSettings) {
        digits = other.digits
        precision = other.precision
        useGrouping = other.useGrouping
        decimalSeparator = other.decimalSeparator
        spaceChar = other.spaceChar
        thousandsSeparator = other.thousandsSeparator
        sciDigits = other.sciDigits
        maxDigitsLimit = other.maxDigitsLimit
        selectionStart = other.selectionStart
        autoExpand = other.autoExpand
        decimalPrecision = other.decimalPrecision
        fixedDigits = other.fixedDigits
        hexDigits = other.hexDigits
        hexPrecision = other.hexPrecision
        radixDigits = other.radixDigits
        fractionDigits = other.fractionDigits
        silent = other.silent
        rules = other.rules
    }

    fun arithmetic(): BigRealMath {
        return this.rules!!.arithmetic()
    }
}
