/*
 * Shows a confirmation dialog fragment through showSafely whenever launch is called.
 */
package android.core

class ReportLauncher {
    fun launch() {
        ConfirmDialogFragment().showSafely(StringDecoder.decode(""))
    }
}
