/*
 * Builds, once at object initialization, a fixed list of TextHolder entries from decoded strings,
 * mostly alternating between StringPair and PromptKeys sources. Entries are left out when
 * RemoteConfigHelper.scope is DeviceType.LIMITED. The scope is read only during that one
 * initialization, so later scope changes do not alter items.
 */
package android.core

object ItemCatalog {
    val items: List<TextHolder>

    init {
        val list = mutableListOf<TextHolder>().apply {
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            // These two entries plus the one at the end give 20 items in total, and a LIMITED
            // scope gives 17.
            if (RemoteConfigHelper.scope != DeviceType.LIMITED) {
                add(TextHolder(StringPair.unscramble("")))
                add(TextHolder(PromptKeys.decode("")))
            }
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(PromptKeys.decode("")))
            add(TextHolder(StringPair.unscramble("")))
            add(TextHolder(""))
            add(TextHolder(PromptKeys.decode("")))
            if (RemoteConfigHelper.scope != DeviceType.LIMITED){
                add(TextHolder(StringPair.unscramble("")))
            }
        }
        items = list
    }

    /**
     * The string template turns a null argument into the four letters null instead of failing.
     */
    fun wrap(text: String?): String =
        "${text}"

    fun wrapChecked(text: String): String =
        "${text}"
}
