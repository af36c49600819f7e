package android.core

/**
 * The custom keyboard layouts of the settings (`AppSettings2.tokens`), each a [ScreenState] whose title is its
 * key: the layout list edits them, the layout dialog picks one by key, the main menu and the key editor read them
 * by row.
 */
class LayoutStore {
    val items: MutableList<ScreenState> = ArrayList()

    val localeEntries: List<ScreenState>
        get() = items

    fun getEntries(): List<ScreenState> = items

    operator fun get(index: Int): ScreenState = items[index]

    fun getEntry(index: Int): ScreenState = items[index]

    fun getEntry(key: String): ScreenState? = items.firstOrNull { it.title == key }

    fun contains(key: String): Boolean = getEntry(key) != null

    fun count(): Int = items.size

    fun indexOfKey(key: String?): Int = items.indexOfFirst { it.title == key }

    companion object {
        @JvmField
        val instance = LayoutStore()
    }
}

@get:JvmName("tokensStore")
val AppSettings2.tokens: LayoutStore
    get() = LayoutStore.instance

fun AppSettings2.getTokens(): LayoutStore = LayoutStore.instance

/** A layout's key is its title (the settings keep the chosen layout's title as `ident`). */
fun ScreenState.key(): String? = title
