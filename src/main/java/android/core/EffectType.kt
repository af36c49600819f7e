package android.core

/** The kind of a swap page's effect: the default, its alternate, or another kind. */
enum class EffectType {
    DEFAULT_KIND, ALT_KIND, OTHER_KIND
}
