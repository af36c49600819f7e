package android.core

/**
 * Whom PromoDayChecker offers the promotion days to: nobody, users who have not bought the app, or everyone;
 * the setting is AppSettings2's promotion mode (its position), none until it is set.
 */
enum class PromoMode { NONE, FREE_ONLY, ALWAYS }

/** The promotion mode of the settings, as PromoDayChecker reads it. */
val AppSettings2.calcMode: PromoMode
    get() = PromoMode.values()[getPromoMode()]
