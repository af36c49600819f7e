package android.core

/** How the program lays out its expandable parts (LocaleSupport.getKind). */
enum class ExpandPolicy {
    NONE, DEFAULT, COMPACT, NEVER
}
