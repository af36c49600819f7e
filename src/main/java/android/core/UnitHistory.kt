package android.core

import android.content.Context

/**
 * The recent conversions (newest first) that the conversions screen lists on its first page, kept in the
 * app's preferences; the settings give them as `history` and `getTitles()`.
 */
object UnitHistory {
    private const val PREFS = "unitHistory"
    private const val KEY = "entries"

    val entries: MutableList<UnitHistoryEntry> by lazy { load() }

    private fun prefs() = lornerix.AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun load(): MutableList<UnitHistoryEntry> {
        val list = ArrayList<UnitHistoryEntry>()
        val text = prefs().getString(KEY, "") ?: ""
        for (line in text.split('\n')) {
            val parts = line.split('\t')
            if (parts.size == 2) list.add(UnitHistoryEntry(parts[0], parts[1]))
        }
        return list
    }

    private fun save() {
        prefs().edit().putString(KEY, entries.joinToString("\n") { it.category + "\t" + it.unitName }).apply()
    }

    fun indexOf(category: String, unitName: String): Int =
        entries.indexOfFirst { it.category == category && it.unitName == unitName }

    /** Puts the conversion first (once). */
    fun prepend(category: String, unitName: String) {
        val i = indexOf(category, unitName)
        if (i != -1) entries.removeAt(i)
        entries.add(0, UnitHistoryEntry(category, unitName))
        save()
    }

    fun removeAt(index: Int) {
        entries.removeAt(index)
        save()
    }
}

val AppSettings2.history: List<UnitHistoryEntry>
    get() = UnitHistory.entries

/** The recent conversions as (from, to) unit names. */
fun AppSettings2.getTitles(): List<Pair<String, String>> = UnitHistory.entries.map { Pair(it.category, it.unitName) }

fun AppSettings2.indexOfEntry(category: String, unitName: String): Int = UnitHistory.indexOf(category, unitName)

fun AppSettings2.removeHistoryAt(index: Int) = UnitHistory.removeAt(index)

fun AppSettings2.prependEntry(category: String?, unitName: String?) = UnitHistory.prepend(category!!, unitName!!)
