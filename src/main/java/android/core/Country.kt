package android.core

/**
 * A country whose exam rules the timed exam session follows ([CountryRegistry] lists each with its
 * flag, the keys it allows and the modes it allows; [TimerManager] keeps the chosen one for the session).
 */
enum class Country {
    PORTUGAL
}
