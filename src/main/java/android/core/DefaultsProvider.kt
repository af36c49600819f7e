/*
 * Supplies the default pair, which is always DecimalPair.MAX.
 */
package android.core

class DefaultsProvider {

	fun getDefaults(): DecimalPair {
		return DecimalPair.getMax()
	}
}

/** The largest pair (DecimalPair.MAX). */
private fun DecimalPair.Companion.getMax(): DecimalPair = MAX
