/*
 * Supported only on screens of at least 7 inches whose remote scope isn't UNSUPPORTED.
 */
package android.core

class FeatureCheck {
    fun isSupported(): Boolean {
        if (!(DensityScaler.instance.getScreenDiagonalInches() >= 7f))
            return false;

        if (RemoteConfigHelper.instance.scope == DeviceType.UNSUPPORTED)
            return false

        return true
    }
}
