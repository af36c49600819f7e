package android.core

/**
 * The values a rule pattern bound while matching: one KeyLookup (name and node) per pattern name.
 * RuleMatcher copies it before each attempt and goes back to the copy when an attempt fails; the
 * rule checks (Rule.evaluate) read the bound nodes by name and may bind further names.
 */
class Environment(private val entries: MutableList<KeyLookup>) {

    /** The binding of [name], null when the pattern bound no such name. */
    fun lookup(name: String): KeyLookup? {
        for (entry in entries) {
            if (entry.getName() == name) return entry
        }
        return null
    }

    operator fun get(name: String): KeyLookup? = lookup(name)

    fun find(name: String): KeyLookup? = lookup(name)

    fun findByName(name: String): KeyLookup? = lookup(name)

    fun binding(name: String): KeyLookup? = lookup(name)

    fun add(binding: KeyLookup) {
        entries.add(binding)
    }

    fun define(binding: KeyLookup) {
        entries.add(binding)
    }

    operator fun set(name: String, node: Node) = put(name, node)

    fun put(binding: KeyLookup) {
        entries.add(binding)
    }

    /** Binds [name] to [node], replacing an earlier binding of the name. */
    fun put(name: String, node: Node) {
        val existing = lookup(name)
        if (existing != null) existing.setValue(node) else entries.add(KeyLookup(name, node))
    }

    /** A copy holding the same bindings; later additions to either do not reach the other. */
    fun copy(): Environment = Environment(ArrayList(entries))

    override fun equals(other: Any?): Boolean = other is Environment && other.entries == entries

    override fun hashCode(): Int = entries.hashCode()
}
