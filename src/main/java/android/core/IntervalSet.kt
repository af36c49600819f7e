/*
 * Holds three optional bound nodes (start, end, extra) plus a list of Bound items. isComplete is
 * true only when the list is non-empty and every item is conducting. copyFrom shares the other
 * set's objects, while deepCopy copies every node. clear resets only the bounds.
 */
package android.core

class IntervalSet {
    var start: Node? = null

    var end: Node? = null

    var extra: Node? = null

    val items = ArrayList<Bound>()

    val isComplete: Boolean
        get() {
            if (this.isEmpty) {
                return false
            }
            for (v in this.items) {
                if (!v.isConducting()) {
                    return false
                }
            }
            return true
        }

    val isEmpty: Boolean
        get() = this.items.size == 0

    val hasStart: Boolean
        get() = this.start != null

    /**
     * The *OrInvert properties read and write the plain fields directly.
     */
    var startOrInvert: Node?
        get() = this.start
        set(node) {
            this.start = node
        }

    var endOrInvert: Node?
        get() = this.end
        set(node) {
            this.end = node
        }

    var extraOrInvert: Node?
        get() = this.extra
        set(node) {
            this.extra = node
        }

    /**
     * Shallow: afterwards both sets refer to the same bound nodes and Bound items, though each
     * keeps its own list.
     */
    fun copyFrom(other: IntervalSet) {
        this.start = other.start
        this.end = other.end
        this.extra = other.extra
        this.items.clear()
        for (item in other.items) {
            this.items.add(item)
        }
    }

    // Replaces the three bounds with copies of the other set's bounds; items are left untouched.
    fun copyBoundsFrom(other: IntervalSet) {
        this.start = if (other.start != null) other.start!!.copyNode() else null
        this.end = if (other.end != null) other.end!!.copyNode() else null
        this.extra = if (other.extra != null) other.extra!!.copyNode() else null
    }

    /**
     * Each item's copy is cast back to Bound, so a copyNode that returned another type would throw
     * here.
     */
    fun deepCopy(): IntervalSet {
        val result = IntervalSet()
        for (item in this.items) {
            val bound = item.copyNode()
            result.items.add(bound as Bound)
        }

        result.start = if (this.start != null) this.start!!.copyNode() as Node else null
        result.end = if (this.end != null) this.end!!.copyNode() as Node else null
        result.extra = if (this.extra != null) this.extra!!.copyNode() as Node else null
        return result
    }

    /**
     * The items list is left as it is, so isEmpty and isComplete do not change.
     */
    fun clear() {
        this.start = null
        this.end = null
        this.extra = null
    }

    companion object
}
