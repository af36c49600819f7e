package android.core

/** The localized texts and small text helpers, as many callers name them: AppContext. */
typealias LocaleText = AppContext
