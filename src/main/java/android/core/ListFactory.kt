package android.core

// Wraps a single bound in a new interval set
class DefaultListFactory {
    fun createWith(bound: Bound): IntervalSet {
        val set = IntervalSet()
        set.items.add(bound)
        return set
    }
}
