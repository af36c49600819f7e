/*
 * Sets calculator precision and digit widths during reset and compatibility handling, choosing
 * values by what RemoteConfigHelper reports about setup. Both overrides call the superclass first
 * and then overwrite its values. applyCompat also falls back to defaultLabel() when
 * ProviderRegistry finds no provider for the current label.
 */
package android.core

abstract class AbstractSetupFragment : CalculatorSettings() {
    override fun resetAll() {
        super.resetAll()

        if (RemoteConfigHelper.isSetupDone()) {
            setBinaryPrecision(32)
            setStrictMode(true)
        } else {
            setDecimalWidth(12)
            setDecimalPlaces(3)
            setBinaryPrecision(12)
            setBinaryDigits(3)
            setDisplayDigits(12)
            setOctalDigits(3)
        }
    }

    override fun applyCompat(version: Version) {
        super.applyCompat(version)

        val store = ProviderRegistry
        if (store.findProvider(getLabel()) == null) {
            setLabel(defaultLabel())
        }

        if (RemoteConfigHelper.isSetupNeeded()) {
            setDecimalWidth(12)
            setDecimalPlaces(3)
            setBinaryPrecision(12)
            setBinaryDigits(3)
            setDisplayDigits(12)
            setOctalDigits(3)

            // The non-null assertion throws if ProviderRegistry still has no provider for the
            // label at this point.
            val provider = store.findProvider(getLabel())!!
            if (!provider.isVisible()) {
                setLabel(defaultLabel())
            }
        }
    }

    companion object
}
