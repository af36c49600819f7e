package android.core

/** How the program lays out its expandable parts (LocaleSupport.getKind). */
enum class ExpandPolicy {
    NONE, DEFAULT, COMPACT, NEVER,

    /** The pages offer no actions that run something (Formula.getActions leaves them out). */
    RESTRICTED;

    companion object {
        /** The policy the configuration selects (RemoteConfigHelper). */
        fun getKind(): ExpandPolicy = RemoteConfigHelper.getKind()
    }
}
