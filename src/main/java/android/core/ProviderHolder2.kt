/*
 * Reads MenuLayoutProvider's default section anew on every access of provider.
 */
package android.core

internal class ProviderHolder2 {
    val provider: ButtonRow
        get() = MenuLayoutProvider.getDefaultSection()
}
