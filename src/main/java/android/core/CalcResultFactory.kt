/*
 * Builds ParseException2 values from an error code, a position and up to three optional strings,
 * which the constructor takes as two labels followed by one free text. Labels are cut to 30
 * characters and texts or descriptions to 50 by truncate before they are stored. createFromCode
 * turns an old numeric code into an ErrorCode and then goes through createWithTwoLabels.
 */
package android.core

internal class CalcResultFactory {
    fun createSimple(code: ErrorCode, position: Int): ParseException2 {
        return ParseException2(code, position, null, null, null)
    }

    fun createWithText(code: ErrorCode, position: Int, text: String?): ParseException2 {
        val text = truncate(text, 50)
        return ParseException2(code, position, null, null, text)
    }

    fun createWithDescription(code: ErrorCode, position: Int, descr: String?): ParseException2 {
        var descr = descr
        descr = truncate(descr, 50)
        return ParseException2(code, position, null, null, descr)
    }

    fun createWithLabel(code: ErrorCode, position: Int, text: String?): ParseException2 {
        var text = text
        text = truncate(text, 30)
        return ParseException2(code, position, text, null, null)
    }

    fun createWithTwoLabels(
        code: ErrorCode,
        position: Int,
        text1: String?,
        text2: String?
    ): ParseException2 {
        var text1 = text1
        var text2 = text2
        text1 = truncate(text1, 30)
        text2 = if (text2 == null) null else truncate(text2, 30)
        return ParseException2(code, position, text1, text2, null)
    }

    /**
     * Only the codes -1 to -12 are mapped; any other value throws NullPointerException before any
     * exception object is built.
     */
    fun createFromCode(oldCode: LabelInfo, position: Int): ParseException2 {
        val code: ErrorCode
        when (oldCode.code) {
            -4 -> code = ErrorCode.LEGACY_CODE_4
            -5 -> code = ErrorCode.LEGACY_CODE_5
            -6 -> code = ErrorCode.LEGACY_CODE_6
            -7 -> code = ErrorCode.LEGACY_CODE_7
            -3 -> code = ErrorCode.LEGACY_CODE_3
            -8 -> code = ErrorCode.LEGACY_CODE_8
            -2 -> code = ErrorCode.LEGACY_CODE_2
            -9 -> code = ErrorCode.LEGACY_CODE_9
            -10 -> code = ErrorCode.LEGACY_CODE_10
            -1 -> code = ErrorCode.LEGACY_CODE_1
            -11 -> code = ErrorCode.LEGACY_CODE_11
            -12 -> code = ErrorCode.LEGACY_CODE_12
            else -> throw NullPointerException()
        }
        return createWithTwoLabels(
            code,
            position,
            truncate(oldCode.label, 30),
            if (oldCode.text == null) null else truncate(oldCode.text, 30)
        )
    }

    /**
     * Null passes through unchanged, and strings no longer than length come back as they are; a
     * 60-character string with length 50 comes back as its first 50 characters.
     */
    fun truncate(s: String?, length: Int): String? {
        var result = s
        if (result != null && result!!.length > length) {
            result = result!!.substring(0, length) + ""
        }
        return result
    }
}
