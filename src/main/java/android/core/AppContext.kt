/*
 * Singleton that loads three resource bundles on first use and turns text keys into localized
 * strings, alongside small string, number, list and stream helpers. The lookup paths that go
 * through format or hasKey first call initBundles, then pick a bundle with bundleFor and try the
 * key extended by prefixedKey before the plain key. The bundles and the unsupported-language flag
 * are mutable fields filled on first use, so a later change of the session locale takes effect
 * only once those fields are set back to null. Each readNullable function reads the layout its
 * writeNullable partner writes: a presence boolean, then the value.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.ResourceBundle

object AppContext {

    // Callers reach the object as LocaleText.instance / getInstance() and format texts as format2 or get.
    @get:JvmName("instanceValue")
    val instance: AppContext get() = this

    /**
     * Returns the singleton itself, like the instance property, for callers that use the method
     * form.
     */
    fun getInstance(): AppContext = this

    fun format2(key: String, vararg args: Any?): String = format(key, *args)

    // The arguments handed over as one array (the screens pass `arrayOf()` for none).
    @JvmName("format2Array")
    fun format2(key: String, args: Array<out Any?>): String = format(key, *args)

    @JvmName("formatArray")
    fun format(key: String, args: Array<out Any?>): String = format(key, *args)

    fun get(key: String): String = format(key)

    fun ensureLoaded() = initBundles()

    /**
     * The template comes from the key extended by prefixedKey if the bundles hold it, else from
     * the plain key; when neither is found the key itself is returned, so a missing text shows up
     * as its key rather than as an exception.
     */
    fun format(key: String, vararg args: Any?): String {
        initBundles()
        val template = lookupString(prefixedKey(key)) ?: lookupString(key)
        var value = template ?: return key
        // Arguments are applied in order from index 0; each one replaces every occurrence of its
        // index written in decimal, and a null argument becomes an empty string.
        args.forEachIndexed { idx, arg ->
            value = value.replace("$idx", arg?.toString() ?: "")
        }
        return value
    }

    /**
     * The !! calls throw if initBundles has not run yet, so callers must load the bundles first;
     * lookupString does not do this itself.
     */
    fun bundleFor(value: String): ResourceBundle =
        if (value.startsWith("")) {
            fallbackBundle!!
        } else if (value.startsWith("")) {
            secondaryBundle!!
        } else {
            primaryBundle!!
        }

    fun lookupString(key: String): String? {
        val bundle = bundleFor(key)
        // Checking containsKey first lets a missing key yield null instead of the exception
        // getString throws.
        return if (bundle.containsKey(key)) bundle.getString(key) else null
    }

    fun isUnsupportedLanguage(): Boolean {
        // The answer is computed once from the locale at the time of the first call and then
        // cached; clearing unsupportedLocale forces a new check.
        if (unsupportedLocale == null) {
            val language = currentLocale().language
            unsupportedLocale = language !in supportedLanguages
        }
        return unsupportedLocale!!
    }

    fun currentLocale(): Locale {
        // With no session locale set, the JVM default locale is used.
        val raw = AppContainer.session.locale
        return raw ?: Locale.getDefault()
    }

    @JvmField
    var primaryBundle: ResourceBundle? = null

    @JvmField
    var unsupportedLocale: Boolean? = null
    @JvmField
    var secondaryBundle: ResourceBundle? = null
    @JvmField
    val supportedLanguages: Array<String> =
        arrayOf("", "")

    /**
     * Each bundle is loaded only while its field is null, so repeated calls are cheap; the
     * fallback bundle ignores the session locale and uses the default locale lookup.
     */
    fun initBundles(): Unit {
        if (primaryBundle == null) {
            primaryBundle = loadBundle("")
        }
        if (fallbackBundle == null) {
            fallbackBundle = ResourceBundle.getBundle("")
        }
        if (secondaryBundle == null) {
            secondaryBundle = loadBundle("")
        }
    }

    @JvmField
    var fallbackBundle: ResourceBundle? = null
    /**
     * When the registry's scope is not DeviceType.NONE, the registry's kind is appended to the
     * key, so a device-specific text can override the generic one.
     */
    fun prefixedKey(key: String): String =
        if (LocaleRegistry.scope == DeviceType.NONE) {
            "$key"
        } else {
            "$key${LocaleRegistry.kind}"
        }

    /**
     * A session locale with one particular language is swapped for a fixed locale; any other
     * session locale is used as is, and without one the JVM default locale applies.
     */
    fun loadBundle(baseName: String): ResourceBundle {
        val sessionLocale = AppContainer.session.locale
        return if (sessionLocale != null) {
            val targetLocale =
                if (sessionLocale.language == "") {
                    Locale("", "")
                } else {
                    sessionLocale
                }
            ResourceBundle.getBundle(baseName, targetLocale)
        } else {
            ResourceBundle.getBundle(baseName)
        }
    }

    /** A word shown after a number (Formatter2's suffix), in the user's language: [localizeToken]. */
    fun toDisplayText(text: String): CharSequence = localizeToken(text)

    fun localizeToken(token: String): String {
        val session = AppContainer.session
        // BaseEditor.current is read on every call, but mode is dereferenced only for the second
        // token, where a null mode throws.
        val mode = BaseEditor.current.mode
        return when (token) {
            "" ->
                if (session.isFlipped) {
                    ""
                } else {
                    ""
                }
            "" ->
                if (mode!!.filter != EditorMode.DEFAULT) {
                    ""
                } else {
                    ""
                }
            "" ->
                if (session.isEnabled) {
                    ""
                } else {
                    ""
                }
            else -> token
        }
    }
    /**
     * Rewrites the builder's contents in place, so callers holding the same StringBuilder see the
     * replaced text.
     */
    fun replaceChars(sb: StringBuilder, old: Char, new: Char) {
        val s = sb.toString()
        val replaced = s.replace(old, new)
        sb.setLength(0)
        sb.append(replaced)
    }

    /**
     * Linear scan over NamedCode; the first entry whose label matches wins, and an unknown name
     * gives null.
     */
    fun codeForName(name: String): Int? {
        for (entry in NamedCode.values()) {
            if (entry.label == name) return entry.code
        }
        return null
    }

    /**
     * Returns true for any first character that is not a digit, an ASCII hyphen or a Unicode minus
     * sign, so punctuation also counts; an empty string gives false.
     */
    fun startsWithLetter(s: String): Boolean {
        if (s.isEmpty()) return false
        val c = s[0]
        return !Character.isDigit(c) && c != '-' && c != '−'
    }

    fun nameForCode(code: Int): String? {
        for (entry in NamedCode.values()) {
            if (entry.code == code) return entry.label
        }
        return null
    }

    /**
     * A count of zero or less yields an empty string.
     */
    fun repeatChar(ch: Char, count: Int): String {
        val sb = StringBuilder()
        for (i in 0 until count) sb.append(ch)
        return sb.toString()
    }
    /**
     * A null or any other Dimension value gives -1, which callers must treat as no size.
     */
    fun scaleBySize(size: Dimension?, base: Int): Int =
        when (size) {
            Dimension.SINGLE -> base
            Dimension.TRIPLE -> base * 3
            Dimension.QUADRUPLE -> base * 4
            else -> -1
        }

    /**
     * A registry entry matches when its language equals the session's and its country is empty or
     * equals the session's; with no session locale the result is false.
     */
    fun isLocaleSupported(): Boolean {
        val session = AppContainer.session.locale ?: return false
        return LocaleRegistry.dLocales.any {
            it.language == session.language &&
                (it.country == "" || it.country == session.country)
        }
    }

    /**
     * Integer division truncates, so 90061000 ms gives 1 day, and toSeconds(1999) gives 1.
     */
    fun toDays(milliseconds: Long): Long = milliseconds / 86400000

    fun toSeconds(ms: Long): Long = ms / 1000

    fun toMinutes(ms: Long): Long = ms / 60000

    fun isLocaleListed(): Boolean {
        val session = AppContainer.session.locale ?: return false
        return LocaleRegistry.kLocales.any {
            it.language == session.language &&
                (it.country == "" || it.country == session.country)
        }
    }

    fun isValidCode(code: String): Boolean {
        for (c in 0 until code.length) {
            if ('A' <= code[c] && code[c] < '[' ||
                'a' <= code[c] && code[c] < '{' ||
                '0' <= code[c] && code[c] < ':'
            ) {
            } else {
                return false
            }
        }
        if (code.length == 4) {
            for (c in code) {
                if (c == 'I' || c == 'i') return false
            }
        }
        if (code.length < 4) return false
        return true
    }

    fun removeChar(s: String, c: Char): String {
        val buf = StringBuilder(s)
        // Walking backwards keeps the indices still to be visited valid, because each deletion
        // only shifts characters already checked.
        for (i in s.length - 1 downTo 0) if (buf[i] == c) buf.deleteCharAt(i)
        return buf.toString()
    }

    /**
     * The length check runs before substring so a token reaching past the end gives false;
     * regionMatches("hello", 3, "lo") compares "lo" and returns true.
     */
    fun regionMatches(str: String, idx: Int, token: String): Boolean {
        val len = token.length
        if (str.length < len + idx) {
            return false
        }
        val substr = str.substring(idx, len + idx)
        return substr == token
    }

    fun hasKey(key: String): Boolean {
        initBundles()
        val bundle = bundleFor(key)
        // Both the extended and the plain key are looked up in the bundle chosen for the plain
        // key.
        return if (!bundle.containsKey(prefixedKey(key))) {
            bundle.containsKey(key)
        } else {
            true
        }
    }

    fun isAllDigits(s: String?): Boolean {
        if (s == null) return false
        val n = s.length
        if (n == 0) return false
        // Character.isDigit also accepts non-ASCII digits; null and empty strings give false.
        for (i in 0 until n) if (!Character.isDigit(s[i])) return false
        return true
    }

    /**
     * Removes at most one dot, so "1.." becomes "1.".
     */
    fun stripTrailingDot(s: String): String = if (s.isNotEmpty() && s[s.length - 1] == '.') s.substring(0, s.length - 1) else s

    fun containsIdentity(target: Any?, list: Set<*>): Boolean {
        if (list.isEmpty()) return false
        // Compares by reference, so an equal but distinct object is not found.
        for (x in list) if (x === target) return true
        return false
    }

    fun clamp(v: Double, lo: Double, hi: Double): Double {
        // When lo exceeds hi, a value below lo returns lo; a NaN value passes both checks and is
        // returned unchanged.
        if (v < lo) return lo
        if (v > hi) return hi
        return v
    }

    // Linearly maps value from [inMin, inMax] onto [outMin, outMax].
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        (value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin

    fun noOp(): Unit {
    }

    /**
     * Reads the presence flag written by writeNullableBoolean first, so reads must follow the same
     * order as the writes.
     */
    fun readNullableBoolean(s: ObjectInputStream): Boolean? = if (s.readBoolean()) s.readBoolean() else null

    fun writeNullableBoolean(s: ObjectOutputStream, v: Boolean?) {
        s.writeBoolean(v != null)
        if (v != null) s.writeBoolean(v)
    }

    fun writeNullableLong(s: ObjectOutputStream, v: Long?) {
        s.writeBoolean(v != null)
        if (v != null) s.writeLong(v)
    }

    /**
     * Appends fill until the list reaches targetSize; a list already that long is left untouched.
     */
    fun padList(list: MutableList<Any?>, targetSize: Int, fill: Any?) {
        var size = list.size
        while (size < targetSize) {
            list.add(fill)
            size++
        }
    }

    fun removeRange(list: MutableList<Any?>, fromIndex: Int, toIndex: Int) {
        // Removal always happens at fromIndex because the list shifts left after each removal;
        // fromIndex 2 and toIndex 5 remove the three elements originally at 2, 3 and 4.
        for (i in fromIndex until toIndex) {
            list.removeAt(fromIndex)
        }
    }

    /**
     * Dates travel as text in a fixed pattern with Locale.ENGLISH; each call builds its own
     * formatter, and text that does not match the pattern makes parse throw.
     */
    fun readNullableDate(s: ObjectInputStream): Date? = if (s.readBoolean()) SimpleDateFormat("", Locale.ENGLISH).parse(s.readUTF()) else null

    fun readNullableLong(s: ObjectInputStream): Long? = if (s.readBoolean()) s.readLong() else null

    fun writeNullableDate(s: ObjectOutputStream, v: Date?) {
        s.writeBoolean(v != null)
        if (v != null) s.writeUTF(SimpleDateFormat("", Locale.ENGLISH).format(v))
    }
    fun writeNullableBigDecimal(s: ObjectOutputStream, v: BigDecimal?) {
        s.writeBoolean(v != null)
        // The decimal is stored as its toString text, which the BigDecimal string constructor in
        // readNullableBigDecimal accepts back, exponent notation included.
        if (v != null) s.writeUTF(v.toString())
    }

    fun writeNullableString(s: ObjectOutputStream, v: String?) {
        s.writeBoolean(v != null)
        if (v != null) s.writeUTF(v)
    }

    fun readNullableBigDecimal(s: ObjectInputStream): BigDecimal? = if (s.readBoolean()) BigDecimal(s.readUTF()) else null

    fun readNullableString(s: ObjectInputStream): String? = if (s.readBoolean()) s.readUTF() else null
    fun writeNullableInt(s: ObjectOutputStream, v: Int?) {
        s.writeBoolean(v != null)
        if (v != null) s.writeInt(v)
    }

    fun readNullableInt(s: ObjectInputStream): Int? = if (s.readBoolean()) s.readInt() else null
    /**
     * TEXT cells show t itself, LOCALE cells show the note of the first locale entry whose label
     * or title equals t, and other types look up a text key derived from the type and the
     * session's lock state.
     */
    fun buildLabel(type: CellType, t: String?, dateTimeSeparated: Boolean, useTab: Boolean, monthFirst: Boolean): String {
        val sb = StringBuilder()
        if (type == CellType.TEXT) {
            sb.append(t ?: "")
        } else if (type == CellType.LOCALE) {
            val list = AppContainer.session.tokens.localeEntries
            for (dl in list) {
                if (Labels.DEFAULT.label(dl) == t || dl.title == t) {
                    sb.append(dl.note ?: "")
                    break
                }
            }
        } else {
            var done = false
            val key = type.keyFor(AppContainer.session.isLocked)
            // Only the first true branch runs, so useTab takes precedence over dateTimeSeparated;
            // each tries a variant key and marks done only if hasKey finds it.
            when {
                useTab -> {
                    val k = "$key"
                    if (hasKey(k)) { sb.append(format(k)); done = true }
                }
                dateTimeSeparated -> {
                    val k = "$key"
                    if (hasKey(k)) { sb.append(format(k)); done = true }
                }
            }
            // Without a matching variant the base key is formatted, which returns the key itself
            // when the bundles lack it.
            if (!done) sb.append(format(key))
        }
        val result = "$sb"
        // When monthFirst is set and the label passes isValidCode, a variant of the label is
        // returned.
        return if (monthFirst && isValidCode(result)) "$result" else result
    }

    /**
     * Only the first placeholder found is replaced: one becomes the session's decimal separator,
     * the others the formatted text for a token passed through localizeToken.
     */
    fun replacePlaceholders(token: String): String =
        when {
            token.contains("") -> token.replace("", AppContainer.session.decimalSeparator.toString())
            token.contains("") -> token.replace("", format(localizeToken("")))
            token.contains("") -> token.replace("", format(localizeToken("")))
            token.contains("") -> token.replace("", format(localizeToken("")))
            else -> token
        }

}
