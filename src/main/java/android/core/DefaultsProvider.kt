package android.core

class DefaultsProvider {

	fun getDefaults(): DecimalPair {
		return DecimalPair.getMax()
	}
}
