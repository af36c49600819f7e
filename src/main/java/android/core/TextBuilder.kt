package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class TextBuilder(
    @JvmField var digits: StringBuilder,
    @JvmField var fraction: StringBuilder?,
    numberType: Dimension?
) : Serializable {

    @JvmField var numberType: Dimension? = numberType

    /**
     * Counts characters in digits, so it must move whenever characters are inserted or deleted
     * before it.
     */
    @JvmField var decimalPosition: Int = -1

    /** The index of the decimal point in the digits, -1 for none (decimalPosition, as Classifier calls it). */
    fun decimalPosition(): Int = decimalPosition

    constructor() : this(
        digits = StringBuilder(),
        fraction = StringBuilder(),
        numberType = null
    )

    /**
     * Both strings must be non-null; a null digits or fraction throws.
     */
    constructor(digits: String?, fraction: String?, numberType: Dimension?) : this(
        digits = StringBuilder(digits!!),
        fraction = StringBuilder(fraction!!),
        numberType = numberType
    )

    /**
     * Starts from fresh buffers and copies the other's contents into them, so later edits never
     * reach the other's builders.
     */
    constructor(other: TextBuilder) : this() {
        copyFrom(other)
    }

    /**
     * Accepts both the ASCII hyphen and the Unicode minus as a sign; an empty digits buffer is
     * never negative.
     */
    fun isNegative(): Boolean {
        return digits.length > 0 && (digits[0] == '-' || digits[0] == '\u2212')
    }

    fun isZeroDigits(ignoreSign: Boolean = false): Boolean {
        // When ignoreSign is false, a leading sign is removed before the zero test, so a negative
        // zero still counts as zero.
        val stripped = AppContext.instance.stripTrailingDot(digits.toString())
        val value = if (!ignoreSign && stripped.isNotEmpty() &&
            (stripped[0] == '\u2212' || stripped[0] == '-')
        ) {
            stripped.substring(1)
        } else {
            stripped
        }

        return value.isEmpty()
                || value == ""
                || DecimalFormatter.instance!!.stripTrailingZeros(value, 0) == ""
    }

    fun isEmptyValue(): Boolean {
        val stripped = AppContext.instance.stripTrailingDot(digits.toString())
        return (stripped == "" || DecimalFormatter.instance!!.stripTrailingZeros(stripped, 0) == "") &&
                (fraction!!.length == 0 || fraction.toString() == "")
    }

    /** Flips the sign the written number carries. */
    fun negate() {
        // Unlike toggleSign, this neither skips zero nor shifts decimalPosition; it removes either
        // sign character but always inserts '-'.
        if (isNegative()) digits.deleteCharAt(0) else digits.insert(0, '-')
    }

    /** True when the written number is exactly one (no fraction part). */
    fun isOne(): Boolean = AppContext.instance.stripTrailingDot(digits.toString()) == "1" && !hasFraction()

    fun isLoneMinus(): Boolean {
        // True only for a sign with nothing after it, such as a '-' typed before any digit.
        return digits.length == 1 && (digits[0] == '-' || digits[0] == '\u2212')
    }

    fun hasFraction(): Boolean {
        return fraction!!.length > 0
    }

    fun hasContent(): Boolean {
        return digits.toString().indexOf("") != -1
    }

    /**
     * Zero needs both a zero integer part and an empty fraction, so 0 with fraction 5 is not zero.
     */
    fun isZero(ignoreSign: Boolean = false): Boolean {
        return isZeroDigits(ignoreSign)
                && (fraction!!.length == 0 || fraction.toString() == "")
    }

    override fun toString(): String {
        var result = digits.toString()
        if (decimalPosition != -1) {
            result = result.substring(0, decimalPosition) +
                    "" +
                    result.substring(decimalPosition)
        }
        if (fraction!!.length > 0) {
            result += "" + fraction!!
        }
        return result
    }

    fun hasDecimalPoint(): Boolean {
        return decimalPosition != -1
    }

    @Throws(IOException::class)
    fun readFields(input: ObjectInputStream, options: StreamOptions?) {
        digits.setLength(0)
        digits.append(input.readUTF())
        fraction!!.setLength(0)
        fraction!!.append(input.readUTF())
        decimalPosition = input.readInt()
        // When options report less than major 65, an extra int follows the decimal position; it is
        // read and dropped to keep the stream aligned. options must be non-null here.
        if (!options!!.isAtLeastMajor(65)) {
            input.readInt()
        }
        if (input.readBoolean()) {
            // valueOf throws unless the name matches a Dimension constant.
            numberType = Dimension.valueOf(input.readUTF())
        }
        if (digits.contains(ReflectKeys.decode(""))) {
            val cleaned = digits.toString()
                .replace(ReflectKeys.decode(""), "")
            digits.setLength(0)
            digits.append(cleaned)
        }
        if (digits.contains(MessageKeys2.decode(""))) {
            val cleaned = digits.toString()
                .replace(MessageKeys2.decode(""), "")
            digits.setLength(0)
            digits.append(cleaned)
        }
        val trailingDot = digits.toString().indexOf(MessageKeys2.decode(""))
        // Only a match after the first character is deleted; one at index 0 stays.
        if (trailingDot > 0) {
            digits.deleteCharAt(trailingDot)
            if (digits.length == 0) {
                digits.append("")
            }
        }
        // Any digit in the range 'A'..'F' marks the value as hexadecimal
        for (index in 0 until digits.length) {
            val char = digits[index]
            // Codes 65 to 70 are only the uppercase letters; lowercase a to f do not set HEX. A
            // match overrides any type read from the stream.
            if (char.code >= 65 && char.code <= 70) {
                numberType = Dimension.HEX
                break
            }
        }
    }

    /**
     * A null fraction counts as empty, so two numbers without a fraction match whether their
     * buffers are null or empty; otherwise the fraction texts must be equal.
     */
    fun equalsFraction(other: TextBuilder): Boolean {
        val leftEmpty: Boolean = if (other.fraction == null) {
            true
        } else (other.fraction!!.length == 0) || (other.fraction.toString() == "")
        val rightEmpty: Boolean = if (fraction == null) {
            true
        } else (fraction!!.length == 0) || (fraction.toString() == "")
        if (leftEmpty != rightEmpty) {
            return false
        }
        return rightEmpty || fraction.toString() == other.fraction.toString()
    }

    fun hasNoDigits(): Boolean {
        return digits.toString() == ""
    }

    fun reset(newType: Dimension?) {
        digits.setLength(0)
        fraction!!.setLength(0)
        numberType = newType
        clearDecimalPosition()
    }

    /**
     * Compares the same parts as equals, except that fractions go through equalsFraction. A null
     * fraction against an empty one is equal here but not in equals.
     */
    fun isEqualTo(other: TextBuilder?, mode: EqualityMode?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (!equalsFraction(other)) {
            return false
        }
        if (numberType != other.numberType) {
            return false
        }
        if (decimalPosition != other.decimalPosition) {
            return false
        }
        return digits.toString() == other.digits.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (TextBuilder::class.java != other.javaClass) {
            return false
        }
        val that = other as TextBuilder
        if (fraction == null) {
            if (that.fraction != null) {
                return false
            }
        } else if (fraction.toString() != that.fraction.toString()) {
            return false
        }
        if (numberType != that.numberType) {
            return false
        }
        if (decimalPosition != that.decimalPosition) {
            return false
        }
        return digits.toString() == that.digits.toString()
    }

    @Throws(IOException::class)
    fun writeFields(output: ObjectOutputStream) {
        output.writeUTF(digits.toString())
        output.writeUTF(fraction.toString())
        output.writeInt(decimalPosition)
        output.writeBoolean(numberType != null)
        if (numberType != null) {
            output.writeUTF(numberType!!.name)
        }
    }

    /**
     * Deletes only inside the integer part before the point, which the check enforces. The point
     * then shifts left by the deleted count: with the point at 4, deleting 1 until 3 moves it to
     * 2.
     */
    fun deleteRange(startIndex: Int, endIndex: Int) {
        Assert.checkPlain(
            decimalPosition == -1 || endIndex <= decimalPosition
        )
        digits.delete(startIndex, endIndex)
        if (decimalPosition != -1) {
            decimalPosition -= endIndex - startIndex
        }
    }

    fun copyFrom(other: TextBuilder) {
        digits.setLength(0)
        digits.append(other.digits)
        fraction!!.setLength(0)
        fraction!!.append(other.fraction)
        numberType = other.numberType
        decimalPosition = other.decimalPosition
    }

    fun clearDecimalPosition() {
        decimalPosition = -1
    }

    /**
     * Zero is left unsigned, so toggling 0 keeps it 0. The point moves with the sign character:
     * "12" with the point at 2 becomes "-12" with the point at 3.
     */
    fun toggleSign() {
        if (!isZero()) {
            if (isNegative()) {
                digits.delete(0, 1)
                if (decimalPosition != -1) {
                    decimalPosition -= 1
                }
            } else {
                digits.insert(0, '-')
                if (decimalPosition != -1) {
                    decimalPosition += 1
                }
            }
        }
    }

    fun isDigitsEmpty(): Boolean {
        return digits.toString() == ""
    }

    /**
     * Tests raw buffer lengths only, so any character, even a lone '-', makes the number
     * non-empty.
     */
    fun isEmptyNumber(): Boolean {
        return digits.length == 0 && fraction!!.length == 0
    }

    companion object {
        // The nodes reach the companion as `instance` to save a number that may be absent (a flag, then its fields).
        @JvmStatic
        val instance: Companion
            get() = this

        @Throws(IOException::class)
        fun writeFields(number: TextBuilder?, output: ObjectOutputStream) {
            // readFields reads this same flag before deciding whether any number fields follow.
            output.writeBoolean(number != null)
            number?.writeFields(output)
        }

        @Throws(IOException::class)
        fun readFields(input: ObjectInputStream, options: StreamOptions?): TextBuilder? =
            if (input.readBoolean()) TextBuilder().also { it.readFields(input, options) } else null
    }
}
