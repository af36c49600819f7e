package android.core

import java.util.Locale

abstract class LocaleSupport {
    var state: Edition? = null

    fun containsAd(flag: FeatureFlag): Boolean {
        return getAdEntries().any { it === flag }
    }

    val isKindA: Boolean
        get() = state === Edition.BASIC
    val isKindF: Boolean
        get() = state === Edition.MAX
    val isKindD: Boolean
        get() = state === Edition.PRO
    val isKindK: Boolean
        get() = state === Edition.PLUS
    val isKind: Boolean
        get() = state === Edition.PLUS || state === Edition.PRO || state === Edition.MAX

    abstract fun getAdEntries(): Array<FeatureFlag>

    fun localeName(key: LabelKey): String {
        return formatName(key.name)
    }

    abstract fun formatName(name: String): String

    companion object {
        @JvmStatic
        val version: Version = Version(
            66,
            11,
            0
        )
    }

    open val locales: Array<Locale> = arrayOf<Locale>(
        Locale.GERMAN,
        Locale.ENGLISH,
        Locale(SeriesCalculator.decodeString("")),
        Locale.FRENCH,
        Locale.ITALIAN,
        Locale(""),
        Locale(NamedValue.decodeString("")),
        Locale(
            SeriesCalculator.decodeString(""),
            NamedValue.decodeString("")
        ),
        Locale(
            SeriesCalculator.decodeString(""),
            NamedValue.decodeString("")
        ),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(""),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale(NamedValue.decodeString("")),
        Locale(SeriesCalculator.decodeString("")),
        Locale.JAPANESE, Locale.CHINESE
    )

    val dLocales: Array<Locale> = arrayOf<Locale>(
        Locale("")
    )

    val kLocales: Array<Locale> = arrayOf<Locale>()
}
