package android.core

/** Names of the remote configuration's texts (LocaleSupport.localeName). */
enum class LabelKey
